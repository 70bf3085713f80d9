package com.cyrovel.video.http;

public abstract class AbsModule extends AbsModuleStatus implements CallBackInterface {

    @Override
    public void doneSuccess(int status, String r) {
        if (status == 200) {
            doneSuccess(r);
        } else {
            doneFailed(r);
        }
    }
}
