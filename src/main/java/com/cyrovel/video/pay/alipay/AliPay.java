/*
 * Pays an order through AliPayTask on a separate thread. Back on the UI thread, it either verifies
 * the order with the returned trade number or opens the failure page.
 */
package com.cyrovel.video.pay.alipay;

import android.app.Activity;

import com.alipay.AliPayTask;
import com.cyrovel.video.pay.BasePay;

import java.util.Map;

public class AliPay extends BasePay {
    private static volatile AliPay aliPay;

    private AliPay(Activity activity) {
        super(activity);
        payType = "6";
    }

    /**
     * Double-checked singleton: once built it keeps the first Activity, and later calls ignore
     * their argument.
     */
    public static AliPay getInstance(Activity activity) {
        if (aliPay == null) {
            synchronized (AliPay.class) {
                if (aliPay == null) {
                    aliPay = new AliPay(activity);
                }
            }
        }
        return aliPay;
    }

    @Override
    protected void doPay(final String orderInfo) {
        // pay is called on its own thread, and the map it returns is handled back on the UI thread
        // through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Map<String, String> result = new AliPayTask().pay(orderInfo);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only a resultStatus equal to "9000" counts as success; a missing key
                        // gives null and takes the failure path.
                        if ("9000".equals(result.get("resultStatus"))) {
                            verifyOrder(result.get("tradeNo"));
                        } else {
                            jumpToFailPage();
                        }
                    }
                });
            }
        }).start();
    }
}
