/*
 * Generic wrapper that forwards count, save and update to the AbstractDao given to its
 * constructor, with save doing an insert.
 */
package com.cyrovel.video.cscenter.db;

import org.greenrobot.greendao.AbstractDao;

public class BaseDbHelper<T, K> {
    private AbstractDao<T, K> mDao;

    public BaseDbHelper(AbstractDao dao) {
        mDao = dao;
    }

    public long count() {
        return mDao.count();
    }

    public void save(T item) {
        mDao.insert(item);
    }

    public void update(T item) {
        mDao.update(item);
    }
}
