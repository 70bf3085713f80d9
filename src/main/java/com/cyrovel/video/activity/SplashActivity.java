/*
 * Launch screen that shows the app version, posts Utils.writeGeoIp to the application handler and
 * then acts on the inherited requestResult callback. For code 0 it chooses the next screen after a
 * 500 ms delay. If key.logout is true or missing, the next screen is QuitLoginActivity. Otherwise
 * it is HomeActivity, except that a missing IMEI with no stored key.usertype leads to
 * RegisterActivity. Before HomeActivity, intoHomeActivity starts ListenerService and
 * LostProcessService if they are not running. Code 2 and every other code show a one-button error
 * dialog that closes the screen.
 */
package com.cyrovel.video.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.cyrovel.video.GTCApplication;
import com.cyrovel.video.GTCLang;
import com.cyrovel.video.R;
import com.cyrovel.video.activity.parent.AbsSplashActivity;
import com.cyrovel.video.cscenter.utils.Utils;
import com.cyrovel.video.service.ListenerService;
import com.cyrovel.video.service.LostProcessService;
import com.cyrovel.video.utils.SPUtil;
import com.cyrovel.video.utils.Util;

public class SplashActivity extends AbsSplashActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ((TextView) findViewById(R.id.tv_code)).setText("v" + Util.getPackageInfo().versionName);
        GTCApplication.applicationHandler.post(Utils::writeGeoIp);

    }

    /**
     * Only fills the intent and starts services; the caller's delayed runnable actually starts the
     * activity.
     */
    private void intoHomeActivity(Intent intent) {
        if (!Util.isServiceWorked("com.cyrovel.video.service.ListenerService")) {
            Intent listener = new Intent();
            listener.setClass(this, ListenerService.class);
            listener.setPackage(getPackageName());
            // From Android O the foreground variant is used, which requires the started service to
            // call startForeground shortly after it starts.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(listener);
            } else {
                startService(listener);
            }
        }

        //开启丢失进程的服务
        if (!Util.isServiceWorked("com.cyrovel.video.service.LostProcessService")) {
            Intent lostIntent = new Intent();
            lostIntent.setClass(this, LostProcessService.class);
            lostIntent.setPackage(getPackageName());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(lostIntent);
            } else {
                startService(lostIntent);
            }
        }
        // shouldload is true on this path, while RegisterActivity passes false.
        intent.putExtra("shouldload", true);
        intent.setClass(this, HomeActivity.class);
    }

    @Override
    protected void requestResult(int code) {
        if (code == 0) {
            // Defaulting to true means a key.logout that was never written is treated as a logout
            // not yet reported.
            boolean isLogout = SPUtil.getBoolean("key.logout", true);//判断是否需要上报登出
            if (isLogout) {  //未上报登出 跳转到登出页面上报登出信息
                Intent intent = new Intent();
                intent.setClass(SplashActivity.this, QuitLoginActivity.class);
                // The 500 ms delay holds the splash screen before the next activity starts and
                // this one finishes.
                handler.postDelayed(() -> {
                    startActivity(intent);
                    finish();
                }, 500);
            } else {//已上报登出数据  跳转到注册页面或者是首页面
                String imei = Util.getIMEI();
                Intent intent = new Intent();
                // A non-empty IMEI goes home; an empty IMEI goes home only if key.usertype is
                // stored above -1 (for example 0), and otherwise goes to registration.
                if (TextUtils.isEmpty(imei)) { //拿不到设备号时根据用户是否存在决定跳转
                    if (SPUtil.getInt("key.usertype", -1) > -1) {//判断用户是否存在
                        intoHomeActivity(intent);
                    } else {//用户不存在则跳转到注册页面
                        intent.setClass(SplashActivity.this, RegisterActivity.class);
                    }
                } else {
                    intoHomeActivity(intent);
                }
                handler.postDelayed(() -> {
                    startActivity(intent);
                    finish();
                }, 500);
            }
        } else if (code == 2) {
            errAlertView.setTitle(GTCLang.getString("lan_b2"));
            errAlertView.setMessage(GTCLang.getString("lan_a7"));
            // A null listener and empty text for cancel leave OK as the dialog's only action.
            errAlertView.setBtn_cancel(null, "");
            errAlertView.setBtn_ok(v -> {
                errAlertView.dismiss();
                finish();
            }, GTCLang.getString("lan_b6"));
            errAlertView.show();
        } else {
            // Every code other than 0 or 2 shows the geturl_error message; code 2 uses lan_a7.
            errAlertView.setTitle(GTCLang.getString("lan_b2"));
            errAlertView.setMessage(GTCLang.getString("geturl_error"));
            errAlertView.setBtn_cancel(null, "");
            errAlertView.setBtn_ok(v -> {
                errAlertView.dismiss();
                finish();
            }, GTCLang.getString("lan_b6"));
            errAlertView.show();
        }
    }

}
