/*
 * Tests what the app does with the configuration served by the stub ConfigApi: language packs and
 * the language screen, the in-app web page with its JavaScript bridge, the update dialog and
 * UpdateService's download, and unpacking the route archive. Before the app starts, each test sets
 * fields on ConfigApi, such as langFiles, latestVersion, mustBelow, apk or routeFiles. It then
 * drives screens under Robolectric and checks SPUtil keys, files under the app's files directory,
 * toasts, dialogs, and started intents or services.
 */
package com.cyrovel.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrovel.stubserver.AccountApi;
import com.cyrovel.stubserver.ConfigApi;
import com.cyrovel.video.activity.HomeActivity;
import com.cyrovel.video.activity.LangActivity;
import com.cyrovel.video.activity.PaySuccessActivity;
import com.cyrovel.video.activity.QuitLoginActivity;
import com.cyrovel.video.activity.WebActivity;
import com.cyrovel.video.http.update.UpdateService;
import com.cyrovel.video.service.GoToCnService;
import com.cyrovel.video.utils.SPUtil;
import com.cyrovel.video.widget.AlertView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public class ConfigJobsTest extends AppTest {

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private ConfigApi config() {
        return server.get(ConfigApi.class);
    }

    /** A second start once the module table is stored: the login screen asks for an update. */
    private static QuitLoginActivity configuredScreen() {
        // This first screen is set up only so that it fetches and stores the configuration. The
        // caller never sees it.
        Robolectric.buildActivity(QuitLoginActivity.class).setup();
        waitFor("configuration", () -> !SPUtil.getString("key.location").isEmpty());
        // The second screen starts with the module table already stored.
        return Robolectric.buildActivity(QuitLoginActivity.class).setup().get();
    }

    /** Signs in: Home asks for the route and language packs. */
    private HomeActivity home() throws Exception {
        // The VPN service is bound before signing in, unlike signIn in the base class, so Home
        // finds its service as soon as it is created.
        Intent bind = new Intent(app(), GoToCnService.class).setAction("com.cyrovel.video.SERVICE");
        GoToCnService vpn = Robolectric.buildService(GoToCnService.class, bind).create().get();
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), GoToCnService.class), vpn.onBind(bind));
        // The account must exist on the stub server before the login screen submits it.
        server.get(AccountApi.class).addUser("lin@example.com", "secret1");
        QuitLoginActivity login = Robolectric.buildActivity(QuitLoginActivity.class).setup().get();
        waitFor("configuration", () -> !SPUtil.getString("key.location").isEmpty());
        ((EditText) login.findViewById(R.id.et_account)).setText("lin@example.com");
        ((EditText) login.findViewById(R.id.et_password)).setText("secret1");
        login.findViewById(R.id.bt_login).performClick();
        return started(HomeActivity.class);
    }

    private static String read(File f) throws Exception {
        // Files are compared as UTF-8 text.
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void languageChosenFromHomeMenuChangesOpenScreens() throws Exception {
        HomeActivity home = home();
        assertTrue(texts(home).contains("Connect"));

        home.findViewById(R.id.iv_menu).performClick();
        // rl_4 in the menu popup is the entry that opens LangActivity.
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.rl_4).performClick();
        LangActivity lang = started(LangActivity.class);
        assertTrue(texts(lang).containsAll(Arrays.asList("Language", "English", "简体中文")));
        ListView list = lang.findViewById(R.id.lv_language);
        // Choosing list item 1 stores "CN" in key.lang and finishes the language screen.
        shadowOf(list).performItemClick(1);

        assertTrue(lang.isFinishing());
        assertEquals("CN", SPUtil.getString("key.lang"));
        // Idling lets the still-open Home redraw in the new language, so its connect label changes
        // from "Connect" to the other pack's text.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(home).contains("连接"));
    }

    @Test
    public void languageWhoseFileCannotBeReadShowsFailure() throws Exception {
        File dir = new File(app().getFilesDir(), "lang");
        dir.mkdirs();
        // A language config listing US and FR is written straight into files/lang.
        Files.write(new File(dir, "langconfig.txt").toPath(),
                "[{\"langkey\":\"US\",\"langname\":\"English\",\"includes\":\"US\"},{\"langkey\":\"FR\",\"langname\":\"Français\",\"includes\":\"FR\"}]"
                        .getBytes(StandardCharsets.UTF_8));
        // The FR pack is cut off in the middle of its JSON, so reading it fails.
        Files.write(new File(dir, "lang_fr.txt").toPath(), "{\"lan_a41\": ".getBytes(StandardCharsets.UTF_8));
        LangActivity lang = Robolectric.buildActivity(LangActivity.class).setup().get();
        shadowOf((ListView) lang.findViewById(R.id.lv_language)).performItemClick(1);
        // The failure shows a toast and keeps key.lang at "US".
        assertEquals("Could not switch language", ShadowToast.getTextOfLatestToast());
        assertEquals("US", SPUtil.getString("key.lang"));
    }

    @Test
    public void languagePackIsDownloadedAndRead() throws Exception {
        // The served US pack gains a lan_w2 entry. Its appearance through GTCLang shows that the
        // downloaded pack is the one being read.
        JSONObject us = new JSONObject(config().langFiles.get("lang_us.txt")).put("lan_w2", "Welcome back");
        config().langFiles.put("lang_us.txt", us.toString());
        // The nested name flags/us.txt checks that subdirectories are created under files/lang.
        config().langFiles.put("flags/us.txt", "US");
        home();
        waitFor("language pack", () -> "Welcome back".equals(GTCLang.getString("lan_w2")));
        File dir = new File(app().getFilesDir(), "lang");
        assertEquals(us.toString(), read(new File(dir, "lang_us.txt")));
        assertTrue(new File(dir, "langconfig.txt").exists());
        assertEquals("US", read(new File(dir, "flags/us.txt")));
        // A non-empty key.langmd5 records the pack set that was fetched.
        assertFalse(SPUtil.getString("key.langmd5").isEmpty());
    }

    @Test
    public void webPageLoadsWithJsBridge() throws Exception {
        String url = server.url("about.html");
        // Any running activity can start WebActivity; it gets its URL and title as extras.
        WebActivity.startWebActivity(Robolectric.setupActivity(Activity.class), url, "About us");
        WebActivity web = started(WebActivity.class);
        assertEquals("Back", ((TextView) web.findViewById(R.id.tv_back)).getText().toString());
        assertEquals("About us", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
        WebView view = web.findViewById(R.id.webview);
        assertEquals(url, shadowOf(view).getLastLoadedUrl());

        WebViewClient client = shadowOf(view).getWebViewClient();
        // A URL on the stub server is loaded inside the WebView.
        assertTrue(client.shouldOverrideUrlLoading(view, server.url("kefu.html")));
        assertEquals(server.url("kefu.html"), shadowOf(view).getLastLoadedUrl());
        // A URL on another host is also reported as handled. The view keeps its last page, and the
        // URL is handed to an ACTION_VIEW intent instead.
        assertTrue(client.shouldOverrideUrlLoading(view, "https://example.org/offer"));
        assertEquals(server.url("kefu.html"), shadowOf(view).getLastLoadedUrl());
        Intent outside = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://example.org/offer", outside.getDataString());

        // The bridge is registered under "GTCInterface". Its class is not named in this file, so
        // its methods are found by name and called through reflection.
        Object bridge = shadowOf(view).getJavascriptInterface("GTCInterface");
        Method share = bridge.getClass().getMethod("shareDescription", String.class);
        share.setAccessible(true);
        share.invoke(bridge, "Try Cyrovel VPN");
        ClipboardManager cm = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        // shareDescription puts the text on the clipboard and shows the "Copied to clipboard"
        // toast.
        assertEquals("Try Cyrovel VPN", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied to clipboard", ShadowToast.getTextOfLatestToast());

        Method paid = bridge.getClass().getMethod("paySuccess");
        paid.setAccessible(true);
        paid.invoke(bridge);
        // paySuccess opens PaySuccessActivity and finishes the web page.
        assertEquals(PaySuccessActivity.class.getName(),
                shadowOf(web).getNextStartedActivity().getComponent().getClassName());
        assertTrue(web.isFinishing());
    }

    private static AlertView updateDialog() {
        // The check waits until the latest dialog is both an AlertView and showing, since other
        // dialogs may have opened before it.
        waitFor("update dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertView
                && ShadowDialog.getLatestDialog().isShowing());
        return (AlertView) ShadowDialog.getLatestDialog();
    }

    private static String text(AlertView v, int id) {
        TextView t = v.findViewById(id);
        // Returns null for a hidden view, so assertNull below means that view is not shown.
        return t.getVisibility() == View.VISIBLE ? t.getText().toString() : null;
    }

    @Test
    public void updateDownloadsApkAndOpensInstaller() throws Exception {
        // A latestVersion of 2 makes the server offer an update to the app.
        config().latestVersion = 2;
        configuredScreen();
        AlertView dialog = updateDialog();
        assertEquals("New version available", text(dialog, R.id.tv_title));
        assertEquals("Bug fixes", text(dialog, R.id.tv_message));
        assertEquals("Later", text(dialog, R.id.tv_cancel));
        // key.updatetype is 0 here and 1 in the must-update test.
        assertEquals(0, SPUtil.getInt("key.updatetype", -1));
        dialog.findViewById(R.id.tv_ok).performClick();

        // Robolectric records started services without running them, so the test takes the intent
        // and builds UpdateService itself.
        Intent start = shadowOf(app()).getNextStartedService();
        assertEquals(server.url("update.apk"), start.getStringExtra("url"));
        Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
        Intent[] install = new Intent[1];
        // Any started activity ends the wait. The following assertions then require it to be a
        // content URI served by the app's fileprovider.
        waitFor("installer", () -> (install[0] = shadowOf(app()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("content", install[0].getData().getScheme());
        assertEquals("com.cyrovel.video.fileprovider", install[0].getData().getAuthority());
        // The downcomplete broadcast is sent along with opening the installer.
        assertTrue(shadowOf(app()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.cyrovel.video.action.downcomplete".equals(i.getAction())));
    }

    @Test
    public void mustUpdateHasNoCancelAndShowsAgainOnStart() throws Exception {
        config().latestVersion = 2;
        // With mustBelow also set to 2, the dialog has no cancel button and key.updatetype is 1.
        config().mustBelow = 2;
        QuitLoginActivity screen = configuredScreen();
        assertNull(text(updateDialog(), R.id.tv_cancel));
        assertEquals(1, SPUtil.getInt("key.updatetype", 0));
        updateDialog().dismiss();
        // A new login screen built from the first one's intent, with needupdate set to false,
        // still shows the dialog again after it was dismissed.
        Robolectric.buildActivity(QuitLoginActivity.class, screen.getIntent().putExtra("needupdate", false)).setup();
        assertTrue(updateDialog().isShowing());
    }

    @Test
    public void failedUpdateDownloadShowsFailure() throws Exception {
        config().latestVersion = 2;
        // With no apk on the server, the download fails and the failure toast shows.
        config().apk = null;
        configuredScreen();
        updateDialog().findViewById(R.id.tv_ok).performClick();
        Robolectric.buildService(UpdateService.class, shadowOf(app()).getNextStartedService()).create().startCommand(0, 1);
        waitFor("failure toast", () -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));

        UpdateService restarted = Robolectric.buildService(UpdateService.class).create().get();
        // A start with a null intent, as when the system restarts the service, makes it stop
        // itself.
        restarted.onStartCommand(null, 0, 2);
        assertTrue(shadowOf(restarted).isStoppedBySelf());
    }

    @Test
    public void routeZipIsUnpackedIntoFilesRoute() throws Exception {
        // The route archive gets an entry whose path climbs out of the target directory.
        config().routeFiles.put("../outside.txt", "10.0.0.0/8\n");
        home();
        waitFor("route md5", () -> !SPUtil.getString("key.routemd5").isEmpty());
        File route = new File(app().getFilesDir(), "route");
        assertEquals(config().routeFiles.get("cn.txt"), read(new File(route, "cn.txt")));
        assertEquals(config().routeFiles.get("pass.txt"), read(new File(route, "pass.txt")));
        // Only cn.txt and pass.txt land under files/route. The climbing entry creates nothing
        // directly in the files directory.
        assertFalse(new File(app().getFilesDir(), "outside.txt").exists());
    }
}
