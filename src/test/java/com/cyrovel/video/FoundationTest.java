/*
 * Checks two low-level pieces: RC4 against a fixed test vector, and whether the ScheduleFactory
 * request pipeline hands a server's refusal, with its message, to the failure side of a callback.
 */
package com.cyrovel.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.util.Base64;

import com.cyrovel.video.http.FreeReceive;
import com.cyrovel.video.http.factory.ScheduleFactory;
import com.cyrovel.video.http.geturl.GetUrls;
import com.cyrovel.video.utils.RC4;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

public class FoundationTest extends AppTest {

    @Test
    public void rc4MatchesKnownVector() {
        byte[] cipher = {(byte) 0xBB, (byte) 0xF3, 0x16, (byte) 0xE8, (byte) 0xD9, 0x40, (byte) 0xAF, 0x0A, (byte) 0xD3};
        String sent = RC4.encryptRC4("Plaintext", "Key");
        // encryptRC4 returns Base64 text, so it is decoded before comparing with the expected
        // bytes. decryptRC4 takes the raw bytes.
        assertArrayEquals(cipher, Base64.decode(sent, Base64.DEFAULT));
        assertEquals("Plaintext", new String(RC4.decryptRC4(cipher, "Key")));
    }

    @Test
    public void refusedRequestReachesDoneFailedWithServerMessage() {
        AtomicReference<Boolean> urls = new AtomicReference<>();
        // GetUrls loads the module table first and reports true. Only then does a second request
        // have its endpoints.
        ScheduleFactory.createSchedule(new GetUrls(urls::set));
        waitFor("module table", () -> urls.get() != null);
        assertEquals(true, urls.get());

        AtomicReference<String> result = new AtomicReference<>();
        // Without signing in, the free-time claim is refused. The callback gets false and the
        // server's message, joined here as "ok:msg".
        ScheduleFactory.createSchedule(new FreeReceive((ok, msg) -> result.set(ok + ":" + msg)));
        waitFor("free claim answer", () -> result.get() != null);
        assertEquals("false:Please sign in again", result.get());
    }
}
