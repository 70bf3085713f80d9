/*
 * Holds static application-wide handles: the context and executor set by init, the application set
 * by setApp, and a default SharedPreferences created lazily. init must run before getContext,
 * getSettings or getExecutor return anything usable; GTCApplication.onCreate calls it early.
 */
package com.cyrovel.video;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.cyrovel.video.utils.SPUtil;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class GTCInit {
    private static GTCApplication app;
    private static Context context;

    private static ThreadPoolExecutor executor;
    private static SharedPreferences settings;

    public final static  String DEFAULT_HOST = "http://api.videoservice.example";
    public static String APP_PINPAI = "top";
    public static String APP_QUDAO = "guanwang";
    public static String APP_ZIBANBEN = "top-android";
    public static String DEFAULT_URL = DEFAULT_HOST+"/geturl.php|api.videoservice.example";

    /**
     * Evaluated once when the class loads, so SPUtil must already have a context at that point. A
     * later change to the preference is not seen unless this field is assigned again.
     */
    public static volatile boolean useDefault = SPUtil.getBoolean("key.usedefault",false);

    public static void init(Context context) {
        GTCInit.context = context;
        // A cached pool creates threads on demand and reuses idle ones. The cast holds because
        // newCachedThreadPool returns a ThreadPoolExecutor.
        executor = (ThreadPoolExecutor) Executors.newCachedThreadPool();
    }
    public static Context getContext() {
        return GTCInit.context;
    }
    public static GTCApplication getApp(){
        return app;
    }
    public static void setApp(GTCApplication app){
        GTCInit.app=app;
    }
    public static SharedPreferences getSettings(){
        // Created on the first call from the stored context and reused afterwards.
        if(settings == null){
            settings =PreferenceManager.getDefaultSharedPreferences(getContext());
        }
        return settings;
    }
    public static ThreadPoolExecutor getExecutor(){
        return executor;
    }

}
