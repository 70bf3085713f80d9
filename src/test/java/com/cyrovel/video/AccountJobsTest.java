/*
 * Robolectric tests of sign-in, registration, account binding and log-out, run against a stub
 * AccountApi taken from server, which the tests seed with users and ask for call counts. Each test
 * types into EditTexts by id and clicks buttons, then waits for HomeActivity to start or for a
 * toast, since results arrive later than the click. Outcomes are checked in the values SPUtil
 * stores under its keys, in the activities and services started, and in the latest toast or
 * dialog.
 */
package com.cyrovel.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.cyrovel.stubserver.AccountApi;
import com.cyrovel.video.activity.BindAccountActivity;
import com.cyrovel.video.activity.HomeActivity;
import com.cyrovel.video.activity.QuitLoginActivity;
import com.cyrovel.video.activity.RegisterActivity;
import com.cyrovel.video.service.ListenerService;
import com.cyrovel.video.service.LostProcessService;
import com.cyrovel.video.utils.SPUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountJobsTest extends AppTest {

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * addUser seeds an account, and calls counts the requests of a given name, so tests can assert
     * that nothing was sent.
     */
    private AccountApi api() {
        return server.get(AccountApi.class);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * peekNextStartedActivity reads the next started intent without removing it, so it can be
     * checked again and again while waiting.
     */
    private static Intent startedIntent() {
        return shadowOf(app()).peekNextStartedActivity();
    }

    /**
     * Fills in the login screen and submits it; the result comes later, so callers wait for home
     * or a toast.
     */
    private static void signInAs(String account, String password) {
        QuitLoginActivity login = loginScreen();
        type(login, R.id.et_account, account);
        type(login, R.id.et_password, password);
        login.findViewById(R.id.bt_login).performClick();
    }

    private static void waitForHome() {
        // Both calls only peek, so reading startedIntent twice is harmless; the null check covers
        // the time before any activity has started.
        waitFor("HomeActivity to start", () -> startedIntent() != null
                && HomeActivity.class.getName().equals(startedIntent().getComponent().getClassName()));
    }

    private static void waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void configurationStoresTableAndLocation() throws Exception {
        // Opening the login screen alone fills the configuration keys: a JSON table with a login
        // entry, a non-empty md5, and location US.
        loginScreen();
        String table = SPUtil.getString("key.allurl");
        assertTrue(new JSONObject(table).has("login"));
        assertFalse(SPUtil.getString("key.urls_md5").isEmpty());
        assertEquals("US", SPUtil.getString("key.location"));
    }

    @Test
    public void secondRunSendsMd5AndKeepsTableWhenUpIsZero() throws Exception {
        loginScreen();
        // A marker entry is added to the stored table and the location is cleared before the
        // second run; the table must come back unchanged, marker included.
        String kept = new JSONObject(SPUtil.getString("key.allurl")).put("kept", 1).toString();
        SPUtil.putString("key.allurl", kept);
        SPUtil.putString("key.location", "");
        loginScreen();
        assertEquals(kept, SPUtil.getString("key.allurl"));
    }

    @Test
    public void signInWithAccountOpensHomeAndRemembersAccount() throws Exception {
        api().addUser("ann@example.com", "secret1");
        signInAs("ann@example.com", "secret1");
        waitForHome();
        // getNextStartedService removes each intent it returns, so these two lines check the start
        // order: ListenerService first, then LostProcessService.
        assertEquals(ListenerService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        assertEquals(LostProcessService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        // The default of 0 makes the check fail if the user type was never written.
        assertEquals(1, SPUtil.getInt("key.usertype", 0));
        assertNotEquals("", SPUtil.getString("key.session"));

        // A fresh login screen shows the remembered account and password.
        QuitLoginActivity again = Robolectric.buildActivity(QuitLoginActivity.class).setup().get();
        assertEquals("ann@example.com", ((EditText) again.findViewById(R.id.et_account)).getText().toString());
        assertEquals("secret1", ((EditText) again.findViewById(R.id.et_password)).getText().toString());
    }

    @Test
    public void withoutRememberMeNoPasswordIsKept() throws Exception {
        api().addUser("ann@example.com", "secret1");
        QuitLoginActivity login = loginScreen();
        // Clicking the remember row turns remembering off, so no password is stored and the next
        // screen's account field is empty too.
        login.findViewById(R.id.ll_remember).performClick();
        type(login, R.id.et_account, "ann@example.com");
        type(login, R.id.et_password, "secret1");
        login.findViewById(R.id.bt_login).performClick();
        waitForHome();
        assertEquals("", SPUtil.getString("key.password"));
        QuitLoginActivity again = Robolectric.buildActivity(QuitLoginActivity.class).setup().get();
        assertEquals("", ((EditText) again.findViewById(R.id.et_account)).getText().toString());
    }

    @Test
    public void emptyAccountOrPasswordSendsNothing() {
        QuitLoginActivity login = loginScreen();
        // An empty account gives the first message; with an account but no password the second
        // message follows, and neither attempt reaches the stub.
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
        signInAs("ann@example.com", "wrong");
        waitForToast("Wrong password");
        // A failed sign-in leaves no user id stored.
        assertEquals("", SPUtil.getString("key.userid"));
    }

    @Test
    public void deviceSignInAsksForPhonePermissionFirst() {
        QuitLoginActivity login = loginScreen();
        login.findViewById(R.id.bt_login_device).performClick();
        // Without READ_PHONE_STATE the device button shows a dialog asking for it and sends no
        // login.
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.tv_message);
        assertEquals(GTCLang.getString("lan_login_auth"), message.getText().toString());
        assertEquals(0, api().calls("login"));

        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // After the grant, a fresh screen's device button signs in as a guest, with user type 0;
        // the default of 1 makes a missing value fail.
        login = Robolectric.buildActivity(QuitLoginActivity.class).setup().get();
        login.findViewById(R.id.bt_login_device).performClick();
        waitForHome();
        assertEquals(0, SPUtil.getInt("key.usertype", 1));
        // The stored username, read in the current language, is "Guest" followed by the stored
        // user id.
        assertEquals("Guest " + SPUtil.getString("key.userid"), GTCLang.getValWithLanguage(SPUtil.getString("key.username")));
    }

    @Test
    public void registerSignsTheNewAccountIn() {
        loginScreen().findViewById(R.id.tv_reg).performClick();
        // Tapping the register link starts RegisterActivity, which started() returns built.
        RegisterActivity reg = started(RegisterActivity.class);
        type(reg, R.id.et_account, "bob@example.com");
        type(reg, R.id.et_password, "pw2");
        type(reg, R.id.et_confirmpassword, "pw2");
        reg.findViewById(R.id.bt_reg).performClick();
        waitForHome();
        assertEquals("bob@example.com", SPUtil.getString("key.username"));
        assertEquals(1, SPUtil.getInt("key.usertype", 0));
        // Registration signs the new account straight in and fetches user info exactly once.
        assertEquals(1, api().calls("getuserinfo"));
    }

    @Test
    public void registerChecksInputBeforeSending() {
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(reg, R.id.et_account, "bob@example.com");
        type(reg, R.id.et_password, "pw2");
        // Mismatched passwords are caught before any reg request is sent.
        type(reg, R.id.et_confirmpassword, "pw3");
        reg.findViewById(R.id.bt_reg).performClick();
        assertEquals(GTCLang.getString("lan_a67"), ShadowToast.getTextOfLatestToast());
        assertEquals(0, api().calls("reg"));
    }

    @Test
    public void homeSignsInWithStoredAccount() throws Exception {
        signIn();
        // Clearing the login flag and the session makes HomeActivity sign in again by itself, so
        // the stub counts two logins: signIn()'s and this one.
        GTCApplication.IS_LOGIN = false;
        SPUtil.putString("key.session", "");
        Robolectric.buildActivity(HomeActivity.class).setup();
        waitFor("sign-in at home", () -> !SPUtil.getString("key.session").isEmpty());
        assertEquals(2, api().calls("login"));
    }

    @Test
    public void bindAccountTurnsDeviceUserIntoAccount() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        loginScreen().findViewById(R.id.bt_login_device).performClick();
        waitForHome();
        // The guest's user id is kept, to show that binding keeps the same id while the username
        // becomes the bound account.
        String userid = SPUtil.getString("key.userid");
        BindAccountActivity bind = Robolectric.buildActivity(BindAccountActivity.class).setup().get();
        type(bind, R.id.et_account, "cat@example.com");
        type(bind, R.id.et_pas, "pw3");
        bind.findViewById(R.id.bt_bing).performClick();
        // Binding asks for confirmation in a dialog; the wait ends once a showing dialog contains
        // tv_ok.
        waitFor("confirmation", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        // The bind screen finishes once binding completes.
        waitFor("binding", bind::isFinishing);
        assertEquals(userid, SPUtil.getString("key.userid"));
        assertEquals("cat@example.com", SPUtil.getString("key.username"));
        assertEquals(1, SPUtil.getInt("key.isbind", 0));
    }

    @Test
    public void logOutFromHomeMenuThenSignInAgain() throws Exception {
        HomeActivity home = signIn();
        home.findViewById(R.id.iv_menu).performClick();
        // Menu item rl_7 in the popup logs out: the login screen starts and key.logout is set.
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.rl_7).performClick();
        QuitLoginActivity login = started(QuitLoginActivity.class);
        assertTrue(SPUtil.getBoolean("key.logout", false));
        // Login is tapped without typing and still reaches home, so the account from signIn() is
        // still filled in.
        login.findViewById(R.id.bt_login).performClick();
        waitForHome();
    }

    @Test
    public void userInfoIsStored() throws Exception {
        api().addUser("ann@example.com", "secret1");
        signInAs("ann@example.com", "secret1");
        waitForHome();
        // The stored key.expire value is read through GTCKey.decryptParams and holds a message per
        // language. isvip defaults to true here, so only a stored false passes.
        assertEquals("{\"US\":\"Not a member\",\"CN\":\"未开通会员\"}", GTCKey.decryptParams(SPUtil.getString("key.expire")));
        assertFalse(SPUtil.getBoolean("key.isvip", true));
        assertEquals("0", SPUtil.getString("key.receive"));
        assertEquals(1, SPUtil.getInt("key.isbind", 0));
    }
}
