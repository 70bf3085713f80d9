/*
 * Opens chat_message.db in init and keeps one static DaoSession for the process; getDaoSession
 * returns null until init has run.
 */
package com.cyrovel.video.cscenter.db;

import android.content.Context;

import com.cyrovel.video.cscenter.dao.DaoMaster;
import com.cyrovel.video.cscenter.dao.DaoSession;

public class DbCore {
    private static final String DB_NAME = "chat_message.db";
    private static DaoSession daoSession;

    public static void init(Context context) {
        // The application context keeps the static session from holding on to an activity.
        DaoMaster.OpenHelper helper = new DaoMaster.OpenHelper(context.getApplicationContext(), DB_NAME);
        daoSession = new DaoMaster(helper.getWritableDb()).newSession();
    }

    public static DaoSession getDaoSession() {
        return daoSession;
    }
}
