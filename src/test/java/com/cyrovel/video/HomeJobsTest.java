/*
 * Tests the Home screen's flows: the expiry text and line list, the country screen's probe and
 * choice, buying VIP, connecting and disconnecting through GoToCnService, global and smart mode,
 * the free-time claim, the menu entries, and the heartbeat that reports a dropped session. The
 * Tunnel shadow lets VpnService.Builder accept numeric addresses and gives establish a FIFO
 * descriptor that blocks like an idle tunnel. home() signs in, binds the service and waits for the
 * lines. becomeVip then creates an order, marks it paid, checks it and refreshes the user. connect
 * grants the VPN permission and checks that the vmess port matches the last Hong Kong line.
 */
package com.cyrovel.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.VpnService;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyrovel.video.activity.ContainActivity;
import com.cyrovel.video.activity.HomeActivity;
import com.cyrovel.video.activity.LangActivity;
import com.cyrovel.video.activity.QuitLoginActivity;
import com.cyrovel.video.activity.SelectorCountryActivity;
import com.cyrovel.video.activity.WebActivity;
import com.cyrovel.video.activity.parent.BaseConn;
import com.cyrovel.video.adapter.CountryAdapter;
import com.cyrovel.video.http.factory.ScheduleFactory;
import com.cyrovel.video.http.userinfo.IUser;
import com.cyrovel.video.http.xianlu.ILine;
import com.cyrovel.video.model.V2RayProfile;
import com.cyrovel.video.pay.AddOrder;
import com.cyrovel.video.pay.CheckOrder;
import com.cyrovel.video.service.GoToCnService;
import com.cyrovel.video.service.ListenerService;
import com.cyrovel.video.utils.SPUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetAddress;

@Config(shadows = HomeJobsTest.Tunnel.class)
public class HomeJobsTest extends AppTest {
    /**
     * The service bound by home(). The restart test replaces it with a new instance, and profile()
     * reads from whichever is current.
     */
    private GoToCnService vpn;

    /** Android's VPN interface: numeric addresses parsed as the JDK can; a FIFO that blocks like an idle tunnel. */
    @Implements(VpnService.Builder.class)
    public static class Tunnel {
        @RealObject
        private VpnService.Builder builder;

        @Implementation
        protected VpnService.Builder addAddress(String address, int prefixLength) throws Exception {
            // getByName parses a numeric address without a name lookup.
            return builder.addAddress(InetAddress.getByName(address), prefixLength);
        }

        @Implementation
        protected VpnService.Builder addRoute(String address, int prefixLength) throws Exception {
            return builder.addRoute(InetAddress.getByName(address), prefixLength);
        }

        @Implementation
        protected VpnService.Builder addDnsServer(String address) throws Exception {
            return builder.addDnsServer(InetAddress.getByName(address));
        }

        @Implementation
        protected ParcelFileDescriptor establish() throws Exception {
            // The FIFO lives at files/tun. It is deleted first because mkfifo refuses to create a
            // file that already exists.
            File fifo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "tun");
            fifo.delete();
            // waitFor makes sure the FIFO exists before it is opened. This relies on a mkfifo
            // command on the machine running the tests.
            new ProcessBuilder("mkfifo", fifo.getPath()).start().waitFor();
            // Opening a FIFO read-write does not wait for another end. Reads then block until data
            // arrives, as on an idle tunnel.
            return ParcelFileDescriptor.open(fifo, ParcelFileDescriptor.MODE_READ_WRITE);
        }
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private HomeActivity home() throws Exception {
        HomeActivity home = signIn();
        vpn = vpnService();
        // Home's line list is filled asynchronously, and both chooseCountry and connect read it.
        waitFor("the line list", () -> !ILine.getXianluTxt().isEmpty());
        return home;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Intent nextStarted() {
        Intent[] next = new Intent[1];
        // Takes the first activity started after the call, whatever its class.
        waitFor("an activity to start", () -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
        return next[0];
    }

    private static String startedClass() {
        return nextStarted().getComponent().getClassName();
    }

    private static View menu(HomeActivity home) {
        home.findViewById(R.id.iv_menu).performClick();
        // Tapping the menu icon shows a popup. Its content view holds the entries and the account
        // header.
        PopupWindow menu = shadowOf(app()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        return menu.getContentView();
    }

    /** Picks the first country on the country screen, as the user does. */
    private static SelectorCountryActivity chooseCountry(HomeActivity home) {
        home.findViewById(R.id.ll_sele_country).performClick();
        // The request is captured before started() consumes the intent, so its request code can be
        // answered.
        IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        SelectorCountryActivity select = started(SelectorCountryActivity.class);
        ListView list = select.findViewById(R.id.lv_country);
        CountryAdapter rows = (CountryAdapter) list.getAdapter();
        // A row becomes enabled only once its line has been probed, so the tap is made after the
        // first row answers.
        waitFor("the probe of the line", () -> rows.getItem(0).isEnabled());
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Robolectric does not pass results back between activities, so the country screen's
        // result is fed to Home by hand.
        shadowOf(home).receiveResult(request.intent, shadowOf(select).getResultCode(),
                shadowOf(select).getResultIntent());
        return select;
    }

    /** Buys the first plan; the provider pays it (markPaid); the pending order's check applies it. */
    private void becomeVip() throws Exception {
        String[] order = new String[1];
        // The order is created straight through the request pipeline rather than through the plans
        // screen. The callback pulls ordersid out of the server's JSON answer.
        ScheduleFactory.createSchedule(new AddOrder("1", "1", new AddOrder.AddOrderCallBack() {
            @Override
            public void addOrderSuccess(String result) {
                try {
                    order[0] = new JSONObject(result).getString("ordersid");
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }

            @Override
            public void addOrderFail() {
            }
        }));
        waitFor("the order", () -> order[0] != null);
        markPaid(order[0]);
        boolean[] paid = new boolean[1];
        // CheckOrder reports ok only once the order has been marked paid.
        ScheduleFactory.createSchedule(new CheckOrder("1", order[0], "", (ok, id) -> paid[0] = ok));
        waitFor("the order check", () -> paid[0]);
        // Refreshing the user is what sets key.isvip from the server.
        ScheduleFactory.createSchedule(new IUser(code -> { }));
        waitFor("VIP", () -> SPUtil.getBoolean("key.isvip", false));
    }

    /**
     * Taps the connect ring, grants the VPN permission when asked, waits until Home shows it connected;
     * the line is Hong Kong's one that answers the probe (its last).
     */
    private void connect(HomeActivity home) throws Exception {
        home.findViewById(R.id.rl_connect).performClick();
        IntentForResult consent = shadowOf(home).getNextStartedActivityForResult();
        // Permission is asked only when Home starts a consent activity. Setting the prepare result
        // to null makes later prepare calls report the permission as granted.
        if (consent != null) {
            ShadowVpnService.setPrepareResult(null);
            shadowOf(home).receiveResult(consent.intent, Activity.RESULT_OK, null);
        }
        waitFor("connected", () -> text(home, R.id.tv_connect).equals(GTCLang.getString("lan_c6")));
        // Every vmess outbound must use the port2 of the last line in the first content group, the
        // Hong Kong group that answers the probe.
        JSONArray outbounds = new JSONObject(profile().getConfig()).getJSONArray("outbounds");
        JSONArray hk = new JSONObject(ILine.getXianluTxt()).getJSONArray("content").getJSONObject(0).getJSONArray("list");
        for (int i = 0; i < outbounds.length(); i++) {
            if ("vmess".equals(outbounds.getJSONObject(i).getString("protocol"))) {
                JSONObject line = outbounds.getJSONObject(i).getJSONObject("settings").getJSONArray("vnext").getJSONObject(0);
                assertEquals(hk.getJSONObject(hk.length() - 1).getString("port2"), line.getString("port"));
            }
        }
    }

    private V2RayProfile profile() {
        // Reads the service's profile field, which is not otherwise exposed.
        return ReflectionHelpers.getField(vpn, "profile");
    }

    @Test
    public void homeOpensWithExpiryLinesAndMenuHeader() throws Exception {
        HomeActivity home = home();
        // The white list key ends up as the stub server's base URL.
        waitFor("the white list", () -> SPUtil.getString("key.whitelist").equals(server.url("")));
        assertEquals(GTCLang.getString("lan_w5") + ": Not a member", text(home, R.id.tv_surplus_time));
        JSONObject lines = new JSONObject(ILine.getXianluTxt());
        // The line list has two groups; the first is the Hong Kong group used by connect.
        assertEquals(2, lines.getJSONArray("content").length());
        View header = menu(home);
        assertEquals("ann@example.com", ((TextView) header.findViewById(R.id.tv_username)).getText().toString());
        assertEquals("Not a member", ((TextView) header.findViewById(R.id.tv_left_expire)).getText().toString());
    }

    @Test
    public void countryScreenProbesLinesAndHomeShowsTheChoice() throws Exception {
        HomeActivity home = home();
        SelectorCountryActivity select = chooseCountry(home);
        CountryAdapter rows = (CountryAdapter) ((ListView) select.findViewById(R.id.lv_country)).getAdapter();
        assertEquals(2, rows.getCount());
        // The second country stays disabled because its line does not answer the probe.
        assertFalse(rows.getItem(1).isEnabled());
        assertTrue(select.isFinishing());
        // Choosing the first row stores line id "1" and shows Hong Kong on Home.
        assertEquals("1", SPUtil.getString("key.xianluid"));
        assertEquals("Hong Kong", text(home, R.id.tv_country));
    }

    @Test
    public void newUserGetsBuyDialogWhoseOkOpensPlans() throws Exception {
        HomeActivity home = home();
        chooseCountry(home);
        ShadowVpnService.setPrepareResult(null);
        // A non-VIP user's tap opens the buy dialog titled lan_a31 instead of connecting, and the
        // label stays lan_c4.
        home.findViewById(R.id.rl_connect).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.tv_title);
        assertEquals(GTCLang.getString("lan_a31"), title.getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        assertEquals(ContainActivity.class.getName(), startedClass());
        assertEquals(GTCLang.getString("lan_c4"), text(home, R.id.tv_connect));
    }

    @Test
    public void vipUserConnectsThroughTheServiceAndTheNotificationShows() throws Exception {
        HomeActivity home = home();
        becomeVip();
        chooseCountry(home);
        connect(home);
        // The binder reports state 2 here and 4 after disconnecting.
        assertEquals(2, vpn.binder.getState());
        assertNotNull(vpn.v2rayInstance);
        assertTrue(vpn.v2rayInstance.isRunning());
        // Outbound 1 is the vmess one. It points at the stub server's address and carries the
        // user's key.uuid as its id.
        JSONObject vmess = new JSONObject(profile().getConfig()).getJSONArray("outbounds").getJSONObject(1);
        JSONObject line = vmess.getJSONObject("settings").getJSONArray("vnext").getJSONObject(0);
        assertEquals("127.0.0.1", line.getString("address"));
        assertEquals(SPUtil.getString("key.uuid"), line.getJSONArray("users").getJSONObject(0).getString("id"));
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Connecting posts one notification.
        assertEquals(1, shadowOf(nm).size());
    }

    @Test
    public void homeHearsTheServiceAgainAfterItRestartsOrItsBinderDies() throws Exception {
        HomeActivity home = home();
        becomeVip();
        chooseCountry(home);
        ComponentName name = new ComponentName(app(), GoToCnService.class);
        ServiceConnection connection = null;
        for (ServiceConnection c : shadowOf(app()).getBoundServiceConnections()) {
            // Picks the ServiceConnection whose class is nested in BaseConn, which is the one Home
            // uses for GoToCnService.
            if (c.getClass().getEnclosingClass() == BaseConn.class) connection = c;
        }
        connection.onServiceDisconnected(name);
        vpn = vpnService();
        // A disconnect followed by a connect with a fresh service instance must leave Home able to
        // connect again.
        connection.onServiceConnected(name, vpn.binder.asBinder());
        connect(home);
        home.findViewById(R.id.rl_connect).performClick();
        waitFor("disconnected", () -> text(home, R.id.tv_connect).equals(GTCLang.getString("lan_c4")));

        // binderDied followed by idling must also leave Home able to connect again.
        home.binderDied();
        shadowOf(Looper.getMainLooper()).idle();
        connect(home);
    }

    @Test
    public void tappingAgainDisconnects() throws Exception {
        HomeActivity home = home();
        becomeVip();
        chooseCountry(home);
        connect(home);
        home.findViewById(R.id.rl_connect).performClick();
        waitFor("disconnected", () -> text(home, R.id.tv_connect).equals(GTCLang.getString("lan_c4")));
        assertEquals(4, vpn.binder.getState());
        // After disconnecting, the engine is gone or stopped, key.vpnstate is false and the
        // notification is removed.
        assertFalse(vpn.v2rayInstance != null && vpn.v2rayInstance.isRunning());
        assertFalse(SPUtil.getBoolean("key.vpnstate", true));
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void globalModeAfterConfirmationRoutesAllTraffic() throws Exception {
        HomeActivity home = home();
        home.findViewById(R.id.ll_global).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        // The default of 1 makes this assertion fail unless confirming global mode actually wrote
        // 2.
        assertEquals(2, SPUtil.getInt("key.raoxingmdoe", 1));
        becomeVip();
        chooseCountry(home);
        connect(home);
        assertEquals("all", profile().getModel());
        // In global mode, vmess is the first outbound and the profile's model is "all".
        JSONObject first = new JSONObject(profile().getConfig()).getJSONArray("outbounds").getJSONObject(0);
        assertEquals("vmess", first.getString("protocol"));
        home.findViewById(R.id.rl_connect).performClick();
        waitFor("disconnected", () -> text(home, R.id.tv_connect).equals(GTCLang.getString("lan_c4")));
        home.findViewById(R.id.ll_cn).performClick();
        // Tapping ll_cn writes 1, and the next connection uses model "smart".
        assertEquals(1, SPUtil.getInt("key.raoxingmdoe", 2));
        connect(home);
        assertEquals("smart", profile().getModel());
    }

    @Test
    public void freeTimeIsClaimedOnceAndDoesNotMakeVip() throws Exception {
        HomeActivity home = home();
        home.findViewById(R.id.bt_login).performClick();
        // The first claim, from bt_login on Home, shows lan_a22 and sets key.receive to "1".
        waitFor("the claim", () -> GTCLang.getString("lan_a22").equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", SPUtil.getString("key.receive"));
        home.findViewById(R.id.tv_receive).performClick();
        // A second claim from tv_receive is refused with the server's message and does not grant
        // VIP.
        waitFor("the refusal", () -> "Free time was already claimed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(SPUtil.getBoolean("key.isvip", false));
    }

    @Test
    public void menuOpensPlansLanguageCacheWebPagesAndLogsOut() throws Exception {
        HomeActivity home = home();
        // The rl_12 entry is hidden for this user.
        assertEquals(View.GONE, menu(home).findViewById(R.id.rl_12).getVisibility());
        menu(home).findViewById(R.id.rl_2).performClick();
        assertEquals(ContainActivity.class.getName(), startedClass());
        menu(home).findViewById(R.id.rl_4).performClick();
        assertEquals(LangActivity.class.getName(), startedClass());
        menu(home).findViewById(R.id.rl_8).performClick();
        // Web entries add the current key.lang to their URL, falling back to CN when the key is
        // unset.
        String lang = "?lang=" + SPUtil.getString("key.lang", "CN");
        assertEquals(server.url("about.html") + lang, nextStarted().getStringExtra("weburl"));
        menu(home).findViewById(R.id.rl_11).performClick();
        Intent kefu = nextStarted();
        assertEquals(WebActivity.class.getName(), kefu.getComponent().getClassName());
        assertEquals(server.url("kefu.html") + lang, kefu.getStringExtra("weburl"));
        File cached = new File(app().getCacheDir(), "old");
        assertTrue(cached.createNewFile());
        // rl_6 asks for confirmation before deleting the cache directory's contents.
        menu(home).findViewById(R.id.rl_6).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        assertFalse(cached.exists());
        // rl_7 logs out: it sets key.logout, opens the login screen and finishes Home.
        menu(home).findViewById(R.id.rl_7).performClick();
        assertEquals(QuitLoginActivity.class.getName(), startedClass());
        assertTrue(home.isFinishing());
        assertTrue(SPUtil.getBoolean("key.logout", false));
    }

    @Test
    public void heartbeatOfADroppedSessionBroadcastsOffline() throws Exception {
        // A refresh time of 1 on the ping table entry makes the heartbeat run often enough to see
        // within the wait.
        server.tableEntry("ping").put("refreshtime", 1);
        home();
        // Clearing the server's sessions makes the next heartbeat find no session.
        server.sessions.clear();
        ServiceController<ListenerService> listener = Robolectric.buildService(ListenerService.class).create();
        // The service's timestamp is set to 0 before its beats begin.
        ReflectionHelpers.setField(listener.get(), "timestamp", 0L);
        Intent[] offline = new Intent[1];
        waitFor("offline", () -> {
            for (Intent i : shadowOf(app()).getBroadcastIntents()) {
                if ("com.cyrovel.video.action.offline".equals(i.getAction())) offline[0] = i;
            }
            return offline[0] != null;
        });
        // The offline broadcast carries the server's message, and the open screen shows it as a
        // toast.
        assertEquals("Your account was signed in on another device", offline[0].getStringExtra("msg"));
        waitFor("the screen to show it", () -> "Your account was signed in on another device"
                .equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));

        listener.destroy();
        // The first sleep lets any request already in flight finish. The count must then stay the
        // same over the next 2.5 s, which shows that destroying the service stops its heartbeat.
        Thread.sleep(500);
        int beats = server.asked("ping.php");
        Thread.sleep(2500);
        assertEquals(beats, server.asked("ping.php"));
    }
}
