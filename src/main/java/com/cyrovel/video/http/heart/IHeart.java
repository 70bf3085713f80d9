/*
 * Sends a "ping" heartbeat with the stored session id and reacts when the server orders the
 * session closed. Only doneSuccess acts; failed and network-error replies are ignored, and so are
 * JSON errors.
 */
package com.cyrovel.video.http.heart;

import android.content.Intent;

import com.cyrovel.video.GTCInit;
import com.cyrovel.video.http.AbsModule;
import com.cyrovel.video.model.URLParams;
import com.cyrovel.video.utils.SPUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class IHeart extends AbsModule {

    public IHeart() {
        String sessionid = SPUtil.getString("key.session");
        URLParams sessionParam = new URLParams();
        sessionParam.setKey("sessionid");
        sessionParam.setValue(sessionid);
        URLParams[] params = {sessionParam};
        super.init("ping", params);
    }

    @Override
    public void doneSuccess(String result) {
        try {
            JSONObject object = new JSONObject(result);

            // "close" is required; without it getInt throws and nothing is broadcast.
            int close = object.getInt("close");
            boolean vpnState = SPUtil.getBoolean("key.vpnstate", false);

            // A close value of 1 first sends a disconnect broadcast, only when the stored VPN flag
            // is true, and then an offline broadcast carrying the server's "msg".
            if (close == 1) {

                if (vpnState) {
                    Intent intent = new Intent();
                    intent.setAction("com.cyrovel.video.action.disconnect");
                    GTCInit.getContext().sendBroadcast(intent);
                }
                Intent intent = new Intent();
                // A missing "msg" throws here, after any disconnect broadcast but before the
                // offline one, and the exception is swallowed below.
                intent.putExtra("msg", object.getString("msg"));
                intent.setAction("com.cyrovel.video.action.offline");
                GTCInit.getContext().sendBroadcast(intent);

            }

            object.has("url");
        } catch (JSONException ignored) {
        }
    }

    private void jiexi(String urls) {
        try {
            StringBuffer buffer = new StringBuffer();
            String[] s = urls.split(",");
            for (String url : s) {
                buffer.append(url + "/geturl.php|www.163.com");
                buffer.append(",");
            }
            buffer.deleteCharAt(buffer.toString().lastIndexOf(","));
            GTCInit.DEFAULT_URL = buffer.toString();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void doneFailed(String errorResult) {

    }

    @Override
    public void networkError() {

    }
}
