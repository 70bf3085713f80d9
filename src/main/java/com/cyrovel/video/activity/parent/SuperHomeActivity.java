/*
 * Runs the home screen's login flow and a timed connect and disconnect progress animation for
 * subclasses. onCreate starts a login unless GTCApplication.IS_LOGIN is set. A login result leads
 * to a user-info fetch that ends in the subclass's infoSuccess, or to a dialog that clears the
 * flag and finishes the activity. connectProgress and disconnectProgress each post a runnable on
 * progressHandler that re-posts itself every 20 to 29 ms, sharing mConnectProgress,
 * mDisconnectProgress and connectProgressRunning. They also read isConnected, which this class
 * does not set. A stalled connect hands over after 20 seconds to the disconnect countdown, which
 * ends in disconnect() restoring the idle views.
 */
package com.cyrovel.video.activity.parent;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrovel.video.GTCApplication;
import com.cyrovel.video.GTCLang;
import com.cyrovel.video.R;
import com.cyrovel.video.http.factory.ScheduleFactory;
import com.cyrovel.video.http.login.ILogin;
import com.cyrovel.video.http.login.LoginCallBack;
import com.cyrovel.video.http.userinfo.IUser;
import com.cyrovel.video.http.userinfo.UserCallBack;
import com.cyrovel.video.utils.ILog;
import com.cyrovel.video.utils.SPUtil;
import com.cyrovel.video.widget.CustomButtonProgress1;
import com.cyrovel.video.widget.CustomButtonProgress2;
import com.cyrovel.video.widget.CustomButtonProgress4;

import java.util.Random;

public abstract class SuperHomeActivity extends AbsConfigActivity {
    protected final String TAG="HomeActivity";
    //----加载进度条----
    protected Handler progressHandler;
    private Random random;
    /**
     * Each tick replaces these with the runnable it just posted, so they refer to the most
     * recently scheduled connect or disconnect tick.
     */
    public Runnable connectRunnable=null,disconnectRunnable=null;
    //连接状态
    protected boolean isConnected = false, isCancelStart = false;
    /**
     * Connect counts up from 0 and disconnect counts down from 100; both are percentages shown on
     * the same progress widgets.
     */
    protected float mConnectProgress = 0, mDisconnectProgress = 100;
    protected int clickState = 0;

    /**
     * Results arrive via runOnUiThread because the dialog and loading views are touched in every
     * branch.
     */
    private LoginCallBack loginCallBack = new LoginCallBack() {
        @Override
        public void loginResult(final int resultCode, final String... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (resultCode) {
                        case 0:
                            //获取用户信息
                            ScheduleFactory.createSchedule(new IUser(userCallBack));
                            break;
                        // Codes 1 and 2 still count as usable when a user id was saved before, so
                        // a failed login falls back to fetching info for the stored user; only a
                        // first-time user sees the failure dialog.
                        case 1:
                            if (SPUtil.getString("key.userid").isEmpty()) {
                                loginFailed(GTCLang.getString("request_timeout"));
                            } else {
                                ScheduleFactory.createSchedule(new IUser(userCallBack));
                            }
                            break;
                        case 2:
                            if (SPUtil.getString("key.userid").isEmpty()) {
                                // For code 2 the first extra argument is shown as the error text,
                                // so this branch expects at least one argument.
                                loginFailed(args[0]);
                            } else {
                                ScheduleFactory.createSchedule(new IUser(userCallBack));
                            }
                            break;
                    }
                }
            });
        }
    };
    /**
     * Code 0 hands control to the subclass through infoSuccess; for code 1 a blocking dialog
     * appears only when no expiry value is stored, otherwise the loading view is just dismissed.
     */
    protected UserCallBack userCallBack = new UserCallBack() {
        @Override
        public void fetchResult(int resultCode) {
            switch (resultCode) {
                case 0:
                    mLoading.dismiss();
                    infoSuccess();
                    break;
                case 1:
                    mLoading.dismiss();
                    if (TextUtils.isEmpty(SPUtil.getString("key.expire"))) {
                        dialog.setTitle(GTCLang.getString("lan_b5"));
                        dialog.setBtn_cancel(null, "");
                        dialog.setBtn_ok(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                GTCApplication.IS_LOGIN = false;
                                finish();
                            }
                        }, GTCLang.getString("lan_b6"));
                        dialog.show();
                    }
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressHandler=new Handler();
        random = new Random();
        // The login runs only once per process while the static flag stays true; the failure
        // dialogs reset it to false before finishing.
        if (!GTCApplication.IS_LOGIN) {
            login();
        }
        location();
    }
    private void login() {
        ILogin iLogin;
        // Usertype 0 (also the default when unset) logs in with the callback alone; any other
        // value replays the saved username and password.
        int usertype = SPUtil.getInt("key.usertype",0);
        if(usertype==0){
            iLogin=new ILogin(loginCallBack);
        }else{
            String username = SPUtil.getString("key.username");
            String password = SPUtil.getString("key.password");
            iLogin = new ILogin(username, password, loginCallBack);
        }
        ScheduleFactory.createSchedule(iLogin);
    }
    /**
     * The dialog's cancel button is given no listener and empty text, leaving OK as the only
     * action, which logs out and closes the activity.
     */
    private void loginFailed(String message) {
        mLoading.dismiss();
        dialog.setTitle(GTCLang.getString("lan_b2"));
        dialog.setMessage(message);
        dialog.setBtn_cancel(null, "");
        dialog.setBtn_ok(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                GTCApplication.IS_LOGIN = false;
                finish();
            }
        }, GTCLang.getString("lan_b6"));
        dialog.show();
    }
    private void location() {
    }

    protected abstract void infoSuccess();
    //非VIP用户：显示提示框并广播断开连接
    protected boolean canConnect(Dialog dialog) {
        boolean isVip = SPUtil.getBoolean("key.isvip", false);
        if (!isVip) {
            dialog.show();
            Intent intent=new Intent();
            intent.setAction("com.cyrovel.video.action.disconnect");
            sendBroadcast(intent);
            return false;
        }
        return true;
    }
    /**
     * Every view is passed in and captured by the runnable so each rescheduled tick updates the
     * same widgets.
     */
    protected void connectProgress(final CustomButtonProgress1 customProgress1, final CustomButtonProgress2 customProgress2, final CustomButtonProgress4 customProgress4, final TextView tv_pro,
                                   final RelativeLayout rl_connect, final ImageView iv_anim, final ImageView ic_connect_bac, final TextView tv_connect,
                                   final TextView tv_point, final LinearLayout ll_global, final LinearLayout ll_cn) {
        connectRunnable = new Runnable() {
            @Override
            public void run() {
                //退出按钮，停止线程
                if (isCancelStart) {
                    return;
                }
                rl_connect.setClickable(false);
                ll_global.setClickable(false);
                ll_cn.setClickable(false);

                //点击按钮后的状态
                customProgress4.setDisConnect(false);

                // Overshoot is possible because steps are 0.1, 1 or 2; for example 99.5 plus 1
                // gives 100.5, which is clamped here on the following tick so the equality check
                // below can match.
                if(mConnectProgress>100.0f){
                    mConnectProgress=100.0f;
                }
                int pro = Math.round(mConnectProgress);
                tv_pro.setText(pro + "%");

                //连接加载条
                customProgress1.setProgress(mConnectProgress);
                customProgress2.setProgress(mConnectProgress);
                customProgress4.setProgress(mConnectProgress);

                if (mConnectProgress < 100) {
                    // Without a connection the bar crawls: from 0 it climbs by 1 per tick to 91,
                    // then by 0.1 per tick until it reaches 99; a connection speeds every stage to
                    // 2 per tick.
                    if (mConnectProgress > 90 && mConnectProgress < 99) {
                        if (!isConnected) {
                            mConnectProgress += 0.1;
                        } else {
                            mConnectProgress += 2;
                        }
                    } else if (mConnectProgress >= 99 && mConnectProgress < 99.9) {
                        if (!isConnected) {
                            // Pinned at 99.2 so the bar waits just short of full while not
                            // connected.
                            mConnectProgress = 99.2f;
                            // Clearing the flag arms the 20-second timeout only once and also
                            // stops the re-post below, so the loop pauses here.
                            if (connectProgressRunning) {
                                connectProgressRunning = false;
                                connectTimeoutRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        // Starting the countdown from 99 rather than 100 makes it
                                        // reach 0 after 50 steps: 97, 95, down to 1, then -1
                                        // clamped to 0.
                                        mDisconnectProgress = 99;
                                        disconnectProgress(customProgress1, customProgress2, customProgress4, tv_pro, rl_connect, tv_connect, tv_point, iv_anim, ic_connect_bac, ll_global, ll_cn);
                                    }
                                };
                                handlerDisconnect.postDelayed(connectTimeoutRunnable, 20000);
                            }
                        } else {
                            // Connection arrived in time, so the pending timeout is cancelled
                            // before the bar finishes.
                            if (connectTimeoutRunnable != null) {
                                handlerDisconnect.removeCallbacks(connectTimeoutRunnable);
                            }
                            mConnectProgress += 1;
                        }
                    } else {
                        if (isConnected) {
                            mConnectProgress += 2;
                        } else {
                            mConnectProgress += 1;
                        }
                    }
                    // Recursion here posts the next tick; it stops once progress reaches 100 or
                    // the timeout has been armed.
                    if (connectProgressRunning) {
                        connectProgress(customProgress1, customProgress2, customProgress4, tv_pro, rl_connect, iv_anim, ic_connect_bac, tv_connect,
                                tv_point, ll_global, ll_cn);
                    }
                }
                //连接成功状态
                if (isConnected && mConnectProgress == 100) {
                    tv_point.setVisibility(View.GONE);
                    // The finished state is persisted so other code can see that the last connect
                    // completed.
                    SPUtil.putInt("mConnectProgress",100);
                    tv_connect.setText(GTCLang.getString("lan_c6"));
                    rl_connect.setClickable(true);
                    ll_global.setClickable(true);
                    ll_cn.setClickable(true);
                    iv_anim.setVisibility(View.INVISIBLE);
                    tv_pro.setVisibility(View.INVISIBLE);
                    // Alpha starts at 0 so the success background fades in over 500 ms.
                    ic_connect_bac.setAlpha(0);
                    ic_connect_bac.setVisibility(View.VISIBLE);
                    ic_connect_bac.setBackgroundResource(R.drawable.connect_yes_bac_ok);
                    ic_connect_bac.animate().alpha(1f).setDuration(500).setListener(null);

                    onConnected();
                }
            }
        };
        // The random 0 to 9 ms added to 20 ms gives each tick a slightly uneven delay.
        progressHandler.postDelayed(connectRunnable, 20 + random.nextInt(10));
    }

    /**
     * True while the connect loop may keep re-posting itself; only the stall branch above sets it
     * false in this class.
     */
    public boolean connectProgressRunning=true;
    public Handler handlerDisconnect=new Handler();
    public Runnable connectTimeoutRunnable=null;
    protected void onConnected() {
    }
    //断开连接进度条
    protected void disconnectProgress(final CustomButtonProgress1 customProgress1, final CustomButtonProgress2 customProgress2, final CustomButtonProgress4 customProgress4, final TextView tv_pro,
                                      final RelativeLayout rl_connect, final TextView tv_connect, final TextView tv_point, final ImageView iv_anim,
                                      final ImageView ic_connect_bac, final LinearLayout ll_global, final LinearLayout ll_cn) {
        disconnectRunnable = new Runnable() {
            @Override
            public void run() {
                rl_connect.setClickable(false);
                ll_global.setClickable(false);
                ll_cn.setClickable(false);


                customProgress4.setDisConnect(true);


                // Each tick removes 2; from the default 100 the bar reaches 0 after 50 ticks, from
                // 99 it goes below zero and is clamped.
                mDisconnectProgress -= 2;
                if (mDisconnectProgress < 0) {
                    mDisconnectProgress = 0;
                }
                // Displayed as a truncated integer, so a value such as 97.0 shows as 97%.
                tv_pro.setText((int) mDisconnectProgress + "%");
                customProgress1.setProgress(mDisconnectProgress);
                customProgress2.setProgress(mDisconnectProgress);
                customProgress4.setProgress(mDisconnectProgress);

                // Re-posting stops at 0, and the same tick then resets the views through
                // disconnect.
                if(mDisconnectProgress>0){
                    disconnectProgress(customProgress1, customProgress2, customProgress4, tv_pro, rl_connect, tv_connect, tv_point, iv_anim, ic_connect_bac, ll_global, ll_cn);
                }

                if (mDisconnectProgress == 0) {
                    ILog.e("HomeActivity","mDisconnectProgress=0 : "+mDisconnectProgress);
                    disconnect(customProgress1, customProgress2, customProgress4, rl_connect, tv_point, tv_connect, iv_anim, ic_connect_bac,tv_pro, ll_global, ll_cn);
                }
            }
        };
        progressHandler.postDelayed(disconnectRunnable, 20 + random.nextInt(10));
    }
    /**
     * Restores the idle look and re-enables the three clickable areas that both progress loops
     * disabled.
     */
    public void disconnect(CustomButtonProgress1 customProgress1, CustomButtonProgress2 customProgress2, CustomButtonProgress4 customProgress4,
                           RelativeLayout rl_connect, TextView tv_point, TextView tv_connect, ImageView iv_anim, ImageView ic_connect_bac,
                           TextView tv_pro, LinearLayout ll_global, LinearLayout ll_cn) {
        customProgress1.setProgress(0f);
        customProgress2.setProgress(0f);
        customProgress4.setProgress(0f);
        rl_connect.setBackgroundResource(R.drawable.accel_connect);
        rl_connect.setClickable(true);
        ll_global.setClickable(true);
        ll_cn.setClickable(true);
        tv_point.setVisibility(View.GONE);
        tv_connect.setText(GTCLang.getString("lan_c4"));
        iv_anim.setVisibility(View.INVISIBLE);
        ic_connect_bac.setVisibility(View.VISIBLE);
        ic_connect_bac.setBackgroundResource(R.drawable.connect_no_bac);
        // clickState and mDisconnectProgress are both set back to 0 here, and the label then shows
        // 0%.
        clickState = 0;
        mDisconnectProgress = 0;
        tv_pro.setText((int) mDisconnectProgress + "%");
    }
}
