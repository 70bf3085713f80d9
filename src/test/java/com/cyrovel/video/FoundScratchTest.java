package com.cyrovel.video;

import static org.junit.Assert.assertTrue;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class FoundScratchTest extends AppTest {
    static int starts;
    @Test
    public void appOpen() {
        new AppOpenManager(RuntimeEnvironment.getApplication(), "x") {
            @Override public void onStart() { starts++; super.onStart(); }
        };
        Robolectric.buildActivity(com.cyrovel.video.activity.LangActivity.class).setup();
        waitFor("idle", () -> true);
        System.out.println("STARTS=" + starts + " state=" + ProcessLifecycleOwner.get().getLifecycle().getCurrentState());
    }
}
