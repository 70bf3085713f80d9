package com.cyrovel.video.http.bindusername;

public interface BingUserNameCallBack {
    void requestSuccess(int status, String msg);

    void requestFailed(String errorResult);
}
