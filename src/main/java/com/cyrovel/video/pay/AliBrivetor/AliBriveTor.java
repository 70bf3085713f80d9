package com.cyrovel.video.pay.AliBrivetor;

import android.app.Activity;
import android.content.Intent;

import com.brivetor.android.sdk.BrivetorActivity;
import com.cyrovel.video.GTCLang;
import com.cyrovel.video.pay.BasePay;

public class AliBriveTor extends BasePay {
    private static volatile AliBriveTor aliBriveTor;

    private AliBriveTor(Activity activity) {
        super(activity);
        payType = "8";
    }

    public static AliBriveTor getInstance(Activity activity) {
        if (aliBriveTor == null) {
            synchronized (AliBriveTor.class) {
                if (aliBriveTor == null) {
                    aliBriveTor = new AliBriveTor(activity);
                }
            }
        }
        return aliBriveTor;
    }

    public static void destroy() {
        aliBriveTor = null;
    }

    @Override
    protected void doPay(String data) {
        Intent intent = new Intent(activity, BrivetorActivity.class);
        intent.putExtra(BrivetorActivity.EXTRA_AMOUNT, pack.getPackMoney());
        intent.putExtra(BrivetorActivity.EXTRA_CURRENCY, "USD");
        intent.putExtra(BrivetorActivity.EXTRA_DESCRIPTION, GTCLang.getValWithLanguage(pack.getPackName()));
        intent.putExtra(BrivetorActivity.EXTRA_ORDER_ID, ordersid);
        activity.startActivityForResult(intent, 189);
    }

    public void payCallBack(int resultCode, Intent data, Activity activity) {
        if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra(BrivetorActivity.EXTRA_PAYMENT_ID) != null) {
            verifyOrder(data.getStringExtra(BrivetorActivity.EXTRA_PAYMENT_ID));
        } else {
            jumpToFailPage();
        }
    }
}
