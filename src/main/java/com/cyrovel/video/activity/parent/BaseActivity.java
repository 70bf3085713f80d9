package com.cyrovel.video.activity.parent;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.cyrovel.video.utils.ClassEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClassEvent(ClassEvent event) {
        if (event.getType() == ClassEvent.EventType.CHANGELANG) {
            changeLanguageEvent();
        }
    }

    protected abstract void changeLanguageEvent();
}
