/*
 * Shared SQLite access for the table classes: one lazily opened database handle kept in a static
 * field, a sqlite_master lookup that reports whether a named table exists, and close helpers for
 * cursors and statements that accept null and only log failures.
 */
package com.melnorix.bsitaiwan.Db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.melnorix.bsitaiwan.Global.C;
import com.melnorix.bsitaiwan.Global.D;
import com.melnorix.bsitaiwan.Global.L;

public abstract class BSIDB {

    private static SQLiteDatabase dbCommon;
    public static final String EQUAL = "=";

    public static SQLiteDatabase getDbCommon() {
        try {
            // Reopens when the handle was never created or has been closed; if opening throws, the
            // exception is logged and the previous value, possibly null, is returned.
            if (null == dbCommon || !dbCommon.isOpen()) {
                dbCommon = D.c.openOrCreateDatabase(
                        C.DB_PATH + "bsitaiwan.db",
                        Context.MODE_PRIVATE, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dbCommon;
    }

    public static boolean checkTableExists(SQLiteDatabase db, String tablename)
            throws Exception {
        // count(0) always yields a single row, so the result is true only when sqlite_master lists
        // a table with this name.
        String sql = "select count(0) num from sqlite_master where type='table' and name='"
                + tablename + "'";
        boolean result = false;

        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    if (cursor.getInt(0) > 0) {
                        L.d("有此TABLE[" + tablename + "]");
                        result = true;
                    }
                } while (cursor.moveToNext());
            }
            close(cursor);
        }
        return result;
    }

    protected abstract void release(SQLiteDatabase db);

    protected abstract void createTable(SQLiteDatabase db);

    public static void close(SQLiteStatement stat) {
        try {
            if (null != stat) {
                stat.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void close(Cursor cursor) {
        try {
            // Cursors that are already closed are skipped, so calling this twice on the same
            // cursor does nothing the second time.
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
