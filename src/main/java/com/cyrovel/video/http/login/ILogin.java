/*
 * Sends a login request, with or without account and password, and maps the reply to LoginCallBack
 * codes. Code 0 means success. Code 1 covers a failed, unparsable or unreachable request. Code 2
 * comes with the reply body when the status is not 200. saveUser is shared with registration and
 * writes the returned account fields to preferences.
 */
package com.cyrovel.video.http.login;

import com.cyrovel.video.http.AbsModule;
import com.cyrovel.video.model.URLParams;
import com.cyrovel.video.utils.SPUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ILogin extends AbsModule {

    private LoginCallBack callBack;
    private String password;

    /**
     * Leaves password null, so a successful login through this constructor never touches the
     * stored key.password.
     */
    public ILogin(LoginCallBack callBack) {
        this.callBack = callBack;
        super.init("login");
    }

    public ILogin(String account, String password, LoginCallBack callBack) {
        this.callBack = callBack;
        this.password = password;
        super.init("login", new URLParams().setKey("username").setValue(account),
                new URLParams().setKey("password").setValue(password));
    }

    /**
     * Fields are written one at a time, so a reply lacking a later field such as uuid still leaves
     * userid and session saved before JSONException propagates. While key.isRemember is unset its
     * default of true keeps the password; when it is false an empty string replaces any stored
     * one.
     */
    public static void saveUser(JSONObject obj, String password) throws JSONException {
        SPUtil.putString("key.userid", obj.getString("userid"));
        SPUtil.putString("key.session", obj.getString("sessionid"));
        SPUtil.putString("key.uuid", obj.getString("uuid"));
        SPUtil.putInt("key.usertype", obj.getInt("usertype"));
        SPUtil.putString("key.username", obj.getString("username"));
        if (password != null) {
            SPUtil.putString("key.password", SPUtil.getBoolean("key.isRemember", true) ? password : "");
        }
    }

    @Override
    public void doneSuccess(int status, String result) {
        // Only status 200 goes on to the base handling; any other status reports code 2 with the
        // raw reply.
        if (status == 200) {
            super.doneSuccess(status, result);
        } else {
            callBack.loginResult(2, result);
        }
    }

    @Override
    public void doneSuccess(String result) {
        // Every path here calls callBack, so a non-null callback is expected.
        try {
            saveUser(new JSONObject(result), password);
            callBack.loginResult(0);
        } catch (JSONException e) {
            callBack.loginResult(1);
        }
    }

    @Override
    public void doneFailed(String errorResult) {
        callBack.loginResult(1);
    }

    @Override
    public void networkError() {
        callBack.loginResult(1);
    }
}
