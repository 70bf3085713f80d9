/*
 * Fetches account details from "getuserinfo" and caches them through SPUtil: "daoqi" is passed
 * through GTCKey.encryptParams before storing, the others are stored as read, and is_vip becomes
 * true only when it equals 1. The optional callback gets RESULT_SUCCESS after all fields are
 * saved, or RESULT_FAILED on a parse error, a failed reply or a network error.
 */
package com.cyrovel.video.http.userinfo;

import com.cyrovel.video.GTCKey;
import com.cyrovel.video.http.AbsModule;
import com.cyrovel.video.utils.SPUtil;

import org.json.JSONObject;

public class IUser extends AbsModule {

    String TAG = "IUser";
    private UserCallBack callBack;

    public IUser(UserCallBack callBack) {
        this.callBack = callBack;
        super.init("getuserinfo");
    }

    @Override
    public void doneSuccess(String content) {
        try {
            // Fields are saved one at a time, so a missing key partway through leaves the earlier
            // ones updated before failure is reported.
            JSONObject jobj = new JSONObject(content);
            SPUtil.putString("key.expire", GTCKey.encryptParams(jobj.getString("daoqi")));
            SPUtil.putInt("key.usertype", jobj.getInt("usertype"));
            SPUtil.putString("key.receive", jobj.getString("receive"));
            SPUtil.putInt("key.isbind", jobj.getInt("isbind"));
            SPUtil.putBoolean("key.isvip", jobj.getInt("is_vip") == 1);

            if (callBack != null) {
                callBack.fetchResult(UserResult.RESULT_SUCCESS);
            }
        } catch (Exception e) {
            if (callBack != null) {
                callBack.fetchResult(UserResult.RESULT_FAILED);
            }
        }
    }

    @Override
    public void doneFailed(String content) {
        if (callBack != null) {
            callBack.fetchResult(UserResult.RESULT_FAILED);
        }
    }

    @Override
    public void networkError() {
        if (callBack != null) {
            callBack.fetchResult(UserResult.RESULT_FAILED);
        }
    }
}
