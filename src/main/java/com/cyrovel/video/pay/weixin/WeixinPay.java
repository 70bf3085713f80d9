/*
 * Turns a JSON order string from the server into a WeChat Open SDK PayReq and hands it to the
 * WeChat app, calling payFailed when the JSON cannot be read. A single instance lives in a static
 * volatile field behind double-checked locking, and destroy clears it so the next getInstance
 * builds a new one for a new Activity.
 */
package com.cyrovel.video.pay.weixin;

import android.app.Activity;

import com.cyrovel.video.GTCInit;
import com.cyrovel.video.pay.BasePay;
import com.cyrovel.video.utils.ILog;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WeixinPay extends BasePay {
    private static volatile WeixinPay weixinPay;

    private WeixinPay(Activity activity) {
        super(activity);
        payType = "22";
    }


    /**
     * The activity argument is used only when no instance exists yet; later calls return the
     * cached object even if they pass another Activity.
     */
    public static WeixinPay getInstance(Activity activity) {
        if (weixinPay == null) {
            synchronized (WeixinPay.class) {
                if (weixinPay == null) {
                    weixinPay = new WeixinPay(activity);
                }
            }
        }
        return weixinPay;
    }

    public static void destroy() {
        weixinPay = null;
    }

    @Override
    protected void doPay(String weixinorderstring) {
        try {
            ILog.e("BasePay","微信  ：doPay");
            // A missing key among the seven read below makes getString throw JSONException, so a
            // partial order never reaches sendReq and payFailed runs instead.
            JSONObject jsonObject = new JSONObject(weixinorderstring);
            PayReq req = new PayReq();
            req.appId = jsonObject.getString("appid");
            req.partnerId = jsonObject.getString("partnerid");
            req.prepayId = jsonObject.getString("prepayid");
            req.packageValue = jsonObject.getString("package");
            req.nonceStr = jsonObject.getString("noncestr");
            req.timeStamp = jsonObject.getString("timestamp");
            req.sign = jsonObject.getString("sign");
            IWXAPI iwxapi = WXAPIFactory.createWXAPI(GTCInit.getContext(), null);
            // The app is registered with the appid taken from the order itself, so the ID arrives
            // with each order rather than being fixed here.
            iwxapi.registerApp(req.appId);
            iwxapi.sendReq(req);
        } catch (JSONException e) {
            e.printStackTrace();
            payFailed("无法唤起微信支付");
        }
    }
}
