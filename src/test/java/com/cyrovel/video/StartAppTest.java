/*
 * Drives the app's cold start under Robolectric, as the launcher would. It builds whichever
 * activity the package's launch intent names, then expects the splash, login and home screens in
 * that order. It prints each screen's texts and checks a few of them. Sign-in waits for a stored
 * location before tapping device login.
 */
package com.cyrovel.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.cyrovel.video.activity.HomeActivity;
import com.cyrovel.video.activity.QuitLoginActivity;
import com.cyrovel.video.activity.SplashActivity;
import com.cyrovel.video.utils.SPUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The app's start, as Android starts it; the README's start command runs this and reads what it prints. */
public class StartAppTest extends AppTest {

    @Test
    public void launcherShowsSplashThenLoginThenHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof GTCApplication);
        // Granted up front so that checks for these two permissions succeed without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Resolving the class from the launch intent, rather than naming SplashActivity, also
        // tests the manifest's launcher entry.
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        assertTrue(splash instanceof SplashActivity);
        assertEquals("v1.0.0", show("Splash screen", splash).get(0));

        QuitLoginActivity login = started(QuitLoginActivity.class);
        List<String> texts = show("Login screen", login);
        assertTrue(texts.contains(GTCLang.getString("lan_a1")));
        assertTrue(texts.contains(GTCLang.getString("lan_w2")));

        waitFor("configuration", () -> !SPUtil.getString("key.location").isEmpty());
        login.findViewById(R.id.bt_login_device).performClick();
        vpnService();
        texts = show("Home screen", started(HomeActivity.class));
        assertTrue(texts.contains(GTCLang.getString("lan_c4")));
    }

    /**
     * Prints a heading and then each text indented, and returns the texts for the caller's
     * assertions.
     */
    private static List<String> show(String screen, Activity activity) {
        List<String> texts = texts(activity);
        System.out.println("== " + screen + " (" + activity.getClass().getSimpleName() + ") ==");
        texts.forEach(t -> System.out.println("  " + t));
        return texts;
    }
}
