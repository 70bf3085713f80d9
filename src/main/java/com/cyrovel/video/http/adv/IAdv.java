/*
 * Fetches the advertisement list from the "adv" endpoint, stores each slot's image and parameter
 * through SPUtil, then passes the outcome to an optional AdvCallBack. AbsModule drives the
 * request, and doneSuccess, doneFailed and networkError are its result hooks; each hook checks the
 * callback for null before calling it.
 */
package com.cyrovel.video.http.adv;

import android.util.Log;

import com.cyrovel.video.GTCLang;
import com.cyrovel.video.http.AbsModule;
import com.cyrovel.video.utils.SPUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IAdv extends AbsModule {

    /**
     * May be null or swapped later through setCallBack; the hooks simply skip reporting while it
     * is null.
     */
    private AdvCallBack callBack;

    public IAdv(AdvCallBack callBack) {
        this.callBack = callBack;
        super.init("adv");
    }

    public void setCallBack(AdvCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void doneSuccess(String result) {
        Log.e("11111111","11"+result);
        try {
            // Expects {"list":[{sign,show,param},...]}; a missing field throws and ends the loop
            // early, while entries already stored stay stored.
            JSONObject object=new JSONObject(result);
            JSONArray array=object.getJSONArray("list");
            for (int i = 0; i <array.length() ; i++) {
                JSONObject obj=array.getJSONObject(i);
                String sign=obj.getString("sign");
                String img=obj.getString("show");
                String param=obj.getString("param");
                // Each known sign maps to a fixed pair of keys, one for the "show" image and one
                // for "param". For example, sign "index_open" lands in key.adv_splash and
                // key.adv_splash_param. Unknown signs are skipped, and a repeated sign overwrites
                // the earlier entry.
                if(sign.equals("login_bottom")){
                    SPUtil.putString("key.advloginbottom",img);
                    SPUtil.putString("key.adv_login_bottom_param",param);
                }else if(sign.equals("reg_bottom")){
                    SPUtil.putString("key.advregbottom",img);
                    SPUtil.putString("key.adv_reg_bottom_param",param);
                }else if(sign.equals("index_bottom")){
                    SPUtil.putString("key.advindexbottom",img);
                    SPUtil.putString("key.adv_index_bottom_param",param);
                }else if(sign.equals("index_free")){
                    SPUtil.putString("key.advindexfree",img);
                    SPUtil.putString("key.adv_index_free_param",param);
                }else if(sign.equals("index_conn")){
                    SPUtil.putString("key.advindexconn",img);
                    SPUtil.putString("key.adv_index_conn_param",param);
                }else if(sign.equals("buy_bottom")){
                    SPUtil.putString("key.advbuybottom",img);
                    SPUtil.putString("key.adv_buy_bottom_param",param);
                }else if(sign.equals("index_open")){
                    SPUtil.putString("key.adv_splash",img);
                    SPUtil.putString("key.adv_splash_param",param);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached even after a parse failure, so callers get requestSuccess with the raw text
        // either way.
        if (callBack != null)
            callBack.requestSuccess(result);
    }

    @Override
    public void doneFailed(String errorResult) {
        if (callBack != null)
            callBack.requestFailed(errorResult);
    }

    @Override
    public void networkError() {
        // Network errors go through requestFailed with the localized "lan_a7" string instead of a
        // server message.
        if (callBack != null)
            callBack.requestFailed(GTCLang.getString("lan_a7"));
    }

    public interface AdvCallBack {
        void requestSuccess(String result);

        void requestFailed(String error);
    }
}
