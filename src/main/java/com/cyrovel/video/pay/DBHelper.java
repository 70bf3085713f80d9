/*
 * Opens the SQLite database "accel.db" at version 1 through ORMLite, creates the Profile and Order
 * tables when the database is first made, and hands out DAOs for both. Each getter returns null
 * instead of throwing when ORMLite cannot build the DAO.
 */
package com.cyrovel.video.pay;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DBHelper extends OrmLiteSqliteOpenHelper {


    private Context context;
    private Dao<Profile, Integer> profileDao;
    private Dao<Order, Integer> orderDao;

    public DBHelper(Context context) {
        // The version is 1 and onUpgrade is empty, so changing a table class needs a version bump
        // and upgrade code, or existing installs keep the old schema.
        super(context, "accel.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, Profile.class);
            TableUtils.createTable(connectionSource, Order.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {

    }

    public Dao<Profile, Integer> getProfileDao() {
        try {
            return getDao(Profile.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }


    public Dao<Order, Integer> getOrderDao() {
        try {
            return getDao(Order.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }
}
