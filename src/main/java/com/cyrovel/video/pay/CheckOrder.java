/*
 * Asks the server whether an order was paid, using a "checkpay1" request with the order id, pay
 * type and payment id. It reports the answer as a boolean together with the order id it was built
 * with.
 */
package com.cyrovel.video.pay;

import com.cyrovel.video.http.AbsModule;
import com.cyrovel.video.model.URLParams;

public class CheckOrder extends AbsModule {

    private CheckOrderCallBack callBack;
    /**
     * Kept so each result can name its order; the varargs always carry exactly this one id.
     */
    private String orderid;

    public CheckOrder(String paytype, String orderid, String paymentid, CheckOrderCallBack callBack) {
        this.orderid = orderid;
        this.callBack = callBack;
        super.init("checkpay1", new URLParams().setKey("ordersid").setValue(orderid), new URLParams().setKey("paytype").setValue(paytype), new URLParams().setKey("paymentid").setValue(paymentid));
    }

    @Override
    public void doneSuccess(String result) {
        callBack.checkOrderResult(true, orderid);
    }

    @Override
    public void doneFailed(String msg) {
        // A server failure and a network error both report false, so callers handle them the same
        // way.
        callBack.checkOrderResult(false, orderid);
    }

    @Override
    public void networkError() {
        callBack.checkOrderResult(false, orderid);
    }

    public interface CheckOrderCallBack {
        public void checkOrderResult(boolean isSuccess, String... orderid);
    }
}
