/*
 * Runs the startup gate for a subclass splash screen and ends by handing a result code to the
 * subclass through requestResult. On create it stops at once unless it is the task root, builds
 * its dialogs, and then either goes straight on or asks for phone-state and storage permissions.
 * Each successful path first makes sure an install identifier file exists on external storage,
 * then calls checkResult. Storage is the one permission that must be granted; without it a
 * blocking dialog closes the screen. getAllUrls schedules a GetUrls request whose callback also
 * ends in requestResult(0).
 */
package com.cyrovel.video.activity.parent;

import android.Manifest;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Window;

import com.cyrovel.video.GTCLang;
import com.cyrovel.video.http.factory.ScheduleFactory;
import com.cyrovel.video.http.geturl.GetUrls;
import com.cyrovel.video.utils.CacheUtils;
import com.cyrovel.video.utils.SPUtil;
import com.cyrovel.video.widget.AlertView;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.UUID;

public abstract class AbsSplashActivity extends BaseActivity {
    protected final String TAG = "ISplashActivity";
    private static final int REQUEST_CODE_SETTING = 300;
    private final int REQUEST_CODE_PERMISSIONS = 100;
    /**
     * All of these are requested together; MUST_PERMISSIONS is the subset that decides whether
     * startup can go on after a partial denial.
     */
    private final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private final String[] MUST_PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    protected AlertView alertView, errAlertView;
    protected Handler handler;

    @Override
    protected void changeLanguageEvent() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes before
        // super.onCreate and any content view the base class might set.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // A second launch while the app already runs is not the task root, so it closes without
        // redoing startup, and the user lands on the existing task.
        if (!isTaskRoot()) {
            finish();
            return;
        }
        // Both dialogs are non-cancelable, so they can only be left through their buttons.
        errAlertView = new AlertView(this);
        errAlertView.setCancelable(false);
        alertView = new AlertView(this);
        alertView.setCancelable(false);
        alertView.setTitle(GTCLang.getString("lan_b2"));
        alertView.setMessage(GTCLang.getString("lan_b1"));
        handler = new Handler();
        // This fast path does the same two steps as the permission success callback, so the order
        // is identical: the identifier file first, then the result.
        if (AndPermission.hasPermission(this, PERMISSIONS)) {
            checkInstallId();
            checkResult(0);
        } else {
            checkPermission();
        }
    }

    /**
     * Clears cached user data, stores the logout flag and then ends the process, all from the
     * dialog's confirm button.
     */
    private void exitApp() {
        AlertView exitView = new AlertView(this);
        exitView.setTitle(GTCLang.getString("lan_b2"));
        exitView.setMessage(GTCLang.getString("lan_b7"));
        exitView.setBtn_cancel(null, "");
        exitView.setBtn_ok(v -> {
            exitView.dismiss();
            CacheUtils.clearAppUserData();
            SPUtil.putBoolean("key.logout", true);
            System.exit(0);
            AbsSplashActivity.this.finish();
        }, GTCLang.getString("lan_b6"));
        exitView.show();
    }

    /**
     * Subclass hook for the startup outcome; every call made here passes 0.
     */
    protected abstract void requestResult(int ret);

    protected void getAllUrls() {
        ScheduleFactory.createSchedule(new GetUrls(callBack));
    }

    /**
     * The code from GetUrls is ignored; any completion reports 0.
     */
    private GetUrls.UrlsCallBack callBack = code -> {
        requestResult(0);
    };

    private void checkPermission() {
        AndPermission.with(this)
                .requestCode(REQUEST_CODE_PERMISSIONS)
                .permission(PERMISSIONS)
                .callback(permissionListener)
                .rationale((requestCode, rationale) -> {
                    // Resumes the request at once, so the system prompt appears without any
                    // explanation step.
                    rationale.resume();
                })
                .start();
    }

    private PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantedPermissions) {
            if (requestCode == REQUEST_CODE_PERMISSIONS) {
                checkInstallId();
                checkResult(0);
            }
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            if (requestCode == REQUEST_CODE_PERMISSIONS) {
                // Partial denial: if storage was still granted and only phone state was refused,
                // startup continues as if all were granted.
                if (AndPermission.hasPermission(AbsSplashActivity.this, MUST_PERMISSIONS)) {
                    checkInstallId();
                    checkResult(0);
                } else {
                    // Otherwise the prepared dialog shows only a confirm button, which closes the
                    // splash screen.
                    alertView.setBtn_cancel(null, "");
                    alertView.setBtn_ok(v -> {
                        alertView.dismiss();
                        finish();
                    }, GTCLang.getString("lan_a34"));
                    alertView.show();
                }
            }
            // This runs whatever the request code is, so the settings dialog can appear on top of
            // the blocking dialog when a permission was refused permanently.
            if (AndPermission.hasAlwaysDeniedPermission(AbsSplashActivity.this, deniedPermissions)) {
                AndPermission.defaultSettingDialog(AbsSplashActivity.this, REQUEST_CODE_SETTING)
                        .show();
            }
        }
    };

    private void checkInstallId() {
        // The identifier lives in a hidden directory at the external storage root rather than in
        // app-private storage. A random UUID is written only when c.txt is missing, so an existing
        // identifier is never replaced. Any failure is printed and swallowed, so startup continues
        // without the file.
        File dir = new File(Environment.getExternalStorageDirectory() + "/.gtc");
        File file = new File(dir, "c.txt");
        if (!file.exists()) {
            if (!dir.exists()) {
                dir.mkdir();
            }
            try {
                file.createNewFile();
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                String uuid = UUID.randomUUID().toString();
                fileOutputStream.write(uuid.getBytes());
                fileOutputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A non-empty cached URL set forces 0; otherwise ret passes through. With the only argument
     * used here, ret = 0, both branches report 0.
     */
    private void checkResult(int ret) {
        String allUrl = SPUtil.getString("key.allurl");
        if (!TextUtils.isEmpty(allUrl)) {
            requestResult(0);
        } else {
            requestResult(ret);
        }
    }

}
