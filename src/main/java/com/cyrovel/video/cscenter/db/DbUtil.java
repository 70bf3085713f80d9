package com.cyrovel.video.cscenter.db;

import com.cyrovel.video.cscenter.dao.DBMessageModelDao;

public class DbUtil {
    private static DBMessageHelper sStudentHelper;

    private static DBMessageModelDao getDriverDao() {
        return DbCore.getDaoSession().getDBMessageModelDao();
    }

    public static DBMessageHelper getDriverHelper() {
        if (sStudentHelper == null) {
            sStudentHelper = new DBMessageHelper(getDriverDao());
        }
        return sStudentHelper;
    }
}
