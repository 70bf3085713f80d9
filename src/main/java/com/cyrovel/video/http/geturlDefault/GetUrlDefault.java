/*
 * Fetches the URL list and, when the reply has up equal to 1, stores its content and md5 under
 * key.allurl and key.urls_md5. After a parsed reply it runs ILocation and then reports whether a
 * URL list is stored; request and network failures call doneFailResult.
 */
package com.cyrovel.video.http.geturlDefault;

import android.text.TextUtils;

import com.cyrovel.video.http.AbsModule;
import com.cyrovel.video.http.location.ILocation;
import com.cyrovel.video.utils.SPUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUrlDefault extends AbsModule {

    private UrlsCallBack callBack;

    public GetUrlDefault(UrlsCallBack callBack) {
        this.callBack = callBack;
        super.init("geturlDefaultl");
    }

    public void setCallBack(UrlsCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void doneSuccess(String result) {

        try {
            JSONObject obj = new JSONObject(result);
            // With up other than 1 the stored list stays unchanged; if md5 is missing, content is
            // already stored when the JSONException is thrown.
            if (obj.getInt("up") == 1) {
                SPUtil.putString("key.allurl", obj.getString("content"));

                SPUtil.putString("key.urls_md5", obj.getString("md5"));
            }
            new ILocation(new ILocation.LocationCallBack() {

                @Override
                public void locationResult(boolean isSuccess) {
                        // isSuccess is ignored; the stored-list check runs whatever the location
                        // result.
                        checkResult();

                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
            // A malformed reply skips ILocation but still checks storage, so a list saved earlier
            // can still give doneResult(true).
            checkResult();


        }
    }

    @Override
    public void doneFailed(String errorResult) {
        callBack.doneFailResult();
    }

    @Override
    public void networkError() {
        callBack.doneFailResult();
    }

    /**
     * Reads storage, not the reply, so the result is true whenever key.allurl holds any non-empty
     * value.
     */
    private void checkResult() {
        //判断是否默认节点和服务器端节点有值
        if (!TextUtils.isEmpty(SPUtil.getString("key.allurl"))) {
            callBack.doneResult(true);
        } else {
            callBack.doneResult(false);
        }
    }

    public interface UrlsCallBack {
        void doneFailResult();

        void doneResult(boolean isSuccess);
    }
}
