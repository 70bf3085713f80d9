/*
 * Requests the app list from "getAnApps", sending the last stored md5 so the server can say
 * whether its list changed, and keeps the new md5 when it did. Every hook reports through
 * AppsCallBack.bindResult: true with the raw response on success, and false on failure.
 */
package com.cyrovel.video.http.anapps;

import com.cyrovel.video.http.AbsModule;
import com.cyrovel.video.model.URLParams;
import com.cyrovel.video.utils.SPUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class IAnapps extends AbsModule {

    private AppsCallBack callBack;

    public IAnapps(AppsCallBack callBack) {
        this.callBack = callBack;
        URLParams params = new URLParams();
        params.setKey("md5");
        String md5 = SPUtil.getString("key.anappsmd5", "");
        params.setValue(md5);
        super.init("getAnApps", params);
    }

    public void setCallBack(AppsCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void doneSuccess(String result) {
        try {
            JSONObject object = new JSONObject(result);
            String md5 = SPUtil.getString("key.anappsmd5", "");
            // An "up" of 1 marks a changed list, and the new md5 is written only when it differs
            // from the stored one. Either branch, and a parse error, still report success.
            if (object.getInt("up") == 1) {
                String newMd5 = object.getString("md5");
                if (!md5.equals(newMd5)) {
                    SPUtil.putString("key.anappsmd5", newMd5);
                }
            } else {
                callBack.bindResult(true, result);
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callBack.bindResult(true, result);
    }

    @Override
    public void doneFailed(String errorResult) {
        callBack.bindResult(false, errorResult);
    }

    @Override
    public void networkError() {
        // Network errors carry an empty message, unlike doneFailed, which passes the server's
        // error text.
        callBack.bindResult(false, "");
    }

    public interface AppsCallBack {
        void bindResult(boolean isSuccess, String result);
    }
}
