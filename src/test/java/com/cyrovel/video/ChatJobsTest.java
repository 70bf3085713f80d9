/*
 * Drives the in-app customer chat from start to finish. Each test signs in through the base class,
 * removes the "kefu" entry from the stored module table so that Home's chat button opens
 * CSCenterActivity, and then works against the stub ChatApi, which records what the app sends and
 * can reply as an agent. Every check looks at up to three places: the screen, through texts and a
 * visibility-aware view search; the local message table, through DbCore; and the server's chat
 * log. The static database helper is cleared before each test and the open chat screen is torn
 * down after it.
 */
package com.cyrovel.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.cyrovel.stubserver.ChatApi;
import com.cyrovel.video.activity.HomeActivity;
import com.cyrovel.video.cscenter.CSCenterActivity;
import com.cyrovel.video.cscenter.SeeImageActivity;
import com.cyrovel.video.cscenter.chatui.model.IMessage;
import com.cyrovel.video.cscenter.db.DbCore;
import com.cyrovel.video.cscenter.db.DbUtil;
import com.cyrovel.video.cscenter.model.DBMessageModel;
import com.cyrovel.video.cscenter.model.FullImageModel;
import com.cyrovel.video.utils.SPUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.List;

public class ChatJobsTest extends AppTest {
    /**
     * Controller of the most recently opened chat screen, which leaveChat tears down. A test that
     * destroys the screen itself either opens a new one, which replaces this controller, or sets
     * the field to null.
     */
    private ActivityController<CSCenterActivity> chat;
    /**
     * Signed in once per test. Later openChat calls reuse this Home and only tap its chat button
     * again.
     */
    private HomeActivity home;

    @Before
    public void forgetOldDatabase() throws Exception {
        // DbUtil keeps its helper in a static field, while each test's application opens a new database
        Field helper = DbUtil.class.getDeclaredField("sMessageHelper");
        // setAccessible lets the reflective write go through whatever access modifier the field
        // declares.
        helper.setAccessible(true);
        // The null target is the one a static field takes. Clearing the helper makes DbUtil build
        // a new one against the current application's database.
        helper.set(null, null);
    }

    @After
    public void leaveChat() {
        // chat is null when the test never opened a chat, or after leavingTheChatClosesIt has
        // already torn it down.
        if (chat != null) chat.pause().stop().destroy();
    }

    private ChatApi agent() {
        return server.get(ChatApi.class);
    }

    private CSCenterActivity openChat() throws Exception {
        // Only the first call signs in and edits the table, so a second openChat in the same test
        // goes straight to the chat button.
        if (home == null) {
            home = signIn();
            // Home opens the in-app chat only when the module table lists no kefu page
            JSONObject table = new JSONObject(SPUtil.getString("key.allurl"));
            table.remove("kefu");
            SPUtil.putString("key.allurl", table.toString());
        }
        home.findViewById(R.id.iv_kefu).performClick();
        Intent[] next = new Intent[1];
        // Each poll takes the next started intent. Intents for other activities are consumed and
        // dropped, and only a CSCenterActivity intent ends the wait.
        waitFor("the chat screen", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity()) != null
                && CSCenterActivity.class.getName().equals(next[0].getComponent().getClassName()));
        // setup runs create, start and resume with the intent Home built, so extras such as
        // chartid reach the screen.
        chat = Robolectric.buildActivity(CSCenterActivity.class, next[0]).setup();
        return chat.get();
    }

    private static void showing(Activity a, String text) {
        waitFor("\"" + text + "\" on screen", () -> {
            // This extra 50 ms of idling comes on top of the 20 ms that waitFor already gives each
            // round, so posted UI updates have time to land.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return texts(a).contains(text);
        });
    }

    /**
     * Sets the input text and taps send. The empty-text case in sendTextShowsSavesAndMarksItSent
     * uses this to check that nothing is sent.
     */
    private static void send(Activity a, String text) {
        ((EditText) a.findViewById(R.id.edit_text)).setText(text);
        a.findViewById(R.id.bt_send).performClick();
    }

    private static List<DBMessageModel> saved() {
        // Loads every row in the message table. Each test has a fresh database and one chat, so
        // the size equals the number of messages stored.
        return DbCore.getDaoSession().getDBMessageModelDao().loadAll();
    }

    private static View visible(Activity a, int id) {
        View[] found = new View[1];
        // Polls until find returns a view. Because find skips hidden subtrees, a view that sits
        // under a GONE parent never counts as visible.
        waitFor("a visible view " + a.getResources().getResourceEntryName(id), () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            found[0] = find(a.getWindow().getDecorView(), id);
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Depth-first search that returns the first match in child order. It returns null as soon as a
     * view is not VISIBLE, without looking at that view's children.
     */
    private static View find(View v, int id) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v.getId() == id) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), id);
                if (f != null) return f;
            }
        }
        return null;
    }

    @Test
    public void homeOpensChatWithAgentFromServer() throws Exception {
        CSCenterActivity screen = openChat();
        // Home passes chat id "1" as the chartid extra. The same id keys the server's record of
        // the chat in every test below.
        assertEquals("1", screen.getIntent().getStringExtra("chartid"));
        showing(screen, "Agent 1");
        // The server stored the signed-in user's id under that chat, as saved in key.userid.
        assertEquals(SPUtil.getString("key.userid"), agent().chat("1").getString("userid"));
    }

    @Test
    public void chatShowsGreetingAndEarlierMessages() throws Exception {
        CSCenterActivity first = openChat();
        send(first, "Earlier question");
        waitFor("the message saved", () -> saved().size() == 1);
        // Destroying the first screen means the second openChat builds a new screen from stored
        // history rather than reusing live views.
        chat.pause().stop().destroy();

        CSCenterActivity again = openChat();
        // The second opening shows the greeting that names [Agent 2], and it also shows the
        // message loaded from the database.
        showing(again, "您好,我是客服 [Agent 2] 很高兴为您解答问题.");
        showing(again, "Earlier question");
    }

    @Test
    public void sendTextShowsSavesAndMarksItSent() throws Exception {
        CSCenterActivity screen = openChat();
        send(screen, "Where is my order?");
        showing(screen, "Where is my order?");
        waitFor("the message saved", () -> saved().size() == 1);
        DBMessageModel row = saved().get(0);
        // Status is stored as the enum's ordinal.
        assertEquals(IMessage.MessageStatus.SENDSUCCEED.ordinal(), row.getMsgstatus());
        JSONArray logs = agent().chat("1").getJSONArray("logs");
        JSONObject last = logs.getJSONObject(logs.length() - 1);
        assertEquals("Where is my order?", last.getString("msg"));
        // The row's msgid matches the id the server gave the log entry, which links the local row
        // to the server's record.
        assertEquals(last.getString("id"), row.getMsgid());
        // The screen shows a message as sent by removing its progress view.
        waitFor("the sending mark gone", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return find(screen.getWindow().getDecorView(), R.id.chat_item_progress) == null;
        });

        send(screen, "");
        // An empty send adds nothing to the server log and no row to the database.
        assertEquals(logs.length(), agent().chat("1").getJSONArray("logs").length());
        assertEquals(1, saved().size());
    }

    @Test
    public void sendPictureUploadsItAndKeepsItsUrl() throws Exception {
        CSCenterActivity screen = openChat();
        screen.findViewById(R.id.bt_iamge).performClick();
        // The picture button starts an ACTION_PICK over external images for a result. The test
        // captures that request so it can answer it.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());

        File picture = new File(screen.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A real 640x480 JPEG is written to the cache so that the picker's answer points at a
            // readable file.
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The condition also needs the content to be set, not just a row to exist, because the
        // content is the uploaded URL read below.
        waitFor("the picture saved", () -> saved().size() == 1 && saved().get(0).getMsgcontent() != null);
        String url = saved().get(0).getMsgcontent();
        JSONArray logs = agent().chat("1").getJSONArray("logs");
        assertEquals(url, logs.getJSONObject(logs.length() - 1).getString("msg"));
        // Fetching the URL from the stub server shows the upload is served back as non-empty JPEG
        // data.
        HttpURLConnection image = (HttpURLConnection) new URL(url).openConnection();
        assertEquals("image/jpeg", image.getContentType());
        assertTrue(image.getInputStream().readAllBytes().length > 0);
    }

    @Test
    public void agentRepliesAppearOnTheLeftAndAreSaved() throws Exception {
        CSCenterActivity screen = openChat();
        agent().agentSays("1", 1, "How can I help?");
        showing(screen, "How can I help?");
        // The second reply is sent with 2 and a chatimg URL. It is saved with type RECEIVE_IMAGE
        // and drawn as an image view.
        agent().agentSays("1", 2, server.url("chatimg/none"));
        waitFor("both replies saved", () -> saved().size() == 2);
        // Both replies are stored as left-side messages.
        for (DBMessageModel row : saved()) {
            assertEquals(IMessage.MessageDirection.MSG_LEFT.ordinal(), row.getMsgdirection());
        }
        assertEquals(IMessage.MessageType.RECEIVE_IMAGE.getNum(), saved().get(1).getMsgtype());
        visible(screen, R.id.chat_item_content_image);
    }

    @Test
    public void agentReplyAfterTheUsersOwnMessagesAppearsOnReturn() throws Exception {
        CSCenterActivity first = openChat();
        send(first, "First question");
        waitFor("the first message saved", () -> saved().size() == 1);
        send(first, "Second question");
        waitFor("the second message saved", () -> saved().size() == 2);
        chat.pause().stop().destroy();
        // The reply arrives while no chat screen exists, so only the reopened screen can show it.
        agent().agentSays("1", 1, "An answer to both");

        CSCenterActivity again = openChat();
        showing(again, "An answer to both");
    }

    @Test
    public void failedMessageIsSentAgainFromItsFailMark() throws Exception {
        CSCenterActivity screen = openChat();
        // With sends refused, the message gets its fail mark and the row is stored as SENDFAILED.
        agent().refuseSends(true);
        send(screen, "Please retry");
        View fail = visible(screen, R.id.chat_item_fail);
        assertEquals(IMessage.MessageStatus.SENDFAILED.ordinal(), saved().get(0).getMsgstatus());

        agent().refuseSends(false);
        // Tapping the fail mark resends the same row. The row count stays at 1 while the status
        // changes to SENDSUCCEED and the text appears again at the end of the server log.
        fail.performClick();
        waitFor("the row marked sent",
                () -> saved().get(0).getMsgstatus() == IMessage.MessageStatus.SENDSUCCEED.ordinal());
        assertEquals(1, saved().size());
        JSONArray logs = agent().chat("1").getJSONArray("logs");
        assertEquals("Please retry", logs.getJSONObject(logs.length() - 1).getString("msg"));
    }

    @Test
    public void tappingAnImageOpensItFullScreen() throws Exception {
        CSCenterActivity screen = openChat();
        agent().agentSays("1", 2, server.url("chatimg/none"));
        visible(screen, R.id.chat_item_content_image).performClick();
        SeeImageActivity full = started(SeeImageActivity.class);
        // The tapped image's URL reaches SeeImageActivity inside a FullImageModel extra under
        // "imageModel".
        FullImageModel model = (FullImageModel) full.getIntent().getSerializableExtra("imageModel");
        assertEquals(server.url("chatimg/none"), model.getImageUrl());
        View image = full.findViewById(R.id.full_image);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After a second of looper time the full-screen image is at scale 1. A tap then scales it
        // below 1 and finishes the activity.
        assertEquals(1f, image.getScaleX(), 0.01f);
        image.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(image.getScaleX() < 1f);
        assertTrue(full.isFinishing());
    }

    @Test
    public void leavingTheChatClosesIt() throws Exception {
        CSCenterActivity screen = openChat();
        screen.findViewById(R.id.tv_back).performClick();
        assertTrue(screen.isFinishing());
        // The controller is destroyed and set to null here, so leaveChat does not destroy it a
        // second time.
        chat.pause().stop().destroy();
        chat = null;
        waitFor("the chat closed", () -> {
            // BooleanSupplier cannot throw checked exceptions, so JSON errors are rethrown as
            // AssertionError.
            try {
                return agent().chat("1").getBoolean("closed");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }
}
