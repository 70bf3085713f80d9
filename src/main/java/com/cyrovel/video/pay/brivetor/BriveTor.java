/*
 * Starts an external payment activity for the current pack and order, then turns its activity
 * result into either an order verification with the returned payment id or the failure page. The
 * private constructor fixes this class's own pay type and request code. The protected one lets
 * AliBriveTor reuse the flow with different values. A static singleton is built on the first
 * getInstance call and dropped by destroy.
 */
package com.cyrovel.video.pay.brivetor;

import android.app.Activity;
import android.content.Intent;

import com.brivetor.android.sdk.BrivetorActivity;
import com.cyrovel.video.GTCLang;
import com.cyrovel.video.pay.BasePay;

public class BriveTor extends BasePay {
    private static volatile BriveTor briveTor;
    /**
     * Passed to startActivityForResult; the owning Activity must route results carrying this code
     * to payCallBack.
     */
    private final int requestCode;

    private BriveTor(Activity activity) {
        this(activity, "11", 199);
    }

    /** The same provider for another pay type (AliBriveTor), answering under its own request code. */
    protected BriveTor(Activity activity, String payType, int requestCode) {
        super(activity);
        this.payType = payType;
        this.requestCode = requestCode;
    }

    public static BriveTor getInstance(Activity activity) {
        if (briveTor == null) {
            synchronized (BriveTor.class) {
                if (briveTor == null) {
                    briveTor = new BriveTor(activity);
                }
            }
        }
        return briveTor;
    }

    public static void destroy() {
        briveTor = null;
    }

    @Override
    protected void doPay(String data) {
        Intent intent = new Intent(activity, BrivetorActivity.class);
        intent.putExtra(BrivetorActivity.EXTRA_AMOUNT, pack.getPackMoney());
        intent.putExtra(BrivetorActivity.EXTRA_CURRENCY, "USD");
        intent.putExtra(BrivetorActivity.EXTRA_DESCRIPTION, GTCLang.getValWithLanguage(pack.getPackName()));
        intent.putExtra(BrivetorActivity.EXTRA_ORDER_ID, ordersid);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * No request code is checked here, so any result passed in is treated as this payment's.
     * Success needs RESULT_OK plus a non-null payment id; every other case, a cancel or null data
     * included, opens the failure page.
     */
    public void payCallBack(int resultCode, Intent data, Activity activity) {
        if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra(BrivetorActivity.EXTRA_PAYMENT_ID) != null) {
            verifyOrder(data.getStringExtra(BrivetorActivity.EXTRA_PAYMENT_ID));
        } else {
            jumpToFailPage();
        }
    }
}
