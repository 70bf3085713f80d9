package com.cyrovel.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.cyrovel.stubserver.AccountApi;
import com.cyrovel.video.activity.HomeActivity;
import com.cyrovel.video.activity.QuitLoginActivity;
import com.cyrovel.video.service.ListenerService;
import com.cyrovel.video.service.LostProcessService;
import com.cyrovel.video.utils.SPUtil;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowToast;

@Config(shadows = AccountJobsTest.RunningServices.class)
public class AccountJobsTest extends AppTest {

    /** On a device getRunningServices gives an ArrayList, which Util.isServiceWorked casts to. */
    @Implements(ActivityManager.class)
    public static class RunningServices extends ShadowActivityManager {
        @Implementation
        protected List<ActivityManager.RunningServiceInfo> getRunningServices(int maxNum) {
            return new ArrayList<>(super.getRunningServices(maxNum));
        }
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private AccountApi api() {
        return server.get(AccountApi.class);
    }

    private static QuitLoginActivity loginScreen() {
        QuitLoginActivity login = Robolectric.buildActivity(QuitLoginActivity.class).setup().get();
        waitFor("configuration", () -> !SPUtil.getString("key.location").isEmpty());
        return login;
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static Intent startedIntent() {
        return shadowOf(app()).peekNextStartedActivity();
    }

    private static void waitForHome() {
        waitFor("HomeActivity to start", () -> startedIntent() != null
                && HomeActivity.class.getName().equals(startedIntent().getComponent().getClassName()));
    }

    private static void waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void configurationStoresTableAndLocation() throws Exception {
        loginScreen();
        String table = SPUtil.getString("key.allurl");
        assertTrue(new JSONObject(table).has("login"));
        assertFalse(SPUtil.getString("key.urls_md5").isEmpty());
        assertEquals("US", SPUtil.getString("key.location"));
    }

    @Test
    public void secondRunSendsMd5AndKeepsTableWhenUpIsZero() throws Exception {
        loginScreen();
        String kept = new JSONObject(SPUtil.getString("key.allurl")).put("kept", 1).toString();
        SPUtil.putString("key.allurl", kept);
        SPUtil.putString("key.location", "");
        loginScreen();
        assertEquals(kept, SPUtil.getString("key.allurl"));
    }

    @Test
    public void signInWithAccountOpensHomeAndRemembersAccount() throws Exception {
        api().addUser("ann@example.com", "secret1");
        QuitLoginActivity login = loginScreen();
        type(login, R.id.et_account, "ann@example.com");
        type(login, R.id.et_password, "secret1");
        login.findViewById(R.id.bt_login).performClick();
        waitForHome();
        assertEquals(ListenerService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        assertEquals(LostProcessService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        assertEquals(1, SPUtil.getInt("key.usertype", 0));
        assertNotEquals("", SPUtil.getString("key.session"));

        QuitLoginActivity again = Robolectric.buildActivity(QuitLoginActivity.class).setup().get();
        assertEquals("ann@example.com", ((EditText) again.findViewById(R.id.et_account)).getText().toString());
        assertEquals("secret1", ((EditText) again.findViewById(R.id.et_password)).getText().toString());
    }

    @Test
    public void emptyAccountOrPasswordSendsNothing() {
        QuitLoginActivity login = loginScreen();
        login.findViewById(R.id.bt_login).performClick();
        assertEquals(GTCLang.getString("lan_b15"), ShadowToast.getTextOfLatestToast());
        login = Robolectric.buildActivity(QuitLoginActivity.class).setup().get();
        type(login, R.id.et_account, "ann@example.com");
        login.findViewById(R.id.bt_login).performClick();
        assertEquals(GTCLang.getString("lan_b16"), ShadowToast.getTextOfLatestToast());
        assertEquals(0, api().calls("login"));
    }

    @Test
    public void wrongPasswordShowsServerMessage() throws Exception {
        api().addUser("ann@example.com", "secret1");
        QuitLoginActivity login = loginScreen();
        type(login, R.id.et_account, "ann@example.com");
        type(login, R.id.et_password, "wrong");
        login.findViewById(R.id.bt_login).performClick();
        waitForToast("Wrong password");
        assertEquals("", SPUtil.getString("key.userid"));
    }
}
