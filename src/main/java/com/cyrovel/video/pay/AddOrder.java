/*
 * Sends an "addorder1" request with the package id and pay type, and reports back through
 * AddOrderCallBack: the raw response on success, or a bare failure in either of the other two
 * cases.
 */
package com.cyrovel.video.pay;

import com.cyrovel.video.http.AbsModule;
import com.cyrovel.video.model.URLParams;

public class AddOrder extends AbsModule {

    private AddOrderCallBack callBack;

    public AddOrder(String paytype, String packid, AddOrderCallBack callBack) {
        this.callBack = callBack;
        super.init("addorder1", new URLParams().setKey("packageid").setValue(packid), new URLParams().setKey("paytype").setValue(paytype));
    }

    @Override
    public void doneSuccess(String result) {
        callBack.addOrderSuccess(result);
    }

    @Override
    public void doneFailed(String msg) {
        // The failure message is dropped here, so callers cannot tell a server-side failure from a
        // network error.
        callBack.addOrderFail();
    }

    @Override
    public void networkError() {
        callBack.addOrderFail();
    }

    public interface AddOrderCallBack {
        public void addOrderSuccess(String result);

        public void addOrderFail();
    }
}
