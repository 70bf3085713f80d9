/*
 * Runs one purchase for a subclass that sets payType and implements doPay. createPay shows a
 * loading dialog and schedules AddOrder. orderPayCallBack stores the server order id in ordersid
 * and hands doPay the payment data. The subclass then calls verifyOrder with its payment id, which
 * saves a local Order row and schedules CheckOrder. verifyOrderCallBack opens either the success
 * screen or the fail screen. createPay has to run first, because it creates mLoading and its
 * callback sets ordersid, and verifyOrder uses both.
 */
package com.cyrovel.video.pay;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import com.cyrovel.video.GTCLang;
import com.cyrovel.video.activity.PayFailActivity;
import com.cyrovel.video.activity.PaySuccessActivity;
import com.cyrovel.video.http.factory.ScheduleFactory;
import com.cyrovel.video.model.Pack;
import com.cyrovel.video.utils.ILog;
import com.cyrovel.video.utils.T;
import com.cyrovel.video.widget.AlertView;
import com.cyrovel.video.widget.Loading;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BasePay {
    protected final String TAG = "BasePay";
    public String ordersid;
    protected Activity activity;
    protected Pack pack;
    protected Loading mLoading;
    /**
     * Written as xmname into every local order row that verifyOrder saves.
     */
    protected String XMNAME = "gotocn";
    protected String payType;
    protected OrderManager orderDao;
    AlertView alertView;


    public BasePay(Activity activity) {
        this.activity = activity;
        // Each BasePay builds its own DBHelper on the activity, and through it its own
        // OrderManager.
        orderDao = new OrderManager(new DBHelper(activity));
        alertView = new AlertView(activity);
        // Not cancelable, so the failure alert closes only through its OK button.
        alertView.setCancelable(false);
    }

    public void setPack(Pack pack) {
        this.pack = pack;
    }

    public void createPay(Pack pack) {
        // A new non-cancelable Loading is made on every call, and this happens before the null
        // check, so mLoading is set even when pack is null.
        mLoading = new Loading(activity);
        mLoading.setCancelable(false);
        if (pack == null) {
            T.showShort(activity, GTCLang.getString("lan_w37"));
            return;
        }
        this.pack = pack;
        try {
            mLoading.setMessage(GTCLang.getString("lan_w38"));
            mLoading.show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
        ScheduleFactory.createSchedule(new AddOrder(payType, pack.getPackId(), orderPayCallBack));
    }

    AddOrder.AddOrderCallBack orderPayCallBack = new AddOrder.AddOrderCallBack() {
        @Override
        public void addOrderSuccess(String result) {
            activity.runOnUiThread(() -> {
                if (mLoading != null)
                    mLoading.dismiss();
            });
            // For pay type "23" the raw response goes to doPay unparsed and ordersid keeps its
            // earlier value; every other type reads ordersid from the JSON.
            if ("23".equals(payType)) {
                doPay(result);
            } else {
                try {
                    JSONObject object = new JSONObject(result);
                    ordersid = object.getString("ordersid");
                    // When "words" is present its value becomes the payment data; otherwise doPay
                    // gets an empty string. A response without "ordersid" makes getString throw,
                    // and then doPay is not called.
                    if (object.has("words")) {
                        String qrCode = object.getString("words");
                        doPay(qrCode);
                    } else {
                        doPay("");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void addOrderFail() {
            mLoading.dismiss();
            ILog.e(TAG, "订单创建失败");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A null listener with empty text on the cancel button leaves one OK action,
                    // which only closes the alert.
                    alertView.setBtn_cancel(null, "");
                    alertView.setBtn_ok(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertView.dismiss();
                        }
                    }, GTCLang.getString("lan_a34"));
                    alertView.setTitle(GTCLang.getString("lan_a107"));
                    alertView.setMessage(GTCLang.getString("lan_a108"));
                    alertView.show();
                }
            });


        }
    };

    public void verifyOrder(String paymentId) {
        activity.runOnUiThread(() -> {
            mLoading.show();
        });
        // The order is saved locally before the check: payType fills both paytype and payway,
        // ordersid fills both checkInfo and orderid, and paymentid is saved empty; the paymentId
        // argument goes only to CheckOrder.
        orderDao.createOrder(payType, payType, XMNAME, "", ordersid, ordersid);
        mLoading.setMessage(GTCLang.getString("lan_a110"));
        ScheduleFactory.createSchedule(new CheckOrder(payType, ordersid, paymentId, verifyOrderCallBack));
    }

    CheckOrder.CheckOrderCallBack verifyOrderCallBack = new CheckOrder.CheckOrderCallBack() {
        @Override
        public void checkOrderResult(boolean isSuccess, String... orderIds) {
            // On success the dialog is dismissed inside paySuccess; on failure it is dismissed
            // here, before the fail screen opens.
            if (isSuccess) {
                paySuccess();
            } else {
                mLoading.dismiss();
                jumpToFailPage();
            }
        }
    };

    protected abstract void doPay(String data);

    protected void paySuccess() {
        mLoading.dismiss();
        Intent intent = new Intent();
        intent.setClass(activity, PaySuccessActivity.class);
        activity.startActivity(intent);
    }

    protected void payFailed(String message) {
        mLoading.dismiss();
        // The message argument is not shown; the toast always uses the same string.
        T.showShort(activity, GTCLang.getString("lan_w40"));

    }

    public void dismiss() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLoading.dismiss();
            }
        });
    }

    public void jumpToFailPage() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Skips navigation when the current activity is already the fail screen, so a
                    // second copy is not pushed on top of it.
                    if (!(activity instanceof PayFailActivity)) {
                        Intent intent = new Intent();
                        intent.setClass(activity, PayFailActivity.class);
                        intent.putExtra("packname", GTCLang.getValWithLanguage(pack.getPackName()));
                        intent.putExtra("packprice", pack.getPackMoney());
                        intent.putExtra("packid", pack.getPackId());
                        intent.putExtra("packtime", pack.getPackTime());
                        intent.putExtra("paytype", payType);
                        activity.startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
