/*
 * Base for registration screens. reg validates the email, password and confirmation, then
 * schedules IReg. On success it schedules the line request and IUser, and the user callback marks
 * the app as logged in before telling the subclass through registerResult. A failure at either
 * step closes the loading view and reports false. loginClick leaves this screen for
 * QuitLoginActivity.
 */
package com.cyrovel.video.activity.parent;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.cyrovel.video.GTCApplication;
import com.cyrovel.video.GTCLang;
import com.cyrovel.video.R;
import com.cyrovel.video.activity.QuitLoginActivity;
import com.cyrovel.video.http.factory.ScheduleFactory;
import com.cyrovel.video.http.register.IReg;
import com.cyrovel.video.http.userinfo.IUser;
import com.cyrovel.video.http.userinfo.UserCallBack;
import com.cyrovel.video.http.xianlu.ILine;
import com.cyrovel.video.impl.ForbidMoreClickListener;
import com.cyrovel.video.utils.SPUtil;
import com.cyrovel.video.utils.T;
import com.cyrovel.video.utils.Util;
import com.cyrovel.video.widget.AlertView;
import com.cyrovel.video.widget.Loading;
import com.cyrovel.video.widget.statusbar.StatusBarCompat;

public abstract  class AbsRegisterActivity extends BaseActivity {

    String TAG = "AbsRegisterActivity";

    protected String account;
    /**密码*/
    protected String password;
    /**确认密码*/
    protected String confirmPassword;

    protected AlertView alertDialog;

    private Loading mLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.txt_white), true);

        alertDialog = new AlertView(this);
        alertDialog.setCancelable(false);

        mLoading = new Loading(this);
        mLoading.setCancelable(false);
    }

    /**注册结果回调*/
    protected abstract void registerResult(boolean registered, String msg);

    /**注册请求*/
    protected void reg(String email, String pwd, String pwdcf) {
        // The arguments are only validated. IReg is built from the account and password fields
        // instead.
        if (checkInput(email, pwd, pwdcf)) {
            mLoading.setMessage(GTCLang.getString("reg"));
            mLoading.show();
            ScheduleFactory.createSchedule(new IReg(account, password, registerCallBack));
        }
    }

    /**输入检测*/
    private boolean checkInput(String email, String pwd, String pwdcf) {
        // Checks run in order and stop at the first failure with one toast: empty email, email
        // format per Util.checkEmail, empty password, empty confirmation, then mismatch. For
        // example, a valid email with pwd "a" and pwdcf "b" reaches the last check.
        if (TextUtils.isEmpty(email)) {
            T.showLong(this, GTCLang.getString("lan_a75"));
            return false;
        }
        if (!Util.checkEmail(email)) {
            T.showLong(this, GTCLang.getString("lan_a58"));
            return false;
        }
        if (TextUtils.isEmpty(pwd)) {
            T.showLong(this, GTCLang.getString("lan_b16"));
            return false;
        }
        if (TextUtils.isEmpty(pwdcf)) {
            T.showLong(this, GTCLang.getString("lan_a66"));
            return false;
        }
        // Both values are known to be non-empty here, and the comparison is exact and
        // case-sensitive.
        if (!pwdcf.equals(pwd)) {
            T.showLong(this, GTCLang.getString("lan_a67"));
            return false;
        }
        return true;
    }

    /**注册回调*/
    private IReg.RegisterCallBack registerCallBack = new IReg.RegisterCallBack() {
        @Override
        public void registerResult(boolean isSuccess, String msg) {
            // Moved onto the UI thread because it touches the loading view and the subclass hook.
            AbsRegisterActivity.this.runOnUiThread(() -> {
                if (isSuccess) {
                    /*注册成功，登录，请求信息*/
                    lineRequest(1);
                    ScheduleFactory.createSchedule(new IUser(userCallBack));
                } else {
                    mLoading.dismiss();
                    AbsRegisterActivity.this.registerResult(false, msg);
                }
            });
        }
    };

    /**登录执行用户信息*/
    private UserCallBack userCallBack = new UserCallBack() {
        @Override
        public void fetchResult(int errCode) {
            switch (errCode) {
                case 0: {
                    mLoading.dismiss();
                    // The logged-in flag is set before the subclass hook runs, so the subclass
                    // already sees it. A failure reports an empty message.
                    GTCApplication.IS_LOGIN = true;
                    registerResult(true, "");
                    break;
                }
                case 1: {
                    mLoading.dismiss();
                    registerResult(false, "");
                }
            }
        }
    };

    /***登录地址请求*/
    protected void lineRequest(int errType) {
        // Same stored-user-id rule as in AbsConfigActivity, but no loading view is shown.
        if (!TextUtils.isEmpty(SPUtil.getString("key.userid"))){
            ScheduleFactory.createSchedule(new ILine(errType, lineCallBack));
        }
    }

    /**
     * Empty hook, left for subclasses to fill.
     */
    protected void changeLanguageEvent() {

    }

    private ILine.LineCallBack lineCallBack = new ILine.LineCallBack() {
        @Override
        public void pullResult(boolean isLatest) {

        }

        @Override
        public void requestErr(int errType) {
            // Retries once with type 3 when the first attempt (type 1) fails. Failures of any
            // other type stop here.
            if (errType == 1){
                //重新请求
                lineRequest(3);
            }
        }
    };

    /**
     * 重新登录点击事件监听
     */
    protected ForbidMoreClickListener loginClick = new ForbidMoreClickListener() {
        @Override
        protected void forbidMoreClick(View view) {
            Intent intent = new Intent();
            intent.setClass(AbsRegisterActivity.this, QuitLoginActivity.class);
            startActivity(intent);
            // Finishing here means the back button does not return to the registration form.
            finish();
        }
    };
}
