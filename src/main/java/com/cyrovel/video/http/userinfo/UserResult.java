/*
 * Integer codes passed to UserCallBack.fetchResult: 0 for success, 1 for failure.
 */
package com.cyrovel.video.http.userinfo;

public final class UserResult {

    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_FAILED = 1;

}
