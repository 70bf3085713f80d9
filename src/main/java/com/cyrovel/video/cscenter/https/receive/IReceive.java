/*
 * Posts a receive request with the log id under the key logid and forwards the outcome to
 * ReceiveCallBack: the raw server reply on success, the failure text otherwise.
 */
package com.cyrovel.video.cscenter.https.receive;

import com.cyrovel.video.cscenter.https.AbsHttps;
import com.cyrovel.video.model.URLParams;

public class IReceive extends AbsHttps {

    private ReceiveCallBack callBack;
    public IReceive(ReceiveCallBack callBack){
        this.callBack = callBack;
    }

    public void receive(String logId){
        URLParams param = new URLParams();
        param.setKey("logid");
        param.setValue(logId);
        super.post("receive",param);
    }

    @Override
    public void doneSuccess(String serverResult) {
        callBack.receiveSuccess(serverResult);
    }

    @Override
    public void doneFailed(String error) {
        callBack.receiveFailed(error);
    }

    @Override
    public void networkError() {
        // No network is reported as an ordinary failure with a fixed message text, so the callback
        // cannot tell it apart from a server failure.
        callBack.receiveFailed("网络错误");
    }
}
