/*
 * Stores string settings as name and value rows in one SQLite table, with the name as primary key.
 * A lazily created shared instance creates and empties the table, while the static helpers work on
 * a database the caller passes in. setProperty is the upsert path: it asks isStatusNameInProperty,
 * then updates the existing row or inserts a new one, and getProperty reads the value back. Each
 * helper hands its exceptions to L.e and swallows them, so a failure shows up as false, null or no
 * change rather than as a thrown exception.
 */
package com.melnorix.bsitaiwan.Db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.melnorix.bsitaiwan.Global.L;

public class StatusProperty extends BSIDB {

    private StatusProperty() {}

    private static StatusProperty statusProperty;

    /**
     * Creates the shared instance on the first call and returns it afterwards. release sets the
     * field back to null, so the next call after release builds a fresh instance.
     */
    public static StatusProperty getInstance() {
        if (statusProperty == null)
            statusProperty = new StatusProperty();

        return statusProperty;
    }

    public static final String TABLE_NAME = "Status_Property";

    // FIELDS
    private static final String STATUS_NAME = "STATUS_NAME";
    private static final String STATUS_VALUE = "STATUS_VALUE";
    /**
     * These public names are values stored in the STATUS_NAME column, not extra columns; the table
     * has only the two columns above.
     */
    public static final String LEAVE_APP_MESSAGE = "leave_app_message";
    public static final String GCM_ID = "GCM_ID";
    public static final String GCM_OK = "GCM_OK";
    public static final String GPS = "GPS";
    public static final String GPS_CHECK = "GPS_CHECK";
    public static final String ENDLOCATION = "endlocation";
    public static final String RULE = "rule";
    public static final String KMH_OR_MPH = "kmh_or_mph";
    public static final String SPEEDUNIT = "speedunit";
    public static final String RUNNING_VOICE = "running_voice";
    public static final String FACEBOOKID = "FACEBOOKID";
    public static final String WECHATID = "WECHATID";
    public static final String EMAIL = "email";
    public static final String SOURCE = "SOURCE";
    public static final String AGE = "AGE";
    public static final String PHONE = "phone";
    public static final String GET_900 = "get_900";
    public static final String GET_1000 = "get_1000";
    public static final String RESTORE = "restore";
    public static final String CONTINUOUS_COUNT = "continuous_count";
    public static final String CONTINUOUS_DAY = "continuous_day";

    /**
     * This query and the two select queries below end with an opening quote, so callers append the
     * quote-escaped name and then a closing quote.
     */
    private static String deletePropertySQL = "delete from " + TABLE_NAME
            + " where " + STATUS_NAME + " ='";

    /**
     * Placeholder 1 takes the name and placeholder 2 takes the value, as bound in setProperty.
     */
    public static final String setPropertySql = "insert into "
            + TABLE_NAME + "(" + STATUS_NAME + ","
            + STATUS_VALUE + ") values(?,?)";

    public static final String isStatusNameInPropertySQL = "select "
            + STATUS_NAME + " from " + TABLE_NAME + " where " + STATUS_NAME + " ='";

    public static final String getStatusSQL = "select " + STATUS_VALUE
            + " from " + TABLE_NAME + " where " + STATUS_NAME + " ='";

    /**
     * Runs against the database from getDbCommon; a failure is printed and ignored, so the caller
     * carries on whether or not the table exists.
     */
    public void checkTableExists() {
        try {
            if (!checkTableExists(getDbCommon(), TABLE_NAME)) {
                createTable(getDbCommon());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void createTable(SQLiteDatabase db) {

        synchronized (this) {
            try {

                // The existence check and IF NOT EXISTS both let a repeated call succeed without
                // error when the table is already there.
                if (!checkTableExists(db, TABLE_NAME)) {
                    StringBuilder sql = new StringBuilder();
                    sql.append("CREATE TABLE IF NOT EXISTS ");
                    sql.append(TABLE_NAME);
                    sql.append("(");
                    // Because the name is the primary key, inserting an existing name fails, which
                    // is why setProperty checks for the name before inserting.
                    sql.append(STATUS_NAME).append(" TEXT NOT NULL PRIMARY KEY,");
                    sql.append(STATUS_VALUE).append(" TEXT NOT NULL");
                    sql.append(");");

                    db.execSQL(sql.toString());
                    sql.setLength(0);
                }
            } catch (Exception e) {
                L.e(e);
            }
        }
    }

    @Override
    protected void release(SQLiteDatabase db) {
        synchronized (this) {
            // Deletes every row but keeps the table, then drops the shared instance.
            db.execSQL("delete from " + TABLE_NAME);
            statusProperty = null;
        }
    }

    public static boolean isStatusNameInProperty(SQLiteDatabase db,
                                                 String statusName) {
        Cursor cursor = null;
        try {

            // quotes are doubled so the name stays inside the SQL literal
            cursor = db.rawQuery(isStatusNameInPropertySQL + String.valueOf(statusName).replace("'", "''") + "'",
                    null);
            // Only the presence of a row matters; its value is never read.
            if (cursor != null && cursor.moveToFirst()) {
                return true;
            }
        } catch (Exception e) {
            L.e(e);
        } finally {
            close(cursor);
        }
        return false;
    }

    /**
     * Returns the value of the matching row, or null when no row matches or the query throws.
     */
    public static String getProperty(SQLiteDatabase db, String statusName) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(getStatusSQL + String.valueOf(statusName).replace("'", "''") + "'", null);
            if (cursor != null && cursor.moveToFirst()) {
                // The loop moves to another row only if getString throws; since names are unique
                // there is at most one row, so the first pass normally returns.
                do {
                    try {
                        return cursor.getString(0);
                    } catch (Exception e) {
                        L.e(e);
                    }
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            L.e(e);
        } finally {
            close(cursor);
        }
        return null;
    }

    /**
     * Deleting a name that has no row changes nothing; errors are swallowed.
     */
    public static void deleteProperty(SQLiteDatabase db, String statusName) {
        try {
            db.execSQL(deletePropertySQL + String.valueOf(statusName).replace("'", "''") + "'");
        } catch (Exception e) {
            L.e(e);
        }
    }

    /**
     * Changes only an existing row; for an absent name it affects zero rows and inserts nothing.
     */
    public static void updateProperty(SQLiteDatabase db, String statusName, String statusValue) {
        SQLiteStatement statement = null;

        StringBuilder query = new StringBuilder();
        query.append("update ").append(TABLE_NAME).append(" set ").append(STATUS_VALUE).append(" = ? where ").append(STATUS_NAME).append(" =?");

        try {
            statement = db.compileStatement(query.toString());
            // Concatenating with "" turns a null value into the text "null", which also keeps the
            // NOT NULL column satisfied.
            statement.bindString(1, "" + statusValue);
            statement.bindString(2, "" + statusName);
            statement.execute();
            statement.clearBindings();
            statement.close();
        } catch (Exception ex) {
            L.e(ex);
        } finally {
            if (statement != null)
                statement.close();
        }
    }

    /**
     * Example: on an empty table, setProperty(db, GPS, "y") finds no row and inserts (GPS, y);
     * calling it again with "n" finds the row and updates its value to n.
     */
    public static void setProperty(SQLiteDatabase db, String statusName,
                                   String statusValue) {
        SQLiteStatement statement = null;

        try {
            if (isStatusNameInProperty(db, statusName)) {
                updateProperty(db, statusName, statusValue);
            } else {
                statement = db
                        .compileStatement(setPropertySql);
                statement.bindString(1, "" + statusName);
                statement.bindString(2, "" + statusValue);
                statement.execute();
                statement.clearBindings();
                statement.close();
            }
        } catch (Exception ex) {
            L.e(ex);
        } finally {
            if (statement != null)
                statement.close();
        }
    }
}
