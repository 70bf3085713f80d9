/*
 * Keeps background network work running while the app is alive: onCreate starts separate Timers
 * for user info, heartbeat, line list, URL list and location, but only for those whose URL model
 * Util.getModel returns. Each period comes from the model's refresh time in seconds, with a
 * default when it is 0; the URL task always uses ten minutes. The user-info, heartbeat, line and
 * URL tasks skip any run that falls inside a grace window after timestamp, so their immediate
 * first run does nothing. onDestroy cancels every Timer in timers and stops location updates.
 */
package com.cyrovel.video.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;

import com.cyrovel.video.R;
import com.cyrovel.video.http.factory.ScheduleFactory;
import com.cyrovel.video.http.geturl.GetUrls;
import com.cyrovel.video.http.heart.IHeart;
import com.cyrovel.video.http.location.GTCLocation;
import com.cyrovel.video.http.userinfo.IUser;
import com.cyrovel.video.http.userinfo.UserCallBack;
import com.cyrovel.video.http.userinfo.UserResult;
import com.cyrovel.video.http.xianlu.ILine;
import com.cyrovel.video.model.URLModel;
import com.cyrovel.video.utils.ILog;
import com.cyrovel.video.utils.LocationTools;
import com.cyrovel.video.utils.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ListenerService extends Service {

    private static final String TAG = "ListenerService";

    @Override
    public void onCreate() {
        super.onCreate();
        // The foreground notification is set only on O and later, where setForeground's
        // NotificationChannel calls exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ILog.e(TAG, "startForeground");
            setForeground();
        }
        // Recorded before any Timer is scheduled, so the grace checks in the tasks measure from
        // this point.
        timestamp = System.currentTimeMillis();
        try {
            LocationTools.getInstance().getInfo();//初始化获取位置信息
        } catch (Exception e) {
            e.printStackTrace();
        }
        URLModel uiModel = Util.getModel("getuserinfo");
        if (uiModel != null) {
            long time = uiModel.getRefreshTime();
            Timer timer = new Timer();
            timers.add(timer);
            UserInfoWork uiWork = new UserInfoWork();
            // Refresh time is in seconds: 60 gives a 60000 ms period, and 0 falls back to 120000
            // ms; each Timer runs on its own thread, so a slow task does not hold up the others.
            timer.schedule(uiWork, 0, time == 0 ? 120 * 1000 : time * 1000);
        }

        URLModel pingModel = Util.getModel("ping");
        if (pingModel != null) {
            long time = pingModel.getRefreshTime();
            Timer timer = new Timer();
            timers.add(timer);
            HeartWork heartWork = new HeartWork();
            timer.schedule(heartWork, 0, time == 0 ? 300 * 1000 : time * 1000);
        }

        URLModel xlModel = Util.getModel("linezip");
        if (xlModel != null) {
            long time = xlModel.getRefreshTime();
            Timer timer = new Timer();
            timers.add(timer);
            XianluWork xlWork = new XianluWork();
            timer.schedule(xlWork, 0, time == 0 ? 300 * 1000 : time * 1000);
        } else {
            ILog.e(TAG, "xlModel==null");
        }
        URLModel urlCenterModel = Util.getModel("geturl");
        if (urlCenterModel != null) {
            Timer timer = new Timer();
            timers.add(timer);
            URLSWork urlsWork = new URLSWork();
            // Fixed ten-minute period; with URLSWork's five-minute grace, the run at 0 is skipped
            // and the first request goes out at about 10 minutes.
            timer.schedule(urlsWork, 0, 10 * 60 * 1000);
        }
        URLModel locationModel = Util.getModel("local");
        if (locationModel != null) {
            long time = locationModel.getRefreshTime();
            Timer timer = new Timer();
            timers.add(timer);
            LocationWork locationWork = new LocationWork();
            // The first run waits 60 s, then repeats every refresh-time seconds, or every 5
            // minutes when that is 0.
            timer.schedule(locationWork, 60 * 1000, time == 0 ? 5 * 60 * 1000 : time * 1000);
        }
    }

    private long timestamp;
    /**
     * Every Timer made in onCreate, kept so onDestroy can cancel them all.
     */
    private final List<Timer> timers = new ArrayList<>();

    /**
     * Broadcasts the userinfo action only on RESULT_SUCCESS; other codes are dropped.
     */
    private UserCallBack userCallBack = code -> {
        if (code == UserResult.RESULT_SUCCESS) {//成功，发送广播
            Intent intent = new Intent();
            intent.setAction("com.cyrovel.video.action.userinfo");
            sendBroadcast(intent);
        }
    };

    /**
     * Each failure steps to a fallback request: a LINE_ZIP failure retries with type 2, and a type
     * 2 failure retries with LINE_COMMON; a failure of any type not matched here is not retried.
     * Each retry reuses this callback, so the chain continues on the next failure.
     */
    private ILine.LineCallBack lineCallBack = new ILine.LineCallBack() {
        @Override
        public void requestErr(int type) {
            switch (type) {
                case ILine.LineRequestType.LINE_ZIP:
                    ILine linea = new ILine(2, lineCallBack);
                    ScheduleFactory.createSchedule(linea);
                    break;
                case 2:
                    ILine lineb = new ILine(ILine.LineRequestType.LINE_COMMON, lineCallBack);
                    ScheduleFactory.createSchedule(lineb);
                    break;
            }
        }

        @Override
        public void pullResult(boolean isSuccess) {

        }
    };

    /**
     * 获取用户信息定时器
     */
    private class UserInfoWork extends TimerTask {

        @Override
        public void run() {
            ILog.e(TAG, "UserInfoWork");
            IUser user = new IUser(userCallBack);
            long now = System.currentTimeMillis();
            // Runs within 30 s of onCreate are skipped; with the default 120 s period the run at 0
            // does nothing and the first request goes out at 120 s.
            if ((now - timestamp) > 30 * 1000L) {
                ScheduleFactory.createSchedule(user);
            }
        }
    }

    /**
     * 心跳定时器
     */
    private class HeartWork extends TimerTask {

        @Override
        public void run() {
            IHeart heart = new IHeart();
            long now = System.currentTimeMillis();
            // Same 30 s grace; with the default 300 s period the first heartbeat goes out at 300
            // s.
            if ((now - timestamp) > 30 * 1000L) {
                ScheduleFactory.createSchedule(heart);
            }
        }

    }

    /**
     * 定位信息定时器
     */
    private class LocationWork extends TimerTask {

        @Override
        public void run() {
            ScheduleFactory.createSchedule(new GTCLocation());
        }

    }

    /**
     * 线路定时器
     */
    private class XianluWork extends TimerTask {

        @Override
        public void run() {
            ILog.e(TAG, "XianluWork");
            ILine line = new ILine(ILine.LineRequestType.LINE_ZIP, lineCallBack);
            long now = System.currentTimeMillis();
            // The grace here is only 3 s, so the run at 0 is skipped and, with the default period,
            // the zip line list is first requested at 300 s.
            if ((now - timestamp) > 3 * 1000L) {
                ScheduleFactory.createSchedule(line);
            }
        }
    }

    /**
     * url定时器
     */
    private class URLSWork extends TimerTask {

        @Override
        public void run() {
            // This callback ignores the result; only the request itself is sent.
            GetUrls urls = new GetUrls(result -> {

            });
            long now = System.currentTimeMillis();
            if ((now - timestamp) > 5 * 60 * 1000L) {
                ScheduleFactory.createSchedule(urls);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ILog.e(TAG, "onDestroy");
        // Stops location updates first, then cancels each Timer so no task runs after destruction.
        LocationTools.getInstance().stopBaidu();
        for (Timer timer : timers) {
            timer.cancel();
        }
    }

    /**
     * A minimal-importance channel and an empty title and text, just enough to call
     * startForeground with notification id 1.
     */
    protected void setForeground() {
        // 普通notification适配
        final String CHANNEL_ID = "channel_2";
        final String CHANNEL_NAME = "channel_2";
        createNotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_MIN);
        Notification notification = new Notification.Builder(this, CHANNEL_ID)
                .setContentTitle("")
                .setContentText("")
                .setSmallIcon(R.drawable.ic_small)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                .build();
        startForeground(1, notification);
    }

    protected void createNotificationChannel(String id, String name, int importance) {
        NotificationChannel channel = new NotificationChannel(id, name, importance);
        channel.enableLights(true);
        channel.enableVibration(true);
        channel.setVibrationPattern(new long[]{100, 200, 300, 400});
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);
    }
}
