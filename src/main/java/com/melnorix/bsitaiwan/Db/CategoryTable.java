/*
 * Stores Category objects in one SQLite table of four columns: id, title, and two text columns
 * that hold the sub-category and banner lists as JSON arrays. getFieldValues turns a Category into
 * a row and getContentBycursor turns a row back by column position, so the column order set in
 * createTable must match what select * returns. Writes go through save, which tries an update by
 * id and inserts only when no row changed. All methods use the shared handle from BSIDB, and
 * checkTableExists should run first so the table exists before any read or write. getCategories
 * also reorders and filters rows by matching titles against five string resources.
 */
package com.melnorix.bsitaiwan.Db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melnorix.bsitaiwan.Entity.Banner;
import com.melnorix.bsitaiwan.Entity.Category;
import com.melnorix.bsitaiwan.Entity.SubCategory;
import com.melnorix.bsitaiwan.Global.C;
import com.melnorix.bsitaiwan.Global.D;
import com.melnorix.bsitaiwan.Global.T;
import com.melnorix.bsitaiwan.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryTable extends BSIDB {
    public static final String TABLE_NAME = "Categories";
    public static final String ID = "id";//Integer
    public static final String TITLE = "title";//String
    public static final String SUB_CATEGORIES = "SubCategories";//ArrayList<SubCategory>
    public static final String BANNERS = "Banners";//ArrayList<Banner>

    public static final String SEQ_NUM = "seqNum";
    public static final String STATUS = "status";
    public static final String TYPE = "type";
    public static final String MEDIA = "media";
    public static final String URL = "url";

    /**
     * Lazily created by getInstance and set back to null by release, so a later getInstance builds
     * a fresh instance.
     */
    public static CategoryTable categoryTable;

    private CategoryTable() {
    }

    public static CategoryTable getInstance() {
        if (null == categoryTable) {
            categoryTable = new CategoryTable();
        }
        return categoryTable;
    }

    /**
     * Creates the table only when sqlite_master does not list it; any failure is logged and not
     * rethrown.
     */
    public void checkTableExists() {
        try {
            if (!BSIDB.checkTableExists(BSIDB.getDbCommon(), TABLE_NAME)) {
                createTable(BSIDB.getDbCommon());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void createTable(SQLiteDatabase db) {
        // Runs on the shared handle rather than the db argument; the column order here is the
        // order getContentBycursor reads by index (0 id, 1 title, 2 sub-categories, 3 banners).
        BSIDB.getDbCommon().execSQL("create table " + TABLE_NAME + " (" +
                ID + " INTEGER," +
                TITLE + " text," +
                SUB_CATEGORIES + " text," +
                BANNERS + " text" +
                ");");
    }

    public ContentValues getFieldValues(Category category) {
        ContentValues contentValues = new ContentValues();
        // An id of -1 is stored as NULL, and getContentBycursor turns a NULL id back into -1.
        if (category.id != -1) {
            contentValues.put(ID, category.id);
        } else {
            contentValues.putNull(ID);
        }
        if (!T.isNullOrEmpty(category.title)) {
            contentValues.put(TITLE, category.title);
        } else {
            contentValues.putNull(TITLE);
        }
        // A null or empty list is stored as NULL, so reading the row back gives a null list rather
        // than an empty one.
        if (null != category.SubCategories && category.SubCategories.size() > 0) {
            JSONArray array = new JSONArray();
            JSONObject object;
            for (SubCategory sc : category.SubCategories) {
                object = new JSONObject();
                // A JSONException here is logged and the partly filled object is still appended; a
                // null status throws a NullPointerException that this catch does not handle, which
                // save absorbs in its own catch.
                try {
                    object.put(ID, sc.id);
                    object.put(TITLE, sc.title);
                    object.put(SEQ_NUM, sc.seqNum);
                    object.put(STATUS, sc.status.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                array.put(object);
            }
            contentValues.put(SUB_CATEGORIES, array.toString());
        } else {
            contentValues.putNull(SUB_CATEGORIES);
        }
        if (null != category.Banners && category.Banners.size() > 0) {
            JSONArray array = new JSONArray();
            JSONObject object;
            for (Banner banner : category.Banners) {
                object = new JSONObject();
                try {
                    object.put(ID, banner.id);
                    // Enum fields are stored through getValue(), and the reader maps the same
                    // strings back to the constants.
                    object.put(TYPE, banner.type.getValue());
                    object.put(MEDIA, banner.media);
                    object.put(SEQ_NUM, banner.seqNum);
                    object.put(STATUS, banner.status.getValue());
                    object.put(URL, banner.url);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                array.put(object);
            }
            contentValues.put(BANNERS, array.toString());
        } else {
            contentValues.putNull(BANNERS);
        }
        return contentValues;
    }

    /**
     * update returns the number of rows changed; only when that is zero or less is a new row
     * inserted. Exceptions from either step are logged and not rethrown.
     */
    public void save(Category category) {
        try {
            if (update(category) <= 0) {
                insert(category);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private long insert(Category category) {
        ContentValues contentValues = getFieldValues(category);
        return getDbCommon().insert(TABLE_NAME, null, contentValues);
    }

    public int update(Category category) {
        ContentValues contentValues = getFieldValues(category);
        // Rebuilds the full row, so every column, including both JSON lists, is replaced in each
        // row whose id matches.
        return getDbCommon().update(TABLE_NAME, contentValues, ID + "=?", new String[]{String.valueOf(category.id)});
    }

    public void delete() {
        // Removes every row but keeps the table.
        getDbCommon().execSQL("delete from " + TABLE_NAME);
    }

    /**
     * Reads columns by position, so it expects the cursor to come from select * on this table. If
     * a JSON list fails to parse part-way, the list keeps the entries read before the failure.
     */
    public Category getContentBycursor(Cursor cursor) {
        Category category = new Category();

        category.id = cursor.isNull(0) ? -1 : cursor.getInt(0);
        category.title = cursor.getString(1);

        if (!cursor.isNull(2)) {
            try {
                JSONArray array = new JSONArray(cursor.getString(2));
                category.SubCategories = new ArrayList<SubCategory>();
                SubCategory subCategory;
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    subCategory = new SubCategory();

                    subCategory.id = object.getInt(ID);
                    subCategory.title = object.getString(TITLE);
                    subCategory.seqNum = object.getInt(SEQ_NUM);

                    // A status string matching neither on nor off leaves the field at whatever
                    // value a new SubCategory has.
                    if (object.getString(STATUS).equals(C.STATUS.on.getValue())) {
                        subCategory.status = C.STATUS.on;
                    } else if (object.getString(STATUS).equals(C.STATUS.off.getValue())) {
                        subCategory.status = C.STATUS.off;
                    }

                    category.SubCategories.add(subCategory);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!cursor.isNull(3)) {

            try {
                JSONArray array = new JSONArray(cursor.getString(3));
                category.Banners = new ArrayList<Banner>();
                Banner banner;
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    banner = new Banner();

                    banner.id = object.getInt(ID);
                    // Types that match none of file, link or _null leave banner.type unset in the
                    // same way.
                    if (object.getString(TYPE).equals(C.BTYPE.file.getValue())) {
                        banner.type = C.BTYPE.file;
                    } else if (object.getString(TYPE).equals(C.BTYPE.link.getValue())) {
                        banner.type = C.BTYPE.link;
                    } else if (object.getString(TYPE).equals(C.BTYPE._null.getValue())) {
                        banner.type = C.BTYPE._null;
                    }
                    banner.media = object.getString(MEDIA);
                    banner.seqNum = object.getInt(SEQ_NUM);
                    if (object.getString(STATUS).equals(C.STATUS.on.getValue())) {
                        banner.status = C.STATUS.on;
                    } else if (object.getString(STATUS).equals(C.STATUS.off.getValue())) {
                        banner.status = C.STATUS.off;
                    }
                    banner.url = object.getString(URL);

                    category.Banners.add(banner);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // Runs in finally, so banners are sorted ascending by seqNum even when parsing
                // stopped early; for example seqNums 3 and 1 give 3 - 1 = 2, placing the 3 after
                // the 1. Sub-categories keep their stored order.
                if (null != category.Banners && category.Banners.size() > 0) {
                    Collections.sort(category.Banners, new Comparator<Banner>() {
                        @Override
                        public int compare(Banner lhs, Banner rhs) {
                            return lhs.seqNum - rhs.seqNum;
                        }
                    });
                }
            }
        }
        return category;
    }

    /**
     * Returns null when the table has no rows or the query fails; a row that fails to convert is
     * logged and left out.
     */
    public ArrayList<Category> getCategories() {
        ArrayList<Category> categories = null;
        Cursor cursor = null;
        try {
            cursor = getDbCommon().rawQuery("select * from " + TABLE_NAME + ";", null);
            if (null != cursor && cursor.moveToFirst()) {
                categories = new ArrayList<Category>();
                do {
                    try {
                        categories.add(getContentBycursor(cursor));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            BSIDB.close(cursor);
        }

        // Builds the result in a fixed order of five titles: ZuiXinJiaoDian, XunLianXiaoYuan,
        // BiaoZhunYiTi, ChanYeZhuTi, AboutBSI. Each loop stops at its first match, so a duplicate
        // title keeps only its earliest row, and a row with any other title is dropped. For
        // example, stored rows [AboutBSI, other, ZuiXinJiaoDian] come back as [ZuiXinJiaoDian,
        // AboutBSI]. When no title matches, the result is an empty list, not null.
        if (null != categories && categories.size() > 0) {
            ArrayList<Category> tempCategories = new ArrayList<>();
            for (Category category : categories) {
                if (category.title.equals(D.c.getString(R.string.ZuiXinJiaoDian))) {
                    tempCategories.add(category);
                    break;
                }
            }
            for (Category category : categories) {
                if (category.title.equals(D.c.getString(R.string.XunLianXiaoYuan))) {
                    tempCategories.add(category);
                    break;
                }
            }
            for (Category category : categories) {
                if (category.title.equals(D.c.getString(R.string.BiaoZhunYiTi))) {
                    tempCategories.add(category);
                    break;
                }
            }
            for (Category category : categories) {
                if (category.title.equals(D.c.getString(R.string.ChanYeZhuTi))) {
                    tempCategories.add(category);
                    break;
                }
            }
            for (Category category : categories) {
                if (category.title.equals(D.c.getString(R.string.AboutBSI))) {
                    tempCategories.add(category);
                    break;
                }
            }
            return tempCategories;
        }
        return null;
    }

    public Category getCategoryById(int categoryId) {
        Category category = null;
        // The id is compared as a quoted literal, so categoryId 5 becomes where id='5'.
        String sql = "select * from " + TABLE_NAME + " where " + ID + EQUAL + "'" + categoryId + "';";
        Cursor cursor = null;
        try {
            cursor = getDbCommon().rawQuery(sql, null);
            if (null != cursor && cursor.moveToFirst()) {
                // Each matching row overwrites category, so the last row for the id wins; null is
                // returned when nothing matches or the query fails.
                do {
                    try {
                        category = getContentBycursor(cursor);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            BSIDB.close(cursor);
        }
        return category;
    }

    /**
     * Returns the sub-category ids of every row, in row order and then list order, keeping
     * duplicates. The result is null when there are no rows, and an empty list when rows exist but
     * none has sub-categories.
     */
    public ArrayList<Integer> getSubCategoryIds() {
        ArrayList<Category> categories = null;
        Cursor cursor = null;

        try {
            cursor = getDbCommon().rawQuery("select * from " + TABLE_NAME + ";", null);
            if (null != cursor && cursor.moveToFirst()) {
                categories = new ArrayList<Category>();
                do {
                    try {
                        categories.add(getContentBycursor(cursor));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            BSIDB.close(cursor);
        }

        if (null != categories) {
            ArrayList<Integer> mCategories = new ArrayList<>();
            for (Category category : categories) {
                // Rows saved with an empty or null list have a NULL column and thus a null list
                // here, so they are skipped.
                if (null == category.SubCategories) {
                    continue;
                } else {
                    for (SubCategory subCategory : category.SubCategories) {
                        mCategories.add(subCategory.id);
                    }
                }
            }
            return mCategories;
        } else {
            return null;
        }
    }

    /**
     * Same flattening as the method above, limited to rows whose id equals categoryId; an unknown
     * id returns null rather than an empty list.
     */
    public ArrayList<Integer> getSubCategoryIds(int categoryId) {
        ArrayList<Category> categories = null;
        Cursor cursor = null;

        try {
            String sql = "select * from " + TABLE_NAME + " where " + ID + EQUAL + "'" + String.valueOf(categoryId) + "';";
            cursor = getDbCommon().rawQuery(sql, null);
            if (null != cursor && cursor.moveToFirst()) {
                categories = new ArrayList<Category>();
                do {
                    try {
                        categories.add(getContentBycursor(cursor));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            BSIDB.close(cursor);
        }

        if (null != categories) {
            ArrayList<Integer> mCategories = new ArrayList<>();
            for (Category category : categories) {
                if (null == category.SubCategories) {
                    continue;
                } else {
                    for (SubCategory subCategory : category.SubCategories) {
                        mCategories.add(subCategory.id);
                    }
                }
            }
            return mCategories;
        } else {
            return null;
        }
    }

    @Override
    protected void release(SQLiteDatabase db) {
        // The row delete and the reset of the shared instance happen together while holding this
        // instance's lock; the table itself stays in place.
        synchronized (this) {
            db.execSQL("delete from " + TABLE_NAME);
            categoryTable = null;
        }
    }
}
