/*
 * Runs the app's VPN: a client binds with the "com.cyrovel.video.SERVICE" action and calls start
 * on the AIDL stub, which builds a TUN interface on a new thread, hands it with the profile's
 * config to an FLVPNThread, and then shows a foreground notification with a Stop action. The
 * binder's stop, a broadcast with key 4 or the stop action, onRevoke and onLowMemory all lead to
 * stopV2ray, which tears down the thread, notification, interface and instance and reports state
 * 4. State changes reach the single registered callback on the main thread, and onBind returns the
 * platform VPN binder for VpnService.SERVICE_INTERFACE.
 */
package com.cyrovel.video.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.VpnService;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.cyrovel.video.IGoToCnCallback;
import com.cyrovel.video.IGoToCnService;
import com.cyrovel.video.R;
import com.cyrovel.video.activity.HomeActivity;
import com.cyrovel.video.cscenter.utils.Utils;
import com.cyrovel.video.model.V2RayProfile;
import com.cyrovel.video.utils.FLVPNThread;

import java.lang.ref.SoftReference;
import java.nio.ByteBuffer;
import java.util.Objects;

import v2ray.Instance;
import v2ray.VPNServer;

public class GoToCnService extends VpnService {
    /**
     * Only one callback is held; registerCallback replaces any earlier one, and unregisterCallback
     * clears it whichever callback is passed.
     */
    private IGoToCnCallback fastLinkCallback;
    private ReceiveMessageHandler msgReceiver = null;
    private final String TAG = "FastLinkVpnService";
    /**
     * Starts at 4, the value stopV2ray reports, so a changeState(4) while idle sends no callback;
     * volatile because getState reads it on binder threads while changeState writes it on the main
     * thread.
     */
    private volatile int state = 4;
    private NotificationManager mNotificationManager = null;
    private NotificationCompat.Builder mBuilder = null;
    /**
     * Passed as it stands to FLVPNThread in setup, then closed and set to null in stopV2ray.
     */
    public Instance v2rayInstance;


    /**
     * TUN descriptor from builder.establish() in setup; stopV2ray closes it.
     */
    private ParcelFileDescriptor mInterface;
    public static final int NOTIFICATION_ID = 1;
    public static final int NOTIFICATION_PENDING_INTENT_CONTENT = 0;
    /**
     * Request code of the Stop action's broadcast PendingIntent built in showNotification.
     */
    public static final int NOTIFICATION_PENDING_INTENT_STOP_V2RAY = 1;
    private FLVPNThread vpnThread;
    private V2RayProfile profile;
    private ByteBuffer buffer;

    public GoToCnService() {
        buffer = ByteBuffer.allocate(1501);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The receiver must exist before registration and is kept so onDestroy can unregister it.
        msgReceiver = new ReceiveMessageHandler(this);
        try {
            IntentFilter filter = new IntentFilter("com.cyrovel.video.action.service");
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            filter.addAction("com.cyrovel.video.action.start");
            filter.addAction("com.cyrovel.video.action.stop");
            // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app, such as the
            // notification's Stop action, which also sets its package.
            ContextCompat.registerReceiver(this, msgReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * setup runs on a new thread, off the binder thread that calls start; an empty config only
     * shows a toast and leaves the state unchanged.
     */
    private void startV2ray(V2RayProfile profile) {
        this.profile = profile;
        new Thread(() -> {
            Log.e(TAG, "v2ray config:" + profile.getConfig());
            if (profile.getConfig().length() > 0) {
                setup(profile.getConfig());

            } else {
                Utils.toast("config error");
            }

        }).start();
    }

    /**
     * The packet thread stops first, then the notification goes, then the interface and instance
     * close. If a close throws, the rest of the try block is skipped but stopSelf and
     * changeState(4) still run, so the client is always told about the stop.
     */
    private void stopV2ray() {
        if (vpnThread != null) {
            vpnThread.stopThread();
            vpnThread = null;
        }
        cancelNotification();
        try {
            if (mInterface != null) {
                mInterface.close();
            }
            v2rayInstance.close();
            v2rayInstance = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        stopSelf();
        changeState(4);

    }


    /**
     * Posts to the main looper, so state is written only there and callbacks arrive in post order.
     * The callback fires only when newState differs: after one stop, a second stopV2ray posts
     * changeState(4) again, but state is already 4 and nothing is sent. A RemoteException from the
     * client is printed and the new state is still stored.
     */
    public void changeState(int newState) {

        new Handler(getMainLooper()).post(() -> {
            if (state != newState) {
                Log.e(TAG, "开始发送回调");
                IGoToCnCallback callback = fastLinkCallback;
                if (callback != null) {
                    try {
                        callback.stateChanged(newState, "");
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
            state = newState;
        });

    }

    /**
     * Holds the service through a SoftReference and checks it for null before each stop.
     */
    private class ReceiveMessageHandler extends BroadcastReceiver {
        private SoftReference<GoToCnService> mReference;

        public ReceiveMessageHandler(GoToCnService context) {
            mReference = new SoftReference<>(context);
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            GoToCnService service = mReference.get();
            // Key 4 is what the notification's Stop action sends; keys 1 to 3 only log, and a
            // missing extra reads as 0 and matches no case.
            int key = intent.getIntExtra("key", 0);
            switch (key) {
                case 1:
                    break;
                case 2:
                    Log.d("com.cyrovel.video", "MSG_UNREGISTER_CLIENT");
                    break;
                case 3:
                    // nothing to do
                    Log.d("com.cyrovel.video", "MSG_STATE_START");
                    break;
                case 4:
                    if (service != null) {
                        service.stopV2ray();
                    }
                    break;
            }

            // requireNonNull throws if a broadcast has no action; screen on and off only log,
            // while the stop action stops the VPN like key 4.
            switch (Objects.requireNonNull(intent.getAction())) {
                case Intent.ACTION_SCREEN_OFF:
                    Log.d("com.cyrovel.video", "SCREEN_OFF, stop querying stats");
                    break;
                case Intent.ACTION_SCREEN_ON:
                    Log.d("com.cyrovel.video", "SCREEN_ON, start querying stats");
                    break;
                case "com.cyrovel.video.action.stop":
                    if (service != null) {
                        service.stopV2ray();
                    }
                    break;
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {

        String action = intent.getAction();
        Log.e(TAG, "IBinder action:" + action);
        if (VpnService.SERVICE_INTERFACE.equals(action)) {
            return super.onBind(intent);
        } else if ("com.cyrovel.video.SERVICE".equals(action)) {
            return (IBinder) binder;
        } else {
            // Binding with any other action returns null, so that client gets no binder.
            return null;
        }

    }

    /**
     * AIDL stub returned by onBind; its methods run on binder threads, so start hands work to
     * startV2ray's own thread and getState reads the volatile field.
     */
    public final IGoToCnService binder = new IGoToCnService.Stub() {
        @Override
        public int getState() throws RemoteException {
            return state;
        }

        @Override
        public void start(V2RayProfile profile) throws RemoteException {
            startV2ray(profile);
        }

        @Override
        public void stop() throws RemoteException {
            Log.e(TAG, "stop: ");
            stopV2ray();
        }

        @Override
        public void registerCallback(IGoToCnCallback callback) throws RemoteException {
            fastLinkCallback = callback;
        }

        @Override
        public void unregisterCallback(IGoToCnCallback callback) throws RemoteException {
            fastLinkCallback = null;
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; the intent is
        // not read.
        return START_STICKY;
    }

    @Override
    public void onRevoke() {
        // Called when the system withdraws VPN permission, for example when another VPN app
        // starts; the teardown is the same as a user stop.
        stopV2ray();
        super.onRevoke();
    }

    @Override
    public void onLowMemory() {
        stopV2ray();
        super.onLowMemory();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate.
        unregisterReceiver(msgReceiver);
        cancelNotification();
    }


    public void setup(String parameters) {
        // prepare returns non-null while the user has not yet granted VPN consent; setup then
        // returns without an interface and reports no state change.
        Intent prepare_intent = prepare(this);
        if (prepare_intent != null) {
            Log.e("V2RayService", "prepare is not null");
            return;
        }

        Builder builder = new Builder();
        builder.setMtu(1500);
        builder.addAddress("10.233.233.233", 30);

        builder.addRoute("0.0.0.0", 0);
        builder.addDnsServer("8.8.8.8");
        builder.setSession("V2Ray");

        mInterface = builder.establish();

        vpnThread = new FLVPNThread(this, mInterface, v2rayInstance, parameters);
        vpnThread.start();

        // The foreground notification is shown only after the packet thread has started.
        showNotification();

    }

    private void cancelNotification() {
        // Passing true also removes the notification; clearing mBuilder turns later
        // updateNotification calls into no-ops.
        stopForeground(true);
        mBuilder = null;
    }

    /**
     * Has effect only while the foreground builder exists; it reuses NOTIFICATION_ID, so it
     * replaces that notification instead of adding one.
     */
    private void updateNotification(String contentText) {
        if (mBuilder != null) {
            mBuilder.setContentTitle(contentText);
            getNotificationManager().notify(NOTIFICATION_ID, mBuilder.build());
        }
    }

    private String createNotificationChannel() {
        String channelId = "RAY_NG_M_CH_ID";
        String channelName = "FastLink Background Service";
        NotificationChannel chan = new NotificationChannel(channelId,
                channelName, NotificationManager.IMPORTANCE_HIGH);
        chan.setLightColor(Color.DKGRAY);
        // The channel is built with high importance and then set to IMPORTANCE_NONE before it is
        // registered, so the registered channel carries the latter.
        chan.setImportance(NotificationManager.IMPORTANCE_NONE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        getNotificationManager().createNotificationChannel(chan);
        return channelId;
    }


    /**
     * Looked up once and cached for the notification calls that follow.
     */
    private NotificationManager getNotificationManager() {
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return mNotificationManager;
    }

    /**
     * Tapping the notification opens HomeActivity; the Stop action sends the broadcast with key 4
     * to this package, which ReceiveMessageHandler turns into stopV2ray.
     */
    private void showNotification() {
        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
        PendingIntent startMainIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent stopV2RayIntent = new Intent("com.cyrovel.video.action.service");
        stopV2RayIntent.setPackage("com.cyrovel.video");
        stopV2RayIntent.putExtra("key", 4);
        PendingIntent stopV2RayPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), NOTIFICATION_PENDING_INTENT_STOP_V2RAY, stopV2RayIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Notification channels exist only from Android O; older versions get an empty channel id.
        String channelId =
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                        createNotificationChannel() : "";

        mBuilder = new NotificationCompat.Builder(getApplicationContext(), channelId)
                .setSmallIcon(R.drawable.ic_small)
                .setContentTitle("GoToCn")
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setOngoing(true)
                .setShowWhen(false)
                .setOnlyAlertOnce(true)
                .setContentIntent(startMainIntent)
                .addAction(R.drawable.ic_close_grey_800_24dp, "Stop", stopV2RayPendingIntent);

        startForeground(NOTIFICATION_ID, mBuilder.build());
    }


    /**
     * Adapts VpnService.protect to v2ray's VPNServer callback: the engine passes a socket
     * descriptor as a long, it is cast to int, and 1 or 0 reports whether the socket was kept out
     * of the tunnel so its own traffic does not loop back in.
     */
    public class Service implements VPNServer {
        private VpnService vpnService;

        public Service(VpnService vpnService) {
            this.vpnService = vpnService;
        }

        @Override
        public long protect(long fd) {
            if (vpnService.protect((int) fd)) {
                return 1;
            }
            return 0;
        }
    }
}
