/*
 * Downloads an APK from the url extra of its start intent into a folder on external storage, shows
 * progress in an ongoing notification, then opens the system installer. onStartCommand creates the
 * notification before downFile starts, because the worker thread posts messages to mHandler that
 * update remoteView and mNotification. Message 1 carries the percentage in arg1, and message 0
 * marks the end of the stream: it calls SPUtil.clear, removes the notification, broadcasts
 * completion and launches installation. A missing url or any exception during the download goes to
 * failDownload, which broadcasts a failure action and stops the service.
 */
package com.cyrovel.video.http.update;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.cyrovel.video.GTCLang;
import com.cyrovel.video.R;
import com.cyrovel.video.activity.HomeActivity;
import com.cyrovel.video.utils.ILog;
import com.cyrovel.video.utils.SPUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class UpdateService extends Service {

    private NotificationManager mNotificationManager;
    private Notification mNotification;
    private static final int NOTIFY_ID = 0;
    private String apkUrl = "";
    /**
     * installApk rebuilds the full path from this folder and fileName, so both must stay in step
     * with downFile.
     */
    private final String SAVEPATH = Environment.getExternalStorageDirectory() + "/.accel_update/";// apk保存到SD卡的路径
    /**
     * Set on completion, cancel or failure; the download loop exits once it is true.
     */
    private boolean canceled;
    private String fileName;

    private Notification.Builder builder = null;
    private NotificationChannel mChannel = null;


    /**
     * progress is the latest percentage and lastRate the last one sent, so a message goes out only
     * when it rises by at least one; with a 2,048,000-byte file each 1024-byte read adds 0.05%, so
     * about twenty reads pass between messages.
     */
    private int progress = 0;
    private int lastRate = 0;
    private Context mContext = this;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Sent once when read returns no data, meaning the file is complete.
                case 0:
                    SPUtil.clear();
                    cancelDownload();
                    installApk();
                    break;
                case 1:
                    int rate = msg.arg1;
                    // Rates below 100 only refresh the custom view; reaching 100 switches to an
                    // auto-cancelling notification and stops the service.
                    if (rate < 100) {
                        remoteView.setTextViewText(R.id.tv_progress, GTCLang.getString("lan_b12") + rate + "%");
                        // 更新进度条
                        remoteView.setProgressBar(R.id.notificationProgress, 100, rate, false);

                        mNotificationManager.notify(NOTIFY_ID, mNotification);
                    } else {
                        // 下载完毕后变换通知形式
                        mNotification.flags = Notification.FLAG_AUTO_CANCEL;
                        mNotification.contentView = null;
                        Intent intent = new Intent();
                        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);// 更新参数;
                        mNotification.contentIntent = contentIntent;
                        // 停止服务
                        stopSelf();

                        mNotificationManager.notify(NOTIFY_ID, mNotification);
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    /**
     * Runs after a finished download: removes the progress notification, broadcasts the
     * download-complete action and sets canceled so the worker loop ends.
     */
    private void cancelDownload() {
        if (mNotificationManager != null) {
            mNotificationManager.cancel(NOTIFY_ID);
        }
        Intent intent = new Intent("com.cyrovel.video.action.downcomplete");
        sendBroadcast(intent);
        canceled = true;
        stopSelf();
    }

    /**
     * Same teardown as cancelDownload but broadcasts the failure action; it is called from
     * onStartCommand and from the worker thread on an exception.
     */
    private void failDownload() {
        if (mNotificationManager != null) {
            mNotificationManager.cancel(NOTIFY_ID);
        }
        Intent intent = new Intent("com.cyrovel.fastlink.gl.action.downfail");
        sendBroadcast(intent);
        canceled = true;
        stopSelf();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 获得传递过来的参数______________
        apkUrl = intent != null ? intent.getStringExtra("url") : null;
        // A null intent, as the system passes when it restarts the service, or an empty url fails
        // at once without creating a notification.
        if (TextUtils.isEmpty(apkUrl)) {
            failDownload();
        } else {
            mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            createNotification();
            downFile();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Custom progress layout, built in createNotification and updated by mHandler, so it must
     * exist before the first progress message.
     */
    RemoteViews remoteView;

    private void createNotification() {
        String appName = GTCLang.getString("lan_b10");
        // Android O and later need a channel before notifying; older versions set colour and
        // ticker on the builder instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mChannel = new NotificationChannel("vpn_channel", "Booster", NotificationManager.IMPORTANCE_LOW);
            mNotificationManager.createNotificationChannel(mChannel);
            builder = new Notification.Builder(this).setChannelId("vpn_channel").setContentTitle(appName).setContentIntent(
                    PendingIntent.getActivity(this, 0, new Intent(this, HomeActivity.class).
                            setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT), 0
                    )).setSmallIcon(R.drawable.ic_small);
        } else {
            builder = new Notification.Builder(this).setWhen(0L).setColor(ContextCompat.getColor(this, R.color.colorAccent)).
                    setTicker("Booster").setContentTitle(appName).setContentIntent(
                    PendingIntent.getActivity(this, 0, new Intent(this, HomeActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT), 0
                    )).setSmallIcon(R.drawable.ic_small);
        }
        mNotification = builder.build();
        // Ongoing and no-clear flags keep the progress notification from being swiped away during
        // the download.
        mNotification.flags |= Notification.FLAG_ONGOING_EVENT;
        mNotification.flags |= Notification.FLAG_NO_CLEAR;
        // 下载进度提示
        // 自定义Notification界面布局
        remoteView = new RemoteViews(getPackageName(), R.layout.download_notification_layout);
        remoteView.setTextViewText(R.id.tv_progress, GTCLang.getString("lan_b11"));
        // 设置进度条数值
        remoteView.setProgressBar(R.id.notificationProgress, 100, 0, false);
        mNotification.contentView = remoteView;
        mNotificationManager.notify(NOTIFY_ID, mNotification);
    }

    @Override
    public void onDestroy() {
        ILog.e("installApk", "onDestroy");
        super.onDestroy();
    }

    private void downFile() {
        new Thread() {
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
                    conn.connect();
                    // getContentLength returns -1 when the server sends no length; the percentage
                    // then comes out negative, so no progress messages are sent, but message 0
                    // still is.
                    final int length = conn.getContentLength();
                    InputStream is = conn.getInputStream();
                    File file = new File(SAVEPATH);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    // A timestamped name such as up<millis>.apk means each run writes a new file
                    // rather than reusing an earlier one.
                    fileName = "up" + System.currentTimeMillis() + ".apk";
                    File apkFile = new File(SAVEPATH, fileName);
                    FileOutputStream fos = new FileOutputStream(apkFile);
                    int count = 0;
                    byte[] buf = new byte[1024];
                    // Each pass reads up to 1024 bytes and may post progress before the end check;
                    // a read of zero or less sends message 0 and leaves the loop.
                    do {
                        int numread = is.read(buf);
                        count += numread;
                        progress = (int) (((float) count / length) * 100);

                        Message msg = mHandler.obtainMessage();
                        msg.what = 1;
                        msg.arg1 = progress;
                        if (progress >= lastRate + 1) {
                            mHandler.sendMessage(msg);
                            lastRate = progress;
                        }
                        if (numread <= 0) {
                            mHandler.sendEmptyMessage(0);
                            canceled = true;
                            break;
                        }
                        fos.write(buf, 0, numread);
                    } while (!canceled);
                    fos.close();
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    failDownload();
                }
            }
        }.start();
    }

    public void installApk() {
        File file = new File(SAVEPATH + "/" + fileName);
        if (!file.exists()) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (Build.VERSION.SDK_INT >= 24) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
            // The MIME type comes from the content resolver for the FileProvider URI, not from the
            // hard-coded APK type used in the older branch.
            intent.setDataAndType(contentUri, getContentResolver().getType(contentUri));
            List<ResolveInfo> resInfoList = getPackageManager()
                    .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                grantUriPermission(resolveInfo.activityInfo.packageName, contentUri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        } else {
            intent.setDataAndType(Uri.parse("file://" + file.toString()),
                    "application/vnd.android.package-archive");
        }
        startActivity(intent);
    }
}
