/*
 * Sets up process-wide state when the app process starts. onCreate publishes the application
 * context and a main-looper Handler in static fields, then initializes preferences, GTCInit, the
 * language data and the chat database helpers before starting Mobile Ads. The order matters
 * because GTCLang.init reads the context that GTCInit.init has just stored. On API 28 and above, a
 * process whose name is not the package name gets its own WebView data directory suffix. An
 * AppOpenManager is created only when the stored splash flag equals "1".
 */
package com.cyrovel.video;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.webkit.WebView;

import androidx.multidex.MultiDexApplication;

import com.cyrovel.video.cscenter.ChatInit;
import com.cyrovel.video.cscenter.db.DbCore;
import com.cyrovel.video.utils.ILog;
import com.cyrovel.video.utils.SPUtil;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.List;

public class GTCApplication extends MultiDexApplication {
    /**
     * Set once in onCreate and read from other threads; volatile so those threads see the assigned
     * reference.
     */
    public static volatile Context applicationContext;
    public static volatile Handler applicationHandler;
    public static boolean IS_FIRST = true;
    public static boolean IS_LOGIN = false;
    public static boolean IS_DOWNLOADING = false;
    public int profileId = 1;
    /**
     * Held statically so the manager stays reachable for the life of the process; it stays null
     * when the splash flag is off.
     */
    private static AppOpenManager appOpenManager;

    @Override
    public void onCreate() {
        super.onCreate();
        applicationContext = getApplicationContext();
        applicationHandler = new Handler(applicationContext.getMainLooper());
        // Must run before GTCInit.init, because loading GTCInit evaluates useDefault through
        // SPUtil.getBoolean.
        SPUtil.initContext(this);
        GTCInit.init(this);
        ILog.isDebug = true;
        GTCInit.setApp(this);
        // Depends on the context that GTCInit.init stored two lines above.
        GTCLang.getInstance().init();
        appConfig();
        if (Build.VERSION.SDK_INT >= 28) {
            String processName = getProcessName(this);
            // Secondary processes need their own WebView data directory
            if (!"com.cyrovel.video".equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }

        // The completion callback is empty, so nothing here waits for or reacts to ad SDK
        // initialization.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // With nothing stored, adv_splash is "", so the check below fails and no AppOpenManager is
        // built.
        String adv_splash = SPUtil.getString("key.adv_splash", "");
        String adv_splash_param = SPUtil.getString("key.adv_splash_param");
        if (adv_splash.equals("1")) {
            appOpenManager = new AppOpenManager(this, adv_splash_param);
        }
    }

    public void appConfig() {
        ChatInit.init(this);
        DbCore.init(this);
    }

    /**
     * Finds the current process's name by matching Process.myPid() against the running app
     * processes. Returns null for a null context or when no entry matches.
     */
    public String getProcessName(Context context) {
        if (context == null) return null;
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfoList = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo processInfo : processInfoList) {
            int pid = android.os.Process.myPid();
            if (processInfo.pid == pid) {
                return processInfo.processName;
            }
        }
        return null;
    }
}
