/*
 * Rechecks payment orders stored in the local database. onCreate reads every saved Order on a new
 * thread and schedules a CheckOrder request for each. Each result deletes the order named by its
 * first string and, one second later on the main thread, schedules a user-info refresh. The
 * service stops itself only when no orders are found.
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
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.cyrovel.video.R;
import com.cyrovel.video.http.factory.ScheduleFactory;
import com.cyrovel.video.http.userinfo.IUser;
import com.cyrovel.video.http.userinfo.UserCallBack;
import com.cyrovel.video.pay.CheckOrder;
import com.cyrovel.video.pay.DBHelper;
import com.cyrovel.video.pay.Order;
import com.cyrovel.video.pay.OrderManager;

import java.util.List;

public class LostProcessService extends Service {

    private OrderManager orderManager;
    private List<Order> list;

    @Override
    public void onCreate() {
        super.onCreate();
        // The foreground notification is set only on O and later, where setForeground's channel
        // API exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setForeground();
        }
        orderManager = new OrderManager(new DBHelper(this));
        // The database read runs off the main thread.
        new Thread(taskRunnable).start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private Runnable taskRunnable = new Runnable() {
        @Override
        public void run() {
            list = orderManager.getAllOrder();
            // A null or empty list ends the service at once, since there is nothing to check.
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    Order order = list.get(i);
                    CheckOrder checkOrder = new CheckOrder(order.paytype, order.orderid, order.paymentid, checkOrderCallBack);
                    ScheduleFactory.createSchedule(checkOrder);
                }
            } else {
                stopSelf();
            }
        }
    };

    private CheckOrder.CheckOrderCallBack checkOrderCallBack = new CheckOrder.CheckOrderCallBack() {
        @Override
        public void checkOrderResult(boolean isSuccess, String... str) {
            // The first string is taken as the order id; it is deleted whether isSuccess is true
            // or false, and an empty id deletes nothing.
            if (!TextUtils.isEmpty(str[0])) {//delete order from DB
                orderManager.deleteOrder(str[0]);
            }
            // The refresh runs on the main looper 1000 ms after the deletion, and its result code
            // is ignored.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ScheduleFactory.createSchedule(new IUser(new UserCallBack() {
                        @Override
                        public void fetchResult(int code) {

                        }
                    }));
                }
            }, 1000);
        }
    };

    /**
     * A minimal-importance channel with an empty title and text, used only to call startForeground
     * with id 1.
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
