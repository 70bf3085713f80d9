/*
 * Runs an AbsModule again and again on a fixed-rate timer until it has a result or its retries run
 * out, handing each attempt to the shared GTCInit executor. createSchedule is the only entry
 * point, and the instance lives on only through the scheduled task.
 */
package com.cyrovel.video.http.factory;

import com.cyrovel.video.GTCInit;
import com.cyrovel.video.GTCLang;
import com.cyrovel.video.http.AbsModule;
import com.cyrovel.video.model.URLModel;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ScheduleFactory {

    private AbsModule module;
    private URLModel model;
    private final String TAG = "ScheduleFactory";
    private ScheduledThreadPoolExecutor scheduled;

    private ScheduleFactory(AbsModule module) {
        this.module = module;
        this.model = module.getModel();
        // Without a URL model there is nothing to call, so the module is failed at once with the
        // localized "url_empty" message.
        if (model == null) {
            stopScheduled();
            module.doneFailed(GTCLang.getString("url_empty"));
        } else
            initScheduled();
    }

    public static void createSchedule(AbsModule absModule) {
        new ScheduleFactory(absModule);
    }

    public void stopScheduled() {
        if (scheduled != null)
            scheduled.shutdownNow();
        scheduled = null;
    }

    //创建循环对象
    private void initScheduled() {
        stopScheduled();
        scheduled = new ScheduledThreadPoolExecutor(model.getRetryCount());
        // Ticks start immediately and repeat every getIntervalTime milliseconds. With a retry
        // count of 3 and an interval of 1000 ms, ticks fall at 0, 1000 and 2000 ms, and each one
        // submits the module while it has no result and its thread index is below 3.
        scheduled.scheduleAtFixedRate(() -> {
            if (!module.isThreadRunResult() && module.getThreadIndex() < model.getRetryCount()) {
                GTCInit.getExecutor().execute(module);
            } else {
                // Once a result exists, or retries are spent on a default model, the timer shuts
                // down; otherwise ticks keep firing without submitting anything.
                if (model.isDefault() || module.isThreadRunResult()) {
                    stopScheduled();
                }
            }
        }, 0, model.getIntervalTime(), TimeUnit.MILLISECONDS);
    }

}
