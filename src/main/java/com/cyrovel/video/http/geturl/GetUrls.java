/*
 * Refreshes the server URL list from "geturl", sending the stored md5 so an unchanged list need
 * not be resent. New content and md5 are stored when the reply's "up" is 1. Every outcome ends in
 * checkResult, which tells UrlsCallBack whether any URL list is stored.
 */
package com.cyrovel.video.http.geturl;

import android.text.TextUtils;

import com.cyrovel.video.http.AbsModule;
import com.cyrovel.video.http.location.ILocation;
import com.cyrovel.video.model.URLParams;
import com.cyrovel.video.utils.SPUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUrls extends AbsModule {

    private UrlsCallBack callBack;

    public GetUrls(UrlsCallBack callBack) {
        this.callBack = callBack;
        URLParams params = new URLParams();
        String md5 = SPUtil.getString("key.urls_md5");
        params.setKey("md5");
        params.setValue(md5);
        super.init("geturl", params);
    }

    public void setCallBack(UrlsCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void doneSuccess(String result) {
        try {
            JSONObject obj = new JSONObject(result);
            if (obj.getInt("up") == 1) {
                SPUtil.putString("key.allurl", obj.getString("content"));
                SPUtil.putString("key.urls_md5", obj.getString("md5"));
            }
            // After a parsed reply, reporting waits until the ILocation request calls back; parse
            // errors report at once.
            new ILocation(s -> checkResult());
        } catch (JSONException e) {
            e.printStackTrace();
            checkResult();
        }
    }

    @Override
    public void doneFailed(String errorResult) {
        checkResult();
    }

    @Override
    public void networkError() {
        checkResult();
    }

    private void checkResult() {
        //判断是否默认节点和服务器端节点有值
        if (!TextUtils.isEmpty(SPUtil.getString("key.allurl"))) {
            callBack.doneResult(true);
        } else {
            callBack.doneResult(false);
        }
    }

    public interface UrlsCallBack {
        void doneResult(boolean isSuccess);
    }
}
