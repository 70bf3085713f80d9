/*
 * Base for login screens, adding two ways to sign in to the config base. Account login (ulogin)
 * first passes the subclass's checkInput. Device login (login) first requires the phone-state
 * permission. If no URL bundle is cached yet, either path fetches it first with GetUrls, records
 * the pressed button in clickType and clears isAutoLoad, so the URL callback calls the same login
 * method again. A successful login schedules IUser, and the user callback reports to the subclass
 * through loginResult. The inherited language, line and route requests are overridden with empty
 * bodies.
 */
package com.cyrovel.video.activity.parent;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.cyrovel.video.GTCLang;
import com.cyrovel.video.R;
import com.cyrovel.video.http.factory.ScheduleFactory;
import com.cyrovel.video.http.geturl.GetUrls;
import com.cyrovel.video.http.login.ILogin;
import com.cyrovel.video.http.login.LoginCallBack;
import com.cyrovel.video.http.userinfo.IUser;
import com.cyrovel.video.http.userinfo.UserCallBack;
import com.cyrovel.video.impl.ForbidMoreClickListener;
import com.cyrovel.video.utils.SPUtil;
import com.cyrovel.video.utils.T;
import com.cyrovel.video.widget.AlertView;
import com.cyrovel.video.widget.Loading;
import com.cyrovel.video.widget.statusbar.StatusBarCompat;
import com.yanzhenjie.permission.AndPermission;

public abstract class AbsLoginActivity extends AbsConfigActivity {

    protected final String TAG = "AbsLoginActivity";

    protected String account;
    protected String password;
    protected AlertView alertDialog;
    /**
     * Declared again here, so code in this class uses this instance, while AbsConfigActivity's
     * code, such as its download receiver, uses the one created there.
     */
    protected Loading mLoading;

    /**
     * Device login checks this list and requests it.
     */
    private final String[] MUST_PERMISSIONS = {"android.permission.READ_PHONE_STATE"};
    /**
     * 点击登录按钮类型 0:悠登录 1:设备码登录
     */
    protected int clickType = 0;


    /**
     * Language-keyed messages, resolved through GTCLang.getValWithLanguage when they are shown.
     */
    private final String loadtips = "{\"CN\":\"加载配置信息\",\"US\":\"Load configuration\"}";
    private final String tipserror = "{\"CN\":\"配置信息加载失败\",\"US\":\"Load configuration failed\"}";

    /**是否自动加载URL*/
    private boolean isAutoLoad = true;

    /**是否在启动时加载配置信息*/
    private boolean shouldLoad = true;

    /**
     * 悠登录点击事件
     * 设备码登录点击事件
     */
    protected ForbidMoreClickListener uloginClick = new ForbidMoreClickListener() {
        @Override
        protected void forbidMoreClick(View view) {
            ulogin();
        }
    }, deviceClick = new ForbidMoreClickListener() {
        @Override
        protected void forbidMoreClick(View view) {
            login();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.txt_white), true);

        mLoading = new Loading(this);
        mLoading.setCancelable(false);

        alertDialog = new AlertView(this);
        alertDialog.setTitle(GTCLang.getString("lan_b2"));

        // The extra defaults to true. When it is false, no URL fetch runs at startup and
        // isAutoLoad stays true.
        shouldLoad = getIntent().getBooleanExtra("shouldload", true);
        if (shouldLoad) {
            getAllUrls(GTCLang.getValWithLanguage(loadtips));
        }
    }

    /**
     * The single OK button both closes the alert and reports the failure to the subclass with the
     * same message.
     */
    private void showAlert(String msg){

        alertDialog.setTitle(GTCLang.getString("lan_b2"));
        alertDialog.setMessage(msg);
        alertDialog.setBtn_cancel(null, "");
        alertDialog.setBtn_ok(v -> {
            alertDialog.dismiss();
            loginResult(false, msg);
        }, GTCLang.getString("lan_b6"));
        alertDialog.show();
    }

    /**
     * 加载悠登录
     */
    protected void ulogin() {
        // When checkInput returns false, nothing is requested and nothing is shown by this class.
        if (checkInput()) {
            // isAutoLoad is not set back to true anywhere in this class. Once a login has
            // triggered the fetch, every later doneResult takes the login branch.
            if (TextUtils.isEmpty(SPUtil.getString("key.allurl"))) {
                /*没有获取配置信息时，先获取配置信息，再去登录*/
                clickType = 0;
                isAutoLoad = false;
                getAllUrls(GTCLang.getString("lan_a103"));
            } else {
                mLoading.setMessage(GTCLang.getString("lan_a103"));
                mLoading.show();
                // Sends the account and password fields as they stand at this point.
                ScheduleFactory.createSchedule(new ILogin(account, password, loginCallBack));
            }
        }
    }

    /**
     * 检查权限
     */
    private void checkPermission() {
        // Passes no result callback. The grant result is not handled here, so login checks
        // hasPermission again on the next tap.
        AndPermission.with(this)
                .requestCode(100)
                .permission(MUST_PERMISSIONS)
                .callback(null)
                .rationale((requestCode, rationale) -> rationale.resume())
                .start();
    }

    /**
     * 设备码登录
     */
    protected void login() {
        // Same config-first path as ulogin, but clickType 1 makes the URL callback return here.
        if (TextUtils.isEmpty(SPUtil.getString("key.allurl"))) {
            /*没有获取配置信息时，先获取配置信息，再去登录*/
            clickType = 1;
            isAutoLoad = false;
            getAllUrls(GTCLang.getString("lan_a103"));
        } else {
            // 权限
            if (!AndPermission.hasPermission(this, MUST_PERMISSIONS)) {
                // The loading view may still be up from a URL fetch, so it is closed before the
                // permission dialog appears.
                mLoading.dismiss();
                alertDialog.setTitle(GTCLang.getString("lan_b2"));
                alertDialog.setMessage(GTCLang.getString("lan_login_auth"));
                alertDialog.setBtn_cancel(v -> {
                    alertDialog.dismiss();
                }, GTCLang.getString("lan_b3"));
                alertDialog.setBtn_ok(v -> {
                    alertDialog.dismiss();
                    checkPermission();
                }, GTCLang.getString("lan_open_auth"));
                alertDialog.show();
            } else {
                mLoading.setMessage(GTCLang.getString("lan_a103"));
                mLoading.show();
                // Device login sends no credentials.
                ScheduleFactory.createSchedule(new ILogin(loginCallBack));
            }
        }
    }

    /**
     * Subclass gate for account login.
     */
    protected abstract boolean checkInput();

    /**
     * Subclass hook for the final outcome. msg is empty on success and holds the shown text on
     * failure.
     */
    protected abstract void loginResult(boolean isSuccess, String msg);

    private LoginCallBack loginCallBack = new LoginCallBack() {
        @Override
        public void loginResult(int errCode, String... msgs) {
            // Code 0 means success: it runs lineRequest, which is empty in this class, then
            // schedules IUser. Code 2 shows the first server message, so at least one is expected.
            // Code 1 shows the timeout text. Any other code changes nothing, and the loading view
            // stays up.
            runOnUiThread(() -> {
                switch (errCode) {
                    case 0:
                        //登录成功后，拿用户信息
                        lineRequest(1);
                        ScheduleFactory.createSchedule(new IUser(userCallBack));
                        break;
                    case 2:
                        runOnUiThread(() -> AbsLoginActivity.this.loginResult(false, msgs[0]));
                        break;
                    case 1:
                        runOnUiThread(() -> AbsLoginActivity.this.loginResult(false, GTCLang.getString("request_timeout")));
                        break;
                }
            });
        }
    };

    private UserCallBack userCallBack = new UserCallBack() {
        @Override
        public void fetchResult(int errCode) {
            // On success the subclass decides what to do with the loading view. On failure the
            // loading view closes and showAlert reports false only after OK is tapped.
            switch (errCode) {
                case 0: {
                    if (alertDialog.isShowing()) {
                        alertDialog.dismiss();
                    }
                    runOnUiThread(() -> loginResult(true, ""));
                    Log.e(TAG, "用户信息获取成功");
                    break;
                }
                case 1: {
                    Log.e(TAG, "用户信息获取失败");
                    runOnUiThread(() -> {
                        mLoading.dismiss();
                        showAlert(GTCLang.getString("lan_b5"));
                    });
                }
            }
        }
    };


    /**
     * 请求地址、加密、混淆配置信息
     */
    protected void getAllUrls(String alertMsg) {
        // Every caller sees the loading view with its own message until the URL callback closes it
        // or a login request takes over.
        mLoading.setMessage(alertMsg);
        mLoading.show();
        ScheduleFactory.createSchedule(new GetUrls(callBack));
    }

    private GetUrls.UrlsCallBack callBack = new GetUrls.UrlsCallBack() {
        @Override
        public void doneResult(boolean isSuccess) {
            AbsLoginActivity.this.runOnUiThread(() -> {
                // Example: clickType 1 and a successful fetch call login() again. With the bundle
                // now cached, it goes on to the permission check. A failed fetch in either branch
                // closes the loading view and shows the error toast.
                if (isAutoLoad) {
                    /*初始化加载URL*/
                    mLoading.dismiss();
                    if (!isSuccess) {
                        T.showShort(AbsLoginActivity.this, GTCLang.getValWithLanguage(tipserror));
                    }
                } else {
                    /*登录时加载URL*/
                    if (isSuccess) {
                        if (clickType == 0) {
                            ulogin();
                        } else {
                            login();
                        }
                    } else {
                        mLoading.dismiss();
                        T.showShort(AbsLoginActivity.this, GTCLang.getValWithLanguage(tipserror));
                    }
                }
            });
        }
    };

    /**
     * 退出应用
     */
    private void exitApp() {
        AlertView messageDialog = new AlertView(this);
        messageDialog.setTitle(GTCLang.getString("lan_b2"));
        messageDialog.setMessage(GTCLang.getString("lan_b7"));
        messageDialog.setBtn_cancel(null, "");
        messageDialog.setBtn_ok(v -> {
            messageDialog.dismiss();
            // The logout flag is stored before System.exit ends the process.
            SPUtil.putBoolean("key.logout", true);
            System.exit(0);
            finish();
        }, GTCLang.getString("lan_b6"));
        messageDialog.show();
    }

    /**
     *禁止获取资源包
     */
    protected void languageRequest() {

    }

    /**
     * 禁止调整地址
     */
    @Override
    protected void lineRequest(int errType) {

    }

    /**
     * 禁止获取备用服
     */
    @Override
    protected void routeRequest() {

    }
}
