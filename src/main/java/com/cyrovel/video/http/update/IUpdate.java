/*
 * Asks the "up" endpoint whether a newer build exists, stores the tip text, download URL and
 * update type through SPUtil, then reports once to the callback. Each path, including parse errors
 * and failed or unreachable requests, ends in one update call, with (false, 0) unless up is
 * nonzero. setCallBack must be called before the request completes, because callBack is used
 * without a null check.
 */
package com.cyrovel.video.http.update;

import com.cyrovel.video.http.AbsModule;
import com.cyrovel.video.utils.SPUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class IUpdate extends AbsModule {

    private UpdateCallBack callBack;

    public IUpdate() {
        super.init("up");
    }

    public void setCallBack(UpdateCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void doneSuccess(String content) {
        try {
            JSONObject jobj = new JSONObject(content);
            int up = jobj.getInt("up");
            if (up == 0) {
                SPUtil.putInt("key.updatetype", 0);
                callBack.update(false, 0);
            } else {
                SPUtil.putString("key.updatetips", jobj.getString("content"));
                SPUtil.putString("key.updateurl", jobj.getString("url"));
                // must is passed to the callback unchanged and also stored as key.updatetype; up
                // == 0 resets that key to 0.
                int must = jobj.getInt("must");
                SPUtil.putInt("key.updatetype", must);
                callBack.update(true, must);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            callBack.update(false, 0);
        }
    }

    @Override
    public void doneFailed(String content) {
        callBack.update(false, 0);
    }

    @Override
    public void networkError() {
        callBack.update(false, 0);
    }
}
