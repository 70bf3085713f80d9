/*
 * Posts a close request carrying the chat id under the key chartid and reports back through
 * CloseCallBack. Success, server failure and network failure all end in the same closeResult call,
 * so the caller learns only that the request finished, not how.
 */
package com.cyrovel.video.cscenter.https.close;

import com.cyrovel.video.cscenter.https.AbsHttps;
import com.cyrovel.video.model.URLParams;

public class IClose extends AbsHttps{

    private CloseCallBack callBack;
    public IClose(CloseCallBack callBack){
        this.callBack = callBack;
    }

    public void close(String chartId) {
        URLParams chartParam = new URLParams();
        chartParam.setKey("chartid");
        chartParam.setValue(chartId);
        super.post("close", new URLParams[]{chartParam});
    }

    @Override
    public void doneSuccess(String serverResult) {
        callBack.closeResult();
    }

    @Override
    public void doneFailed(String error) {
        callBack.closeResult();
    }

    @Override
    public void networkError() {
        callBack.closeResult();
    }
}
