/*
 * Base for the chat request classes: post looks up an endpoint model by type name, builds a JSON
 * body from the shared base JSON plus key/value params, and hands it to AsyncHttp. The shared
 * listener turns each reply into one of the three CallBackInterface outcomes, and subclasses
 * implement those outcomes and call post.
 */
package com.cyrovel.video.cscenter.https;

import com.cyrovel.video.GTCLang;
import com.cyrovel.video.model.URLParams;
import com.cyrovel.video.model.URLModel;
import com.cyrovel.video.cscenter.https.utils.AsyncHttp;
import com.cyrovel.video.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbsHttps implements CallBackInterface {

    private URLModel model;

    private AsyncHttp.AsyncHttpInterface asyncHttpInterface = new AsyncHttp.AsyncHttpInterface() {

        @Override
        public void requestSuccess(String result) {
            try {
                JSONObject resultJson = new JSONObject(result);
                int status = resultJson.getInt("status");
                // Success hands on the whole raw reply string, so subclasses parse it again. E.g.
                // {"status":500,"msg":"x"} ends in doneFailed("x").
                if (status == 200) {
                    doneSuccess(result);
                } else {
                    if (resultJson.has("msg")) {
                        try {
                            doneFailed(resultJson.getString("msg"));
                        } catch (JSONException e) {
                            doneFailed("");
                        }
                    } else {
                        doneFailed("");
                    }
                }
            } catch (JSONException e) {
                // A reply that isn't JSON, or lacks an integer status, becomes a failure with
                // empty text.
                doneFailed("");
            }
        }

        @Override
        public void requestError(String result) {
            doneFailed(result);
        }

        @Override
        public void netError() {
            networkError();
        }
    };

    protected void post(String type, URLParams... params) {
        URLModel model = Util.getModel(type);
        // An unknown type fails at once, before any request is made.
        if (model == null) {
            doneFailed(GTCLang.getString("url_empty"));
            return;
        }
        try {
            JSONObject obj = Util.baseJson();
            // Null params still posts the base JSON alone.
            if (params != null) {
                for (URLParams param : params) {
                    obj.put(param.getKey(), param.getValue());
                }
            }
            AsyncHttp http = new AsyncHttp(model, asyncHttpInterface);
            http.setParams(obj.toString());
            http.exec();
        } catch (Exception e) {
            e.printStackTrace();
            doneFailed(GTCLang.getString("lan_b18"));
        }
    }
}
