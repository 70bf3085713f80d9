/*
 * Base for activities that react to two outside signals: an offline broadcast whose "msg" extra
 * goes to T.showLong, and a CHANGELANG event from EventBus that calls the subclass hook
 * changeLanguageEvent. Each registration is paired with an unregister at the matching lifecycle
 * step.
 */
package com.cyrovel.video.activity.parent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.cyrovel.video.constant.Actions;
import com.cyrovel.video.utils.ClassEvent;
import com.cyrovel.video.utils.T;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseActivity extends FragmentActivity {

    private final BroadcastReceiver offlineReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            T.showLong(BaseActivity.this, intent.getStringExtra("msg"));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered in onResume and removed in onPause, so only the foreground activity gets
        // offline messages; the pair must stay matched, since unregisterReceiver throws for a
        // receiver that is not registered.
        registerReceiver(offlineReceiver, new IntentFilter(Actions.ACTION_OFFLINE));
    }

    @Override
    protected void onPause() {
        unregisterReceiver(offlineReceiver);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, so changeLanguageEvent may touch
     * views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClassEvent(ClassEvent event) {
        if (event.getType() == ClassEvent.EventType.CHANGELANG) {
            changeLanguageEvent();
        }
    }

    protected abstract void changeLanguageEvent();
}
