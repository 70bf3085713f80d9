/*
 * Declares seven fixed strings in Android intent-action form, for use as shared identifiers. The
 * class has no state or behaviour of its own.
 */
package com.cyrovel.video.constant;

public class Actions {
    public static final String ACTION_USERINFO = "com.cyrovel.video.action.userinfo";
    public static final String ACTION_CONNECT = "com.cyrovel.video.action.connect";
    public static final String ACTION_DISCONNECT = "com.cyrovel.video.action.disconnect";
    public static final String ACTION_OFFLINE = "com.cyrovel.video.action.offline";
    public static final String ACTION_SELECT_COUNTRY = "com.cyrovel.video.activity.selectcountry";
    public static final String ACTION_DOWNFAIL = "com.cyrovel.fastlink.gl.action.downfail";
    public static final String ACTION_DOWNCOMPLETE = "com.cyrovel.video.action.downcomplete";
}
