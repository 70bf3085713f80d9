/*
 * Starts the location request and relays its outcome to a LocationCallBack, which may be null.
 */
package com.cyrovel.video.http.location;

import com.cyrovel.video.http.factory.ScheduleFactory;

public class ILocation extends GTCLocation {

    private LocationCallBack callBack;

    public ILocation(LocationCallBack callBack) {
        // The callback is assigned before the check below, because locationDone can run inside
        // this constructor.
        this.callBack = callBack;
        // Without a model the request is never scheduled and failure is reported at once.
        if (getModel() != null) {
            ScheduleFactory.createSchedule(this);
        } else {
            locationDone(false);
        }
    }

    @Override
    protected void locationDone(boolean isSuccess) {
        if (callBack != null) {
            callBack.locationResult(isSuccess);
        }
    }

    public interface LocationCallBack {
        void locationResult(boolean isSuccess);
    }
}
