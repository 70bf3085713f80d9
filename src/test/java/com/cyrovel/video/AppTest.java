package com.cyrovel.video;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cyrovel.stubserver.AccountApi;
import com.cyrovel.stubserver.PayApi;
import com.cyrovel.stubserver.StubServer;
import com.cyrovel.video.activity.HomeActivity;
import com.cyrovel.video.activity.QuitLoginActivity;
import com.cyrovel.video.service.GoToCnService;
import com.cyrovel.video.utils.SPUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Runs the app under Robolectric against a stub API server of its own on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.RunningServices.class)
public abstract class AppTest {
    protected StubServer server;

    /** On a device getRunningServices gives an ArrayList, which Util.isServiceWorked casts to. */
    @Implements(ActivityManager.class)
    public static class RunningServices extends ShadowActivityManager {
        @Implementation
        protected List<ActivityManager.RunningServiceInfo> getRunningServices(int maxNum) {
            return new ArrayList<>(super.getRunningServices(maxNum));
        }
    }

    @Before
    public void startServer() throws Exception {
        server = new StubServer(0, StubServer.appKey());
        server.start();
        GTCInit.DEFAULT_URL = server.url("geturl.php");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper while the app's background requests go on, until cond holds. */
    protected static void waitFor(String what, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (cond.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Creates and resumes the next activity of the given class that the app starts. */
    protected static <T extends Activity> T started(Class<T> type) {
        Intent[] next = new Intent[1];
        waitFor(type.getSimpleName() + " to start", () -> {
            next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next[0] != null && type.getName().equals(next[0].getComponent().getClassName());
        });
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    /** Opens the login screen and waits for its configuration (module table and location). */
    protected static QuitLoginActivity loginScreen() {
        QuitLoginActivity login = Robolectric.buildActivity(QuitLoginActivity.class).setup().get();
        waitFor("configuration", () -> !SPUtil.getString("key.location").isEmpty());
        return login;
    }

    /** Signs a fresh account in through the login screen; returns the Home screen it opens. */
    protected HomeActivity signIn() throws Exception {
        server.get(AccountApi.class).addUser("ann@example.com", "secret1");
        QuitLoginActivity login = loginScreen();
        ((EditText) login.findViewById(R.id.et_account)).setText("ann@example.com");
        ((EditText) login.findViewById(R.id.et_password)).setText("secret1");
        login.findViewById(R.id.bt_login).performClick();
        vpnService();
        return started(HomeActivity.class);
    }

    /** What a payment provider would tell the server once paid: only tests ever mark an order paid. */
    protected void markPaid(String ordersid) throws Exception {
        server.get(PayApi.class).orders.get(ordersid).put("paid", true);
    }

    /** Lets Home bind the VPN service, as Android would. */
    protected static GoToCnService vpnService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(app, GoToCnService.class).setAction("com.cyrovel.video.SERVICE");
        GoToCnService service = Robolectric.buildService(GoToCnService.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, GoToCnService.class), service.onBind(bind));
        return service;
    }

    /** The texts that the screen shows, in layout order. */
    protected static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            CharSequence s = t.getText().length() > 0 ? t.getText() : t.getHint();
            if (s != null && s.length() > 0) out.add(s.toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
