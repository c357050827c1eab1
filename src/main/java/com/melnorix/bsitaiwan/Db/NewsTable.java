/*
 * Stores News entities in a SQLite table named News and reads them back, through one shared
 * instance that uses the common database handle from the base class. save tries an update matched
 * on id, cat and subCat, and inserts only when no row matched. getFieldValues maps entity fields
 * to columns: a -1 int or a null or empty string becomes SQL NULL, and the date is stored as
 * formatted text. Each read builds a select, walks the cursor with getContentBycursor and closes
 * the cursor in a finally block. getContentBycursor reads columns by position, in the order
 * createTable declares them. release empties the table and clears the shared instance, so the next
 * getInstance builds a new one.
 */
package com.melnorix.bsitaiwan.Db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melnorix.bsitaiwan.Entity.News;
import com.melnorix.bsitaiwan.Global.C;
import com.melnorix.bsitaiwan.Global.T;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;

public class NewsTable extends BSIDB {
    public static final String TABLE_NAME = "News";
    public static final String ID = "id";
    public static final String TITLE = "title";
    public static final String CREATED_DATE = "createdDate";
    public static final String TYPE = "type";
    public static final String MEDIA = "media";
    public static final String CONTENT = "content";
    public static final String STATUS = "status";
    public static final String LESSON_URL = "lessonURL";
    public static final String LESSON_WORD = "lessonWord";
    public static final String CAT= "cat";
    public static final String SUB_CAT= "subCat";
    /**
     * Shared instance, created on the first getInstance call and set back to null by release.
     */
    public static NewsTable newsTable;

    private NewsTable(){
    }

    /**
     * Creates the instance lazily; repeated calls return the same object until release clears the
     * field.
     */
    public static NewsTable getInstance() {
        if (newsTable == null) {
            newsTable = new NewsTable();
        }
        return newsTable;
    }

    /**
     * Creates the table only when the base-class check reports it absent. Any exception is printed
     * and swallowed, so the caller carries on whether or not the table now exists.
     */
    public void checkTableExists() {
        try {
            if (!BSIDB.checkTableExists(getDbCommon(), TABLE_NAME)) {
                createTable(getDbCommon());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void createTable(SQLiteDatabase db) {
        // This column order fixes the indexes 0 to 10 that getContentBycursor reads, so adding or
        // reordering a column means updating those indexes too.
        getDbCommon()
                .execSQL(
                        "create table News ("
                                + "id INTEGER,"
                                + "title text,"
                                + "createdDate text,"
                                + "type text,"
                                + "media text,"
                                + "content text,"
                                + "status text,"
                                + "lessonURL text,"
                                + "lessonWord text,"
                                + "cat INTEGER,"
                                + "subCat INTEGER);");
    }

    /**
     * Example: a News with id 5, an empty title and cat -1 gives id=5, title NULL and cat NULL. An
     * empty string is therefore stored the same way as a missing one.
     */
    public ContentValues getFieldValues(News news) {
        ContentValues values = new ContentValues();
        if (news.id != -1) {
            values.put(ID, news.id);
        } else {
            values.putNull(ID);
        }

        if (!T.isNullOrEmpty(news.title)) {
            values.put(TITLE, news.title);
        } else {
            values.putNull(TITLE);
        }

        // The same formatter parses this text back in getContentBycursor, so both sides must keep
        // the same pattern.
        if (news.createdDate != null) {
            values.put(CREATED_DATE,
                    C.sdf_yyyy_MM_ddTHH_mm_ssZ.format(news.createdDate.getTime()));
        } else {
            values.putNull(CREATED_DATE);
        }

        if (!T.isNullOrEmpty(news.type)) {
            values.put(TYPE, news.type);
        } else {
            values.putNull(TYPE);
        }

        if (!T.isNullOrEmpty(news.media)) {
            values.put(MEDIA, news.media);
        } else {
            values.putNull(MEDIA);
        }

        if (!T.isNullOrEmpty(news.content)) {
            values.put(CONTENT, news.content);
        } else {
            values.putNull(CONTENT);
        }
        // A missing status is stored as the off value rather than NULL, so reading the row back
        // yields off.
        if (news.status != null) {
            values.put(STATUS, news.status.getValue());
        } else {
            values.put(STATUS, C.STATUS.off.getValue());
        }
        if (!T.isNullOrEmpty(news.lessonURL)) {
            values.put(LESSON_URL, news.lessonURL);
        } else {
            values.putNull(LESSON_URL);
        }
        if (!T.isNullOrEmpty(news.lessonWord)) {
            values.put(LESSON_WORD, news.lessonWord);
        } else {
            values.putNull(LESSON_WORD);
        }
        if (news.cat != -1) {
            values.put(CAT, news.cat);
        } else {
            values.putNull(CAT);
        }

        if (news.subCat != -1) {
            values.put(SUB_CAT, news.subCat);
        } else {
            values.putNull(SUB_CAT);
        }
        return values;
    }

    /**
     * Works as an upsert: update returns the number of rows it changed, and zero triggers an
     * insert. Exceptions are printed and swallowed, so the caller cannot tell that a save failed.
     */
    public void save(News news) {
        try {
            int result = update(news);
            if (result <= 0) {
                insert(news);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, or -1 when the insert fails; save ignores
     * the value.
     */
    private long insert(News news) {
        ContentValues values = getFieldValues(news);

        return getDbCommon().insert(TABLE_NAME, null, values);
    }

    /**
     * A row matches only when id, cat and subCat all agree. A News with the same id under another
     * subCat therefore counts as a separate row, and save inserts it instead of overwriting.
     */
    public int update(News news) {
        ContentValues values = getFieldValues(news);

        return getDbCommon()
                .update(
                        TABLE_NAME,
                        values,
                        ID + "=? AND " + CAT + "=? AND " + SUB_CAT + "=?",
                        new String[]{String.valueOf(news.id), String.valueOf(news.cat), String.valueOf(news.subCat)});
    }

    /**
     * Removes every row but keeps the table.
     */
    public void delete() {
        getDbCommon().execSQL("delete from News");
    }

    /**
     * The quoted value is text, and SQLite converts it to a number for comparison because the
     * subCat column has INTEGER affinity. Only rows with that subCat are removed.
     */
    public void deleteBySubCat(int subCat){
        getDbCommon().execSQL("delete from News" + " where " + SUB_CAT + "=" + "'" + String.valueOf(subCat)
                + "'");
    }

    /**
     * Reads the current row only; it does not move the cursor. Positions come from select *
     * returning columns in createTable order. A NULL id, cat or subCat becomes -1, mirroring
     * getFieldValues.
     */
    public News getContentBycursor(Cursor cursor) {

        News news = new News();

        news.id = (cursor.isNull(0)) ? (-1) : (cursor.getInt(0));

        news.title =   (cursor.getString(1));

        // An unparsable date prints the stack trace and leaves createdDate unset, instead of
        // failing the whole row.
        if (!cursor.isNull(2)) {
            String createdDateString = cursor.getString(2);
            try {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(C.sdf_yyyy_MM_ddTHH_mm_ssZ
                        .parse(createdDateString));
                news.createdDate = Calendar.getInstance();
                news.createdDate.setTime(calendar.getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        news.type = cursor.getString(3);
        news.media = cursor.getString(4);
        news.content = cursor
                .getString(5);
        // A status text equal to neither on nor off leaves status as the new News object had it.
        if (cursor.getString(6).equals(C.STATUS.on.getValue()))
            news.status = C.STATUS.on;
        else if (cursor.getString(6).equals(C.STATUS.off.getValue()))
            news.status = C.STATUS.off;
        news.lessonURL = cursor.getString(7);
        news.lessonWord = cursor.getString(8);
        news.cat = (cursor.isNull(9)) ? (-1) : (cursor.getInt(9));
        news.subCat = (cursor.isNull(10)) ? (-1) : (cursor.getInt(10));

        return news;
    }

    /**
     * Returns every row, or null rather than an empty list when the table is empty or the query
     * fails. A row that throws while mapping is skipped, and the remaining rows are still
     * collected.
     */
    public ArrayList<News> getNewses() {
        Cursor cursor = null;
        ArrayList<News> list = null;
        try {
            try {
                String sql = "select * from " + TABLE_NAME + ";";
                cursor = getDbCommon().rawQuery(sql, null);
                // moveToFirst is false for an empty result, so list stays null.
                if (cursor != null && cursor.moveToFirst()) {
                    list = new ArrayList<News>();
                    News content = null;
                    do {
                        try {
                            content = getContentBycursor(cursor);
                            list.add(content);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            // Runs even after an exception, in which case cursor may still be null.
            close(cursor);
        }
        return list;
    }

    /**
     * Can return several rows, because rows are matched on id, cat and subCat together, so one id
     * may appear under several categories. Returns null when nothing matches.
     */
    public ArrayList<News> getNewsesById(int ID) {
        Cursor cursor = null;
        ArrayList<News> list = null;
        try {
            try {
                String sql = "select * from " + TABLE_NAME + " where " + this.ID + "=" + "'" + String.valueOf(ID)
                        + "';";
                cursor = getDbCommon().rawQuery(sql, null);
                if (cursor != null && cursor.moveToFirst()) {
                    list = new ArrayList<News>();
                    News mContent = null;
                    do {
                        try {
                            mContent = getContentBycursor(cursor);
                            list.add(mContent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            close(cursor);
        }
        return list;
    }

    /**
     * When several rows share the id, the loop keeps overwriting mContent, so the last row read is
     * returned. Returns null when nothing matches or the only row fails to map.
     */
    public News getNewsById(int ID) {
        Cursor cursor = null;
        News  mContent = null;
        try {
            try {
                String sql = "select * from " + TABLE_NAME + " where " + this.ID + "=" + "'" + String.valueOf(ID)
                        + "';";
                cursor = getDbCommon().rawQuery(sql, null);
                if (cursor != null && cursor.moveToFirst()) {

                    do {
                        try {
                            mContent = getContentBycursor(cursor);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            close(cursor);
        }
        return mContent;
    }


    /**
     * Example: ids ["3","7"] builds "id in (?, ?) GROUP BY id" with args 3 and 7, giving one row
     * per matching id. A null or empty list builds "in ()", which SQLite treats as matching
     * nothing, so the result is null.
     */
    public ArrayList<News> getNewsesByIds(ArrayList<String> ids) {
        Cursor cursor = null;
        ArrayList<News> list = null;
        try {
            try {
                // ids are bound as arguments instead of being written into the query
                StringBuilder placeholders = new StringBuilder();
                String[] args = null;
                if (ids != null) {
                    args = ids.toArray(new String[0]);
                    for (int i = 0; i < args.length; i++) {
                        if (i > 0) {
                            placeholders.append(", ");
                        }
                        placeholders.append("?");
                    }
                }
                String sql = "select * from " + TABLE_NAME + " where " + this.ID + " in " + ("(" + placeholders + ") GROUP BY " + this.ID + ";");
                cursor = getDbCommon().rawQuery(sql, args);
                if (cursor != null && cursor.moveToFirst()) {
                    list = new ArrayList<News>();
                    News mContent = null;
                    do {
                        try {
                            mContent = getContentBycursor(cursor);
                            list.add(mContent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            close(cursor);
        }
        return list;
    }

    /**
     * Returns the rows for one subCat, or null when none match; mapping works the same way as in
     * getNewses.
     */
    public ArrayList<News> getNewsesBySubCat(int SubCat) {
        Cursor cursor = null;
        ArrayList<News> list = null;
        try {
            try {
                String sql = "select * from " + TABLE_NAME + " where " + this.SUB_CAT + "=" + "'" + String.valueOf(SubCat)
                        + "';";
                cursor = getDbCommon().rawQuery(sql, null);
                if (cursor != null && cursor.moveToFirst()) {
                    list = new ArrayList<News>();
                    News mContent = null;
                    do {
                        try {
                            mContent = getContentBycursor(cursor);
                            list.add(mContent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            close(cursor);
        }
        return list;
    }

    /**
     * Under this object's lock, empties the table on the given handle and drops the shared
     * instance. Any later getInstance call then creates a fresh object.
     */
    @Override
    protected void release(SQLiteDatabase db) {
        synchronized (this) {
            db.execSQL("delete from News");
            newsTable = null;
        }
    }
}
