/*
 * Maps DBMessageModel objects to rows of the DBMESSAGE_MODEL SQLite table for greenDAO. Column
 * positions are fixed by the Properties ordinals, and createTable, values, bindValues and
 * readEntity all follow that same order, so a column change must be made in all of them together.
 * The _id key is null on a new entity, assigned by SQLite's autoincrement on insert and written
 * back through updateKeyAfterInsert.
 */
package com.cyrovel.video.cscenter.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.cyrovel.video.cscenter.model.DBMessageModel;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class DBMessageModelDao extends AbstractDao<DBMessageModel, Long> {

    public static final String TABLENAME = "DBMESSAGE_MODEL";

    /**
     * Each Property's first argument is its column index, and readEntity reads offset plus that
     * index, so the ordinals must stay 0 to 10 in table order.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Kfname = new Property(1, String.class, "kfname", false, "KFNAME");
        public final static Property Msgcontent = new Property(2, String.class, "msgcontent", false, "MSGCONTENT");
        public final static Property Msgdirection = new Property(3, int.class, "msgdirection", false, "MSGDIRECTION");
        public final static Property Msgid = new Property(4, String.class, "msgid", false, "MSGID");
        public final static Property Msgstatus = new Property(5, int.class, "msgstatus", false, "MSGSTATUS");
        public final static Property Msgtime = new Property(6, String.class, "msgtime", false, "MSGTIME");
        public final static Property Msgtype = new Property(7, int.class, "msgtype", false, "MSGTYPE");
        public final static Property BitmapBase64 = new Property(8, String.class, "bitmapBase64", false, "BITMAP_BASE64");
        /**
         * The Java property is literally named getImagePath, which is why its getter is
         * getGetImagePath.
         */
        public final static Property GetImagePath = new Property(9, String.class, "getImagePath", false, "GET_IMAGE_PATH");
        public final static Property Userid = new Property(10, String.class, "userid", false, "USERID");
    }

    public DBMessageModelDao(DaoConfig config) {
        super(config);
    }

    public DBMessageModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, creating a table that already exists does nothing instead of
        // failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"" + TABLENAME + "\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"KFNAME\" TEXT," +
                "\"MSGCONTENT\" TEXT," +
                "\"MSGDIRECTION\" INTEGER NOT NULL ," +
                "\"MSGID\" TEXT," +
                "\"MSGSTATUS\" INTEGER NOT NULL ," +
                "\"MSGTIME\" TEXT," +
                "\"MSGTYPE\" INTEGER NOT NULL ," +
                "\"BITMAP_BASE64\" TEXT," +
                "\"GET_IMAGE_PATH\" TEXT," +
                "\"USERID\" TEXT);");
    }

    /**
     * The ints are widened to long so bindValues, which tests for Long, binds them with bindLong;
     * a boxed Integer would instead reach the String cast.
     */
    private static Object[] values(DBMessageModel entity) {
        return new Object[]{entity.getId(), entity.getKfname(), entity.getMsgcontent(),
                (long) entity.getMsgdirection(), entity.getMsgid(), (long) entity.getMsgstatus(),
                entity.getMsgtime(), (long) entity.getMsgtype(), entity.getBitmapBase64(),
                entity.getGetImagePath(), entity.getUserid()};
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, DBMessageModel entity) {
        // Null values are skipped below, so without clearing, a reused statement would keep the
        // previous entity's value for that column instead of NULL.
        stmt.clearBindings();
        Object[] values = values(entity);
        // SQLite parameters start at 1, so array slot i goes to parameter i + 1; for a new entity
        // the null id leaves _id unbound and SQLite assigns the next row id.
        for (int i = 0; i < values.length; i++) {
            if (values[i] instanceof Long) {
                stmt.bindLong(i + 1, (Long) values[i]);
            } else if (values[i] != null) {
                stmt.bindString(i + 1, (String) values[i]);
            }
        }
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DBMessageModel entity) {
        // Wraps the platform statement so both overloads share one binding path.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null for a NULL _id rather than the 0 that getLong would give.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public DBMessageModel readEntity(Cursor cursor, int offset) {
        DBMessageModel entity = new DBMessageModel();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DBMessageModel entity, int offset) {
        // offset lets the entity start at any column of the cursor; each index added to it equals
        // the matching Property ordinal.
        entity.setId(readKey(cursor, offset));
        entity.setKfname(cursor.getString(offset + 1));
        entity.setMsgcontent(cursor.getString(offset + 2));
        entity.setMsgdirection(cursor.getInt(offset + 3));
        entity.setMsgid(cursor.getString(offset + 4));
        entity.setMsgstatus(cursor.getInt(offset + 5));
        entity.setMsgtime(cursor.getString(offset + 6));
        entity.setMsgtype(cursor.getInt(offset + 7));
        entity.setBitmapBase64(cursor.getString(offset + 8));
        entity.setGetImagePath(cursor.getString(offset + 9));
        entity.setUserid(cursor.getString(offset + 10));
    }

    @Override
    protected final Long updateKeyAfterInsert(DBMessageModel entity, long rowId) {
        // Stores the row id SQLite assigned, so the entity can later be updated or deleted by key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DBMessageModel entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(DBMessageModel entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
