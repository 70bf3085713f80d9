/*
 * Binds the activity to GoToCnService over AIDL, watches the binder for death, and keeps a state
 * callback registered with the service while the activity is started. Binding starts 130 ms after
 * creation through the application handler. Registration is tried both in onStart and in
 * onServiceConnected, whichever comes last, and callbackRegistered keeps the pair balanced. State
 * codes from the service are moved to the main handler and turned into initStatus, connect and
 * disconnect calls. A dead binder is detached and bound again. Back press sends the user to the
 * home screen.
 */
package com.cyrovel.video.activity.parent;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.cyrovel.video.GTCApplication;
import com.cyrovel.video.IGoToCnCallback;
import com.cyrovel.video.IGoToCnService;
import com.cyrovel.video.service.GoToCnService;
import com.cyrovel.video.utils.SPUtil;
import com.cyrovel.video.widget.AlertView;

public abstract class BaseConn extends SuperHomeActivity implements IBinder.DeathRecipient {
    private final String TAG = "BaseConn";
    protected IGoToCnService bgService;
    private IBinder binder;
    private FastLinkServiceConnection connection;
    protected AlertView alertDialog;
    /**
     * 是否已向 service 注册回调，避免重复注册或注销
     */
    private boolean callbackRegistered = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        alertDialog = new AlertView(this);
        alertDialog.setCancelable(false);
        // attachService does nothing when a service interface is already held.
        GTCApplication.applicationHandler.postDelayed(this::attachService, 130);
    }

    /**
     * Reattach broken connection.
     */
    @Override
    public void binderDied() {
        // Runs on a binder thread. Detaching first clears bgService, so the null check in
        // attachService passes and a fresh binding starts.
        detachService();
        attachService();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Does nothing if the service is not bound yet; onServiceConnected registers once the
        // binding arrives.
        registerCallback();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterCallback();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        detachService();
        // With the callback null, later register and unregister calls skip the service entirely.
        v2rayCallback = null;
    }

    public void attachService() {
        Log.e(TAG, "attachService");
        if (bgService == null) {
            Log.e(TAG, "attachService start");
            Intent intent = new Intent(this, GoToCnService.class);
            intent.setAction("com.cyrovel.video.SERVICE");
            connection = new FastLinkServiceConnection();
            bindService(intent, connection, Context.BIND_AUTO_CREATE);
        }
    }

    public void detachService() {
        Log.e("aaa","sasasasas");
        unregisterCallback();
        // Make sure to unregister callbacks before attempting to disconnect the IPC connection.

        if (connection != null) {
            try {
                // unbindService throws IllegalArgumentException when the connection is not bound;
                // that case is ignored, so detaching twice is harmless.
                unbindService(connection);
            } catch (IllegalArgumentException ignore) {
                // ignore
            }
            connection = null;
        }

        if (binder != null) {
            // Unlinking stops binderDied from firing for a binder this activity no longer uses.
            binder.unlinkToDeath(this, 0);
            binder = null;
        }
        bgService = null;
    }

    /**
     * vNet连接成功回调
     */
    protected void connect() {

    }

    /**
     * vNet断开连接
     */
    protected void disconnect() {

    }

    /**
     * 初始化不同状态的页面
     */
    protected abstract void initStatus(int status);

    class FastLinkServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(final ComponentName name, final IBinder iBinder) {
            Log.e(TAG, "onServiceConnected");
            binder = iBinder;
            try {
                // If the remote process has already died, linkToDeath throws, bgService stays
                // null, and the registerCallback below does nothing.
                iBinder.linkToDeath(BaseConn.this, 0);
                bgService = IGoToCnService.Stub.asInterface(iBinder);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            registerCallback();
        }

        @Override
        public void onServiceDisconnected(final ComponentName name) {
            Log.e(TAG, "onServiceDisconnected");
            // The service may already be gone here, so the remote call can throw; it is caught,
            // and the flag is still cleared.
            unregisterCallback();
            bgService = null;
            binder = null;
        }
    }

    /**
     * stateChanged arrives on a binder thread and is posted to the main handler before touching
     * views. State 2 becomes initStatus(1) and stores true for key.vpnstate, then calls connect.
     * State 4 becomes initStatus(3) and stores false, then calls disconnect. Other codes are
     * ignored.
     */
    private IGoToCnCallback.Stub v2rayCallback = new IGoToCnCallback.Stub() {
        @Override
        public void stateChanged(int state, String msg) {
            GTCApplication.applicationHandler.post(() -> {
                switch (state) {
                    case 2:
                        Log.e(TAG, "CONNECTED");
                        initStatus(1);
                        SPUtil.putBoolean("key.vpnstate", true);
                        connect();
                        break;
                    case 4:
                        SPUtil.putBoolean("key.vpnstate", false);
                        initStatus(3);
                        Log.e(TAG, "STOPPED");
                        disconnect();
                        break;
                    default:
                        break;
                }
            });
        }
    };

    protected void registerCallback() {
        if (bgService != null && v2rayCallback != null) {
            // Stops a double registration when both onStart and onServiceConnected reach this
            // point with the service bound.
            if (!callbackRegistered) {
                try {
                    bgService.registerCallback(v2rayCallback);
                    callbackRegistered = true;
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    protected void unregisterCallback() {
        if (bgService != null && v2rayCallback != null) {
            if (callbackRegistered) {
                try {
                    bgService.unregisterCallback(v2rayCallback);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                // Cleared even when the remote call threw, so the next registerCallback tries
                // again.
                callbackRegistered = false;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Launching the home screen leaves this activity alive in the background instead of
        // finishing it.
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startActivity(startMain);
    }

}
