/*
 * Robolectric tests that drive the app's plan screen and every payment route against a stub
 * server, from listing plans through the provider hand-off to the fail or success page. A typical
 * test signs in, opens ContainActivity on the plan list, taps a plan and a pay button in the popup
 * menu, and checks which provider activity was started for result and with which request code. It
 * then feeds that provider's result back and checks the page shown, the server's order records,
 * the local order database and the user state in prefs. State shared across steps is the stub's
 * PayApi, SPUtil prefs and the pay helpers' singletons, which are reset before each test.
 */
package com.cyrovel.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.brivetor.android.sdk.BrivetorActivity;
import com.brivetor.android.sdk.ui.SelectPaymentFragment;
import com.cyrovel.stubserver.PayApi;
import com.cyrovel.stubserver.StubServer;
import com.cyrovel.video.activity.ContainActivity;
import com.cyrovel.video.activity.PayFailActivity;
import com.cyrovel.video.activity.PaySuccessActivity;
import com.cyrovel.video.activity.WeChatPayWebActivity;
import com.cyrovel.video.activity.WebActivity;
import com.cyrovel.video.pay.AliBrivetor.AliBriveTor;
import com.cyrovel.video.pay.DBHelper;
import com.cyrovel.video.pay.OrderManager;
import com.cyrovel.video.pay.alipay.AliPay;
import com.cyrovel.video.pay.brivetor.BriveTor;
import com.cyrovel.video.pay.molpay.MolPayUtil;
import com.cyrovel.video.pay.paypal.PayPal;
import com.cyrovel.video.pay.weixin.WeixinPay;
import com.cyrovel.video.service.LostProcessService;
import com.cyrovel.video.utils.SPUtil;
import com.cyrovel.video.model.Pack;
import com.cyrovel.video.widget.MyGridView;
import com.cyrovel.video.wxapi.WXPayEntryActivity;
import com.molpay.MOLPayActivity;
import com.paypal.PayPalActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class PayJobsTest extends AppTest {

    /**
     * Runs before each test and nulls every static field whose type is exactly its own declaring
     * class, the instance that getInstance hands back. The next getInstance then builds a fresh
     * helper whose ordersid starts null, so the "the order" waits really wait for a new order
     * instead of passing on one left by an earlier test.
     */
    @Before
    public void forgetPayHelpers() throws Exception {
        for (Class<?> c : new Class<?>[]{WeixinPay.class, BriveTor.class, AliBriveTor.class, PayPal.class,
                AliPay.class, MolPayUtil.class}) {
            for (Field f : c.getDeclaredFields()) {
                // The exact type match leaves every other static field of these classes untouched.
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    /**
     * The stub server's pay API; tests edit its plans, payType and orders in place, so edits made
     * before the screen opens change what the app loads.
     */
    private PayApi pay() {
        return server.get(PayApi.class);
    }

    /**
     * The plan field holds a JSON string keyed by language code; this picks the entry for the
     * language saved under key.lang, or the CN entry when none is saved.
     */
    private static String lang(JSONObject plan, String field) throws Exception {
        return new JSONObject(plan.getString(field)).getString(SPUtil.getString("key.lang", "CN"));
    }

    private static MyGridView grid(Activity a) {
        return a.findViewById(R.id.gv_pack);
    }

    /** Signs in and opens the plan screen, as the home menu's "buy" does; waits for the plans. */
    private ContainActivity planScreen() throws Exception {
        signIn();
        // Extra index 0 puts the plan fragment in the container; the first test shows that index 1
        // leaves fr_contain empty.
        ContainActivity a = Robolectric.buildActivity(ContainActivity.class,
                new Intent().putExtra("index", 0)).setup().get();
        // Waits for one grid child per server plan so that later getChildAt calls find a view.
        waitFor("the plans", () -> grid(a).getChildCount() == pay().plans.size());
        return a;
    }

    /** Taps the plan at the grid position, opens the pay menu and returns it. */
    private static PopupWindow payMenu(ContainActivity a, int position) {
        // Selecting a plan first matters: the third test shows that pay without a selection only
        // toasts and opens no popup.
        grid(a).getChildAt(position).findViewById(R.id.ll_root).performClick();
        a.findViewById(R.id.btn_pay).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static IntentForResult startedForResult(Activity from, Class<?> type, int requestCode) {
        // A one-element array lets the lambda hand the matching intent out, since a captured local
        // must stay effectively final.
        IntentForResult[] next = new IntentForResult[1];
        // Each poll consumes the next intent started for result, so intents for other activity
        // types are dropped while waiting for the wanted one.
        waitFor(type.getSimpleName() + " for result", () -> (next[0] = shadowOf(from).getNextStartedActivityForResult()) != null
                && type.getName().equals(next[0].intent.getComponent().getClassName()));
        // Request codes checked below are 199 for card, 189 for Alipay through Brivetor, 201 for
        // PayPal and 9999 for MolPay.
        assertEquals(requestCode, next[0].requestCode);
        return next[0];
    }

    @Test
    public void planListShowsPlansChoosesOneAndOpensPayList() throws Exception {
        ContainActivity a = planScreen();
        JSONObject month = pay().plans.get(0);
        assertTrue(texts(a).contains(lang(month, "name")));
        assertTrue(texts(a).contains(lang(month, "content")));
        // The plan row shows its name and price together, here the $4.99 first server plan.
        assertTrue(texts(a).contains(lang(month, "name") + " $4.99"));
        String miaoshu = server.tableEntry("package").getJSONObject("miaoshu").getString(SPUtil.getString("key.lang", "CN"));
        // The package description uses "|" as a line separator, which the screen turns into
        // newlines.
        assertEquals(miaoshu.replace("|", "\n"), ((TextView) a.findViewById(R.id.tv_content)).getText().toString());

        // Grid position 2 holds the first server plan; the fail page checks below tie position 2
        // to its name, $4.99 and 30 days.
        grid(a).getChildAt(2).findViewById(R.id.ll_root).performClick();
        assertEquals(GTCLang.getString("lan_a94") + " $4.99", ((Button) a.findViewById(R.id.btn_pay)).getText().toString());

        a.findViewById(R.id.tv_title).performClick();
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The plan-list link passes the language and the signed-in user's id as query parameters.
        assertTrue(web.getStringExtra("weburl").startsWith(server.url("paylist.php") + "?lang="));
        assertTrue(web.getStringExtra("weburl").contains("&uid=" + SPUtil.getString("key.userid")));

        ContainActivity none = Robolectric.buildActivity(ContainActivity.class, new Intent().putExtra("index", 1)).setup().get();
        assertNull(none.getSupportFragmentManager().findFragmentById(R.id.fr_contain));
    }

    @Test
    public void failedPlanLoadShowsReloadWhichLoadsAgain() throws Exception {
        signIn();
        // The port is kept so a new stub can listen where the app already points after the first
        // one stops.
        int port = server.port();
        server.stop();
        // Built with the server down, so the plan request fails and the error view shows.
        ContainActivity a = Robolectric.buildActivity(ContainActivity.class).setup().get();
        View failed = a.findViewById(R.id.load_failed);
        waitFor("load_failed", () -> failed.getVisibility() == View.VISIBLE);
        assertEquals(GTCLang.getString("pack_load_failed"), ((TextView) a.findViewById(R.id.tv_error)).getText().toString());

        server = new StubServer(port, StubServer.appKey());
        server.start();
        a.findViewById(R.id.tv_reload).performClick();
        // The stub serves three plans by default, so three children means the reload succeeded.
        waitFor("the plans", () -> grid(a).getChildCount() == 3);
        assertEquals(View.GONE, failed.getVisibility());
    }

    @Test
    public void payMenuNeedsAPlanAndShowsTheServersPayTypes() throws Exception {
        // Leaves only the first plan, which then sits at position 0.
        pay().plans.subList(1, 3).clear();
        // Sets pay type entry 0 to 0; the checks below tie this to the Alipay button being hidden
        // while WeChat and card stay visible.
        pay().payType.put(0, 0);
        ContainActivity a = planScreen();
        a.findViewById(R.id.btn_pay).performClick();
        assertEquals(GTCLang.getString("lan_a102"), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

        View menu = payMenu(a, 0).getContentView();
        assertEquals(View.GONE, menu.findViewById(R.id.bt_alipay).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.bt_wxpay).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.bt_yl).getVisibility());
        menu.findViewById(R.id.bt_yl).performClick();
        // The card button saves pay type 11 in prefs before launching Brivetor, and the server
        // order records the same "11".
        assertEquals(11, SPUtil.getInt("key.paytype", 0));
        startedForResult(a, BrivetorActivity.class, 199);
        assertEquals("11", pay().orders.values().iterator().next().getString("paytype"));
    }

    @Test
    public void payPalUnpaidOpensFailPageWhoseRepayStartsPayPalAgain() throws Exception {
        ContainActivity a = planScreen();
        payMenu(a, 2).getContentView().findViewById(R.id.bt_paypal).performClick();
        IntentForResult req = startedForResult(a, PayPalActivity.class, 201);
        // The provider stub is built from the request intent, and its result code and data are
        // passed back as if it had returned.
        PayPalActivity provider = Robolectric.buildActivity(PayPalActivity.class, req.intent).setup().get();
        shadowOf(a).receiveResult(req.intent, shadowOf(provider).getResultCode(), shadowOf(provider).getResultIntent());

        PayFailActivity fail = started(PayFailActivity.class);
        JSONObject month = pay().plans.get(0);
        assertTrue(texts(fail).contains(lang(month, "name")));
        assertTrue(texts(fail).contains("$4.99"));
        assertTrue(texts(fail).contains("30"));
        fail.findViewById(R.id.btn_repay).performClick();
        // Repay on the fail page starts PayPal again from the plan screen with the same code and
        // makes a second server order, two in all.
        startedForResult(a, PayPalActivity.class, 201);
        assertEquals(2, pay().orders.size());
    }

    @Test
    public void weChatPaidAnswerOpensSuccessPageAndRefreshesExpiry() throws Exception {
        ContainActivity a = planScreen();
        payMenu(a, 2).getContentView().findViewById(R.id.bt_wxpay).performClick();
        waitFor("the order", () -> WeixinPay.getInstance(a).ordersid != null);
        String order = WeixinPay.getInstance(a).ordersid;
        // The order is marked paid on the server before WeChat answers, so the app's check finds
        // it paid.
        markPaid(order);

        weChatAnswers(BaseResp.ErrCode.ERR_OK);
        PaySuccessActivity success = started(PaySuccessActivity.class);
        assertTrue(texts(success).contains("ann@example.com"));
        waitFor("the user's new expiry", () -> SPUtil.getBoolean("key.isvip", false));
        // The expiry is stored encrypted, so it is decrypted before checking its text.
        assertTrue(GTCKey.decryptParams(SPUtil.getString("key.expire")).contains("Expires "));
        // The paid order also stays in the local order database.
        assertEquals(order, new OrderManager(new DBHelper(a)).getAllOrder().get(0).orderid);
    }

    @Test
    public void weChatCancelOpensFailPage() throws Exception {
        ContainActivity a = planScreen();
        payMenu(a, 0).getContentView().findViewById(R.id.bt_wxpay).performClick();
        waitFor("the order", () -> WeixinPay.getInstance(a).ordersid != null);
        weChatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL);
        // A cancelled WeChat payment reaches the fail page with pay type 22.
        assertEquals("22", started(PayFailActivity.class).getIntent().getStringExtra("paytype"));
    }

    /** WeChat's answer, sent to the app's WXPayEntryActivity the way WeChat sends it. */
    private static void weChatAnswers(int errCode) {
        // Builds a PayResp bundle and sends it through MMessageActV2 to WXPayEntryActivity, the
        // route WeChat's SDK uses for pay answers.
        Context app = RuntimeEnvironment.getApplication();
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        resp.prepayId = "wx-prepay";
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.bundle = new Bundle();
        // The token marks the bundle as a WeChat message; the prepay id gives the answer a
        // non-empty value.
        args.bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        resp.toBundle(args.bundle);
        // The wrapper reports com.tencent.mm as its package, so the message carries WeChat's
        // package as sender.
        MMessageActV2.send(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        }, args);
        WXPayEntryActivity entry = started(WXPayEntryActivity.class);
        // The entry activity must finish itself once it has handled the answer.
        assertTrue(entry.isFinishing());
    }

    @Test
    public void cardUnpaidOpensFailPage() throws Exception {
        ContainActivity a = planScreen();
        payMenu(a, 1).getContentView().findViewById(R.id.bt_yl).performClick();
        IntentForResult req = startedForResult(a, BrivetorActivity.class, 199);
        // Position 1 is the 12.99 plan, passed to the SDK as a plain decimal string.
        assertEquals("12.99", req.intent.getStringExtra(BrivetorActivity.EXTRA_AMOUNT));
        BrivetorActivity sdk = Robolectric.buildActivity(BrivetorActivity.class, req.intent).setup().get();
        waitFor("the payment methods", () ->
                sdk.getSupportFragmentManager().findFragmentByTag(SelectPaymentFragment.TAG) != null);
        ((DialogFragment) sdk.getSupportFragmentManager().findFragmentByTag(SelectPaymentFragment.TAG))
                .getDialog().cancel();
        waitFor("the SDK to finish", sdk::isFinishing);
        shadowOf(a).receiveResult(req.intent, shadowOf(sdk).getResultCode(), shadowOf(sdk).getResultIntent());
        assertEquals("11", started(PayFailActivity.class).getIntent().getStringExtra("paytype"));
    }

    @Test
    public void alipayViaBrivetorUnpaidOrderStaysPendingUntilLostProcessServiceRechecksIt() throws Exception {
        ContainActivity a = planScreen();
        payMenu(a, 2).getContentView().findViewById(R.id.bt_alipay).performClick();
        // The Alipay button routes through Brivetor with pay type 8 and request code 189.
        assertEquals(8, SPUtil.getInt("key.paytype", 0));
        IntentForResult req = startedForResult(a, BrivetorActivity.class, 189);
        String order = req.intent.getStringExtra(BrivetorActivity.EXTRA_ORDER_ID);
        // An OK result with a payment id still leads to the fail page, since the server has not
        // marked the order paid.
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK,
                new Intent().putExtra(BrivetorActivity.EXTRA_PAYMENT_ID, "pm-1"));
        started(PayFailActivity.class);
        OrderManager orders = new OrderManager(new DBHelper(a));
        // The unconfirmed order stays in the local database so it can be rechecked later.
        assertEquals(order, orders.getAllOrder().get(0).orderid);

        markPaid(order);
        // Once the order is marked paid, creating the service rechecks stored orders; the order
        // leaves the local database, the server keeps the payment id and the user becomes VIP.
        Robolectric.buildService(LostProcessService.class).create();
        waitFor("the order to be checked", () -> orders.getAllOrder().isEmpty());
        assertEquals("pm-1", pay().orders.get(order).getString("paymentid"));
        waitFor("the user to be refreshed as VIP", () -> SPUtil.getBoolean("key.isvip", false));
    }

    @Test
    public void aliPayRepayFromFailPageCreatesOrderAndStaysUnpaid() throws Exception {
        signIn();
        JSONObject month = pay().plans.get(0);
        // Opens the fail page directly with the extras a failed payment carries; pay type "6"
        // makes repay use AliPay.
        PayFailActivity fail = Robolectric.buildActivity(PayFailActivity.class, new Intent()
                .putExtra("packid", "1").putExtra("packname", lang(month, "name")).putExtra("packprice", "4.99")
                .putExtra("packtime", "30").putExtra("paytype", "6")).setup().get();
        fail.findViewById(R.id.btn_repay).performClick();
        waitFor("the order", () -> AliPay.getInstance(fail).ordersid != null);
        assertEquals("6", pay().orders.get(AliPay.getInstance(fail).ordersid).getString("paytype"));
        // The sleep lets background work post to the main looper and idle runs those posts, so any
        // later launch would be caught; none must occur.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void molPayUnpaidAnswerOpensFailPage() throws Exception {
        ContainActivity a = planScreen();
        // Starts MolPay straight from the helper with the first adapter item instead of through
        // the pay menu.
        MolPayUtil.getInstance(a).createPay((Pack) grid(a).getAdapter().getItem(0));
        IntentForResult req = startedForResult(a, MOLPayActivity.class, 9999);
        MOLPayActivity provider = Robolectric.buildActivity(MOLPayActivity.class, req.intent).setup().get();
        shadowOf(a).receiveResult(req.intent, shadowOf(provider).getResultCode(), shadowOf(provider).getResultIntent());
        // An unpaid MolPay answer reaches the fail page with pay type 9.
        assertEquals("9", started(PayFailActivity.class).getIntent().getStringExtra("paytype"));
    }

    @Test
    public void weChatPayPageBridgeRefreshesUserAndShowsResult() throws Exception {
        signIn();
        WeChatPayWebActivity web = Robolectric.buildActivity(WeChatPayWebActivity.class, new Intent()
                .putExtra("weburl", server.url("paylist.php")).putExtra("webtitle", "WeChat Pay")).setup().get();
        assertTrue(texts(web).contains("WeChat Pay"));
        // The page's bridge is registered on the WebView as PayInterface and is called here as the
        // page script would call it.
        Object bridge = shadowOf((WebView) web.findViewById(R.id.webview)).getJavascriptInterface("PayInterface");
        call(bridge, "payFail");
        waitFor("the fail alert", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());
        TextView result = ShadowDialog.getLatestDialog().findViewById(R.id.tv_payresult);
        assertEquals(GTCLang.getString("lan_w40"), result.getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_close).performClick();

        call(bridge, "paySuccess");
        // The TextView read here comes from the fail alert, so this passes only when that same
        // dialog is shown again with the success text.
        waitFor("the success alert", () -> GTCLang.getString("lan_d20").equals(result.getText().toString())
                && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_close).performClick();
        // Closing the success alert finishes the pay page.
        assertTrue(web.isFinishing());
    }

    private static void call(Object bridge, String name) throws Exception {
        // Looks up a public no-argument method by name and runs it, then idles the main looper so
        // UI work it posts runs before the test checks.
        Method m = bridge.getClass().getMethod(name);
        m.setAccessible(true);
        m.invoke(bridge);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
