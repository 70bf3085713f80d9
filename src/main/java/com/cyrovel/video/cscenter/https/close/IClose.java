package com.cyrovel.video.cscenter.https.close;

import com.cyrovel.video.cscenter.https.AbsHttps;
import com.cyrovel.video.cscenter.https.model.ModelParams;

public class IClose extends AbsHttps{

    private CloseCallBack callBack;
    public IClose(CloseCallBack callBack){
        this.callBack = callBack;
    }

    public void close(String chartId) {
        ModelParams chartParam = new ModelParams();
        chartParam.setKey("chartid");
        chartParam.setValue(chartId);
        super.post("close", new ModelParams[]{chartParam});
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
