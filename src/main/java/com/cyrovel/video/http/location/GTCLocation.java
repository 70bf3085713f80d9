/*
 * Handles the reply to the request set up under "local". A parsable reply has its "code" saved as
 * key.location. Every outcome, failure and network error included, ends in locationDone with a
 * success flag. That method is empty here, so subclasses such as ILocation decide what happens
 * next.
 */
package com.cyrovel.video.http.location;

import com.cyrovel.video.http.AbsModule;
import com.cyrovel.video.utils.SPUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GTCLocation extends AbsModule {

    public GTCLocation() {
        super.init("local");
    }

    @Override
    public void doneSuccess(String result) {
        boolean isSuccess;
        try {
            // A reply that is not JSON, or that lacks "code", throws JSONException and counts as a
            // failure; nothing is stored then.
            SPUtil.putString("key.location", new JSONObject(result).getString("code"));
            isSuccess = true;
        } catch (JSONException e) {
            isSuccess = false;
        }
        locationDone(isSuccess);
    }

    @Override
    public void doneFailed(String errorResult) {
        locationDone(false);
    }

    @Override
    public void networkError() {
        locationDone(false);
    }

    protected void locationDone(boolean isSuccess) {
    }
}
