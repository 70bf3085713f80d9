/*
 * Requests the package list for one packtype and passes the raw reply, or the error message, to
 * PackCallBack. A network error reports false with no values at all, so callers must handle an
 * empty values array.
 */
package com.cyrovel.video.http.pack;

import com.cyrovel.video.http.AbsModule;
import com.cyrovel.video.model.URLParams;

public class IPack extends AbsModule {

    private PackCallBack callBack;

    public IPack(String type, PackCallBack callBack) {
        this.callBack = callBack;
        super.init("package", new URLParams().setKey("packtype").setValue(type));
    }

    @Override
    public void doneSuccess(String result) {
        callBack.packResult(true, result);
    }

    @Override
    public void doneFailed(String msg) {
        callBack.packResult(false, msg);
    }

    @Override
    public void networkError() {
        callBack.packResult(false);
    }
}
