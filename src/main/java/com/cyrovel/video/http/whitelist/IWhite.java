/*
 * Handles the response for the "pingurl" module name by reading the "url" of each entry in the
 * "list" array and saving them, comma-joined, under "key.whitelist". A parse error, a failed
 * request or a network error leaves the stored value unchanged.
 */
package com.cyrovel.video.http.whitelist;

import com.cyrovel.video.http.AbsModule;
import com.cyrovel.video.utils.SPUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IWhite extends AbsModule {


    public IWhite(){
        super.init("pingurl");
    }

    @Override
    public void doneSuccess(String response) {
        try {
            JSONArray arr = new JSONObject(response).getJSONArray("list");
            int len = arr.length();
            int index = 0;
            StringBuilder sb = new StringBuilder();
            // index is incremented before the check, so only the last entry gets no trailing
            // comma: urls a, b, c give "a,b,c".
            while (index!= len){

                JSONObject obj = arr.getJSONObject(index);
                index++;
                if (index == len)
                sb.append(obj.getString("url"));
                else sb.append(obj.getString("url") + ",");

            }
            SPUtil.putString("key.whitelist",sb.toString());



        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void doneFailed(String response) {
    }

    @Override
    public void networkError() {

    }
}
