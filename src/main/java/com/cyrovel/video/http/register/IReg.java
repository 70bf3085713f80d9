/*
 * Sends a registration request with account and password. On a parsable reply it stores the
 * account through ILogin.saveUser, exactly as a login would, so a newly registered user ends up
 * signed in locally.
 */
package com.cyrovel.video.http.register;

import com.cyrovel.video.http.AbsModule;
import com.cyrovel.video.http.login.ILogin;
import com.cyrovel.video.model.URLParams;

import org.json.JSONException;
import org.json.JSONObject;

public class IReg extends AbsModule {

    private RegisterCallBack callBack;
    private String password;

    public IReg(String account, String password, RegisterCallBack callBack) {
        this.callBack = callBack;
        this.password = password;
        super.init("reg", new URLParams().setKey("username").setValue(account),
                new URLParams().setKey("password").setValue(password));
    }

    @Override
    public void doneSuccess(String result) {
        // A reply missing any user field reports false with an empty message, though fields
        // written before the missing one stay saved.
        try {
            ILogin.saveUser(new JSONObject(result), password);
            callBack.registerResult(true, "");
        } catch (JSONException e) {
            callBack.registerResult(false, "");
        }
    }

    @Override
    public void doneFailed(String errorResult) {
        // Only this path passes the server's error text on; every other outcome sends an empty
        // string.
        callBack.registerResult(false, errorResult);
    }

    @Override
    public void networkError() {
        callBack.registerResult(false, "");
    }

    public interface RegisterCallBack {
        void registerResult(boolean isSuccess, String msg);
    }
}
