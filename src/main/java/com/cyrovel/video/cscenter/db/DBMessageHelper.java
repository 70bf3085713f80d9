/*
 * Specializes BaseDbHelper for DBMessageModel rows with Long keys, handing the supplied greenDAO
 * DAO to the base class.
 */
package com.cyrovel.video.cscenter.db;

import com.cyrovel.video.cscenter.model.DBMessageModel;

import org.greenrobot.greendao.AbstractDao;

public class DBMessageHelper extends BaseDbHelper<DBMessageModel, Long> {

    public DBMessageHelper(AbstractDao dao) {
        super(dao);
    }
}
