/*
 * Lazily builds one shared DBMessageHelper over the message DAO taken from DbCore's session and
 * returns that same helper on every later call.
 */
package com.cyrovel.video.cscenter.db;

import com.cyrovel.video.cscenter.dao.DBMessageModelDao;

public class DbUtil {
    private static DBMessageHelper sMessageHelper;

    private static DBMessageModelDao getMessageDao() {
        return DbCore.getDaoSession().getDBMessageModelDao();
    }

    public static DBMessageHelper getMessageHelper() {
        // The DAO is fetched from DbCore only on this first call; later calls reuse the stored
        // helper.
        if (sMessageHelper == null) {
            sMessageHelper = new DBMessageHelper(getMessageDao());
        }
        return sMessageHelper;
    }
}
