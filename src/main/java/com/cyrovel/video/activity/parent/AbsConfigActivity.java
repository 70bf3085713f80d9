/*
 * Base for screens that start the startup requests once a URL bundle is cached: version check,
 * route list, line selection and language dictionary. Each request goes through ScheduleFactory
 * and answers through a callback. The version callback feeds updateApk, whose dialog either starts
 * UpdateService to download the package or, when the update is optional, lets the user go on to
 * intoHome. A receiver registered in onCreate and removed in onDestroy closes the loading view on
 * the download broadcasts. needUpdate, shouldUpdate and isUpdateRequest carry the update state
 * between these steps.
 */
package com.cyrovel.video.activity.parent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import com.cyrovel.video.GTCApplication;
import com.cyrovel.video.GTCLang;
import com.cyrovel.video.http.factory.ScheduleFactory;
import com.cyrovel.video.http.lang.ILang;
import com.cyrovel.video.http.lang.LangCallBack;
import com.cyrovel.video.http.route.IRoute;
import com.cyrovel.video.http.update.IUpdate;
import com.cyrovel.video.http.update.UpdateCallBack;
import com.cyrovel.video.http.update.UpdateService;
import com.cyrovel.video.http.xianlu.ILine;
import com.cyrovel.video.utils.SPUtil;
import com.cyrovel.video.utils.T;
import com.cyrovel.video.widget.AlertView;
import com.cyrovel.video.widget.Loading;

public abstract class AbsConfigActivity extends BaseActivity {

    private final String TAG = "AbsConfigActivity";

    /***是否需要更新*/
    protected boolean needUpdate = true;

    /***是否需要 更新但强制*/
    protected boolean shouldUpdate = false;

    /**
     * Shared progress view. lineRequest and the update OK button show it; the line callback and
     * the download receiver close it.
     */
    protected Loading mLoading;


    /**
     * True from the moment onCreate starts a version check until its callback runs. onStart reads
     * it so it does not show the forced-update dialog again while a fresh check is still pending.
     */
    private boolean isUpdateRequest = false;

    /**
     * Both actions close the loading view, and only the failure action also shows a toast.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            if (intentAction.equals("com.cyrovel.video.action.downcomplete")) {
                mLoading.dismiss();
            }else if (intentAction.equals("com.cyrovel.fastlink.gl.action.downfail")) {
                mLoading.dismiss();
                T.showShort(AbsConfigActivity.this, "下载失败");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mLoading = new Loading(this);
        mLoading.setCancelable(false);

        // Created once with cancel disabled and reused by updateApk for every update prompt.
        dialog = new AlertView(this);
        dialog.setCancelable(false);
        dialog.setTitle(GTCLang.getString("lan_b2"));

        /***版本更新*/
        needUpdate = getIntent().getBooleanExtra("needupdate", true);

        // With no cached URL bundle, none of the startup requests are scheduled. The receiver
        // below is still registered either way.
        String urlStr = SPUtil.getString("key.allurl");
        if (!urlStr.isEmpty())
        {
            if (needUpdate) {
                // The flag is set before the request is scheduled, so the callback that clears it
                // cannot run first.
                isUpdateRequest = true;
                updateRequest();
            }
            routeRequest();
            // Error type 1 marks the first attempt. If the callback reports type 1, lineRequest(3)
            // runs once; a report of any other type ends the retries.
            lineRequest(1);
            languageRequest();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.cyrovel.video.action.downcomplete");
        filter.addAction("com.cyrovel.fastlink.gl.action.downfail");
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    protected void lineRequest(int errType) {
        // Runs only when a user id is stored. The loading view it shows is closed by pullResult.
        if (!TextUtils.isEmpty(SPUtil.getString("key.userid"))){
            mLoading.show();
            ScheduleFactory.createSchedule(new ILine(errType, lineCallBack));
        }
    }

    private ILine.LineCallBack lineCallBack = new ILine.LineCallBack() {
        @Override
        public void pullResult(boolean isLatest) {
            mLoading.dismiss();
        }

        @Override
        public void requestErr(int errType) {
            if (errType == 1){
                //重新请求
                lineRequest(3);
            }
        }
    };

    //版本更新请求
    protected void updateRequest() {
        IUpdate iUpdate = new IUpdate();
        iUpdate.setCallBack(updateCallBack);
        ScheduleFactory.createSchedule(iUpdate);
    }

    //版本更新回调
    private UpdateCallBack updateCallBack = (isNeedUpdate, type) -> {
        // shouldUpdate is only ever set here, never cleared. isUpdateRequest is cleared so that
        // onStart may prompt again. The result and download type are then passed on to updateApk.
        if (isNeedUpdate) {
            shouldUpdate = true;
        }
        isUpdateRequest = false;
        updateApk(isNeedUpdate, type);
    };

    //路由、备用服
    protected void routeRequest() {
        ScheduleFactory.createSchedule(new IRoute());
    }

    /**
     * Hook called after the user declines an optional update. It is empty here so subclasses can
     * continue to their home screen.
     */
    protected void intoHome(){

    }

    //语言词典
    protected void languageRequest() {
        ScheduleFactory.createSchedule(new ILang(langCallBack));
    }

    private LangCallBack langCallBack = new LangCallBack() {
        @Override
        public void langResult(boolean isSuccess) {
                // Reloads the dictionary whatever isSuccess says. Any exception from init is
                // dropped.
                try {
                    GTCLang.getInstance().init();

                } catch (Exception e) {
                }
        }

        @Override
        public void requestFailed(String errorMsg) {
        }
    };

    protected AlertView dialog;

    /**
     * 提示更新 apk 包
     */
    private void updateApk(boolean isNeedUpdate, int downType) {
        // Does nothing when no update is needed. The dialog work is posted to the UI thread so
        // callers on any thread can use this method.
        if (isNeedUpdate) {
            runOnUiThread(() -> {
                dialog.setTitle(GTCLang.getString("lan_a48"));
                String updateTips = SPUtil.getString("key.updatetips");
                dialog.setMessage(GTCLang.getValWithLanguage(updateTips));
                // Type 1 is the forced case: the cancel button is blanked and only OK remains.
                // With any other type, cancel clears shouldUpdate and calls intoHome.
                if (downType == 1) {
                    dialog.setBtn_cancel(null, "");
                } else {
                    dialog.setBtn_cancel(v -> {
                        dialog.dismiss();
                        shouldUpdate = false;
                        intoHome();
                    }, GTCLang.getString("lan_b21"));
                }
                // Marks a download as running for the whole app, starts UpdateService with the
                // stored update URL, and keeps the loading view up until a download broadcast
                // arrives.
                dialog.setBtn_ok(v -> {
                    dialog.dismiss();
                    GTCApplication.IS_DOWNLOADING = true;
                    String downUrl = SPUtil.getString("key.updateurl");
                    Intent updateIntent = new Intent(AbsConfigActivity.this, UpdateService.class);
                    updateIntent.putExtra("url", downUrl);
                    startService(updateIntent);
                    mLoading.setMessage(GTCLang.getString("lan_b13"));
                    mLoading.show();

                    shouldUpdate = false;
                }, GTCLang.getString("lan_b20"));
                dialog.show();
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        //强制更新时再次提示更新
        if (SPUtil.getInt("key.updatetype", 0) == 1 && !isUpdateRequest) {
            // A stored update type of 1 re-prompts each time the screen comes back to the
            // foreground, unless the check started in onCreate is still outstanding.
            updateApk(true, 1);
        }
    }
}
