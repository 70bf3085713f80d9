/*
 * Sends the bindusername request with username and pas parameters and reports each outcome to one
 * BindUserNameCallBack. It passes any status to requestSuccess without checking for 200.
 */
package com.cyrovel.video.http.bindusername;

import com.cyrovel.video.http.AbsModuleStatus;
import com.cyrovel.video.model.URLParams;

public class IBindUserName extends AbsModuleStatus {

    private BindUserNameCallBack callBack;

    public IBindUserName(BindUserNameCallBack callBack, String username, String pas) {
        this.callBack = callBack;
        URLParams usernameParam = new URLParams();
        usernameParam.setKey("username");
        usernameParam.setValue(username);
        URLParams pasParam = new URLParams();
        pasParam.setKey("pas");
        pasParam.setValue(pas);
        URLParams[] params = {usernameParam, pasParam};
        super.init("bindusername", params);
    }

    @Override
    public void doneSuccess(int status, String msg) {
        // An exception thrown by requestSuccess becomes requestFailed with an empty message.
        try {
            callBack.requestSuccess(status, msg);
        } catch (Exception e) {
            callBack.requestFailed("");
        }
    }

    @Override
    public void doneFailed(String errorResult) {
        callBack.requestFailed(errorResult);
    }

    @Override
    public void networkError() {
        // Network errors reach the callback as an empty string.
        callBack.requestFailed("");
    }
}
