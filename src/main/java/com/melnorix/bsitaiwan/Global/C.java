/*
 * Holds shared constants and helpers: string tokens and keys, app path fragments, date patterns
 * each with a ready SimpleDateFormat, small enums that carry text labels or sizes, and mutable
 * globals for menu width and database path. Each formatter is a single static instance shared by
 * every caller. listToString and stringToList form a pair: the first joins a list with a separator
 * and the second splits the string on that separator again.
 */
package com.melnorix.bsitaiwan.Global;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class C {

    public static final String HANDLER_PUT_STRING_KEY = "msg";
    public static final String HANDLER_PUT_STRING_KEY2 = "msg2";
    public static final String APP_TEXT_SIZE = "appTextSize";
    public static final String APP_TOUR = "APP_TOUR";
    public static final String STATUS_PROPERTY = "statusProperty";

    public static final String RGT = "]";
    public static final String LFT = "[";
    public static final String LFT_RGT = "][";
    public static final String SEPERATE_SIGN = ", ";
    public static final String EMPTY = "";
    public static final String SPACE = " ";
    public static final String NULL = "null";
    public static final String DESH = "-";
    public static final String UTF8 = "utf-8";
    public static final String TAGS = "tags";
    public static final String SLASH_N = "\n";
    public static final String UNDERLINE = "_";
    public static final String COM = "'";
    public static final String PREVIOUS_VIEWED = "PREVIOUS_VIEWED";
    public static final String DIARY = "DIARY";
    public static final String TITLE = "TITLE";
    public static final String CONTENT = "content";
    public static final String QUESTION_MARK = "?";

    public static final String Y = "y";
    public static final String N = "n";

    public static final String APP_PATH = "/bsitaiwan/";
    /**
     * Both paths are built from APP_PATH, so they share its leading and trailing slashes:
     * "/bsitaiwan/Media/" and "/bsitaiwan/log/".
     */
    public static final String APP_MEDIA_PATH = APP_PATH + "Media/";
    public static final String APP_LOG_PATH = APP_PATH + "log/";
    public static final String FRONT_COVER = "FRONT_COVER";
    public static final String REAR_COVER = "REAR_COVER";
    /**
     * These equal Android's ViewGroup.LayoutParams values WRAP_CONTENT (-2) and MATCH_PARENT (-1).
     */
    public static final int WRAP_CONTENT = -2;
    public static final int MATCH_PARENT = -1;
    public static final String GREENSTORE = "GREENSTORE";
    public static final String MAKEUP = "MAKEUP";
    public static final String TABLEWARE = "TABLEWARE";
    public static final String MONEY = "$";
    public static final String NEWS = "NEWS";

    public static final String GCM_PROJECT_ID = "YOUR_GCM_PROJECT_ID";
    /**
     * When used as a pattern, the slash and hyphen are not pattern letters, so they print as
     * literal text around the digits.
     */
    public static final String yyyyMMdd_ = "/yyyyMMdd-";
    /**
     * Despite the constant's name, the pattern uses single M and d, so month and day print without
     * a leading zero.
     */
    public static final String yyyy_MM_dd_HHmmss = "yyyy/M/d HH:mm:ss";
    public static final String yyyy_M_d = "yyyy/M/d";
    public static final String yyyyMMdd_HHmmss = "yyyyMMdd_HHmmss";
    /**
     * The quoted 'T' and 'Z' are literal text, so formatting does not convert to UTC; it uses the
     * formatter's time zone.
     */
    public static final String yyyy_MM_ddTHH_mm_ssZ = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    public static final String yyyy_MM_dd = "yyyy/MM/dd";
    public static final String MM_dd_yyyy_HHmm = "M/d/yyyy HH:mm";
    public static final String Hmm_a = "H:mm a";
    public static final String dMMMMyyyy = "d MMMM yyyy";
    public static final String Hmm = "H:mm";
    public static final String HHmm = "HH:mm";

    /**
     * Locale.US keeps month names and am/pm markers in English whatever the device locale.
     */
    public static final SimpleDateFormat sdf_yyyy_MM_dd_HHmmss = new SimpleDateFormat(yyyy_MM_dd_HHmmss, Locale.US);

    public static final SimpleDateFormat sdf_yyyy_M_d = new SimpleDateFormat(yyyy_M_d, Locale.US);

    public static final SimpleDateFormat sdf_yyyyMMdd_HHmmss = new SimpleDateFormat(yyyyMMdd_HHmmss, Locale.US);

    public static final SimpleDateFormat sdf_yyyy_MM_ddTHH_mm_ssZ = new SimpleDateFormat(yyyy_MM_ddTHH_mm_ssZ, Locale.US);

    public static final SimpleDateFormat sdf_yyyy_MM_dd = new SimpleDateFormat(yyyy_MM_dd, Locale.US);

    public static final SimpleDateFormat sdf_MM_dd_yyyy_HHmm = new SimpleDateFormat(MM_dd_yyyy_HHmm, Locale.US);

    /**
     * H is the 0 to 23 hour, so the a marker is printed alongside a 24-hour value.
     */
    public static final SimpleDateFormat sdf_Hmm_a = new SimpleDateFormat(Hmm_a, Locale.US);

    /**
     * Locale.CHINESE makes the full month name (MMMM) print in Chinese.
     */
    public static final SimpleDateFormat sdf_dMMMMyyyy = new SimpleDateFormat(dMMMMyyyy, Locale.CHINESE);

    public enum NAV {
        hamburger, back
    }

    /**
     * Each constant carries the same text as its name, and getValue returns it.
     */
    public enum STATUS {
        on("on"), off("off");
        private String value = null;

        STATUS(String v) {
            value = v;
        }

        public String getValue() {
            return value;
        }
    }

    public enum BTYPE {
        /**
         * _null carries the text "null", the same as C.NULL, and Banner uses it as the default for
         * its type field.
         */
        file("file"), link("link"), _null("null");
        private String value = null;

        BTYPE(String v) {
            value = v;
        }

        public String getValue() {
            return value;
        }
    }

    public enum TEXT_SIZE {
        /**
         * Each constant pairs a label string with an int size: s is 16, m is 20 and l is 24.
         */
        s("小", 16), m("中", 20), l("大", 24);

        private String key = null;
        private int value = -1;

        TEXT_SIZE(String k, int i) {
            key = k;
            value = i;
        }

        public String getKey() {
            return key;
        }

        public int getValue() {
            return value;
        }

        /**
         * Ignores which constant it is called on and returns a new list of all three labels in
         * declaration order: s, m, l.
         */
        public ArrayList<String> getKeys() {
            ArrayList<String> tmp = new ArrayList<>();

            for (TEXT_SIZE t : TEXT_SIZE.values())
                tmp.add(t.getKey());

            return tmp;
        }
    }

    /**
     * Stays -1 until code assigns it at runtime; it is public and not final.
     */
    public static int MENU_WIDTH = -1;

    @SuppressLint("SdCardPath")
    public static String DB_PATH = "/data/data/com.melnorix.bsitaiwan/";
    public static final String DATABASE_NAME = "bsitaiwan.db";

    /**
     * @param data      list
     * @param seperator separator
     * @return String string
     */
    public static String listToString(ArrayList<String> data, String seperator) {
        // A null list gives "" rather than null. A separator that fails T.isNullOrEmpty returns
        // null before joining. Otherwise TextUtils.join calls toString on each element, so ["a",
        // "b"] with SEPERATE_SIGN gives "a, b".
        String str;
        if (data == null) {
            str = "";
        } else {
            if (T.isNullOrEmpty(seperator))
                return null;

            str = TextUtils.join(seperator, data.toArray());
        }
        return str;
    }

    /**
     * @param data      string data
     * @param seperator separator
     * @return list
     */
    public static ArrayList<String> stringToList(String data, String seperator) {
        // Returns null, not an empty list, for data that fails the T.isNullOrEmpty check.
        // String.split treats the separator as a regular expression and drops trailing empty
        // strings, so a separator such as LFT or QUESTION_MARK would need quoting. For example,
        // "a, b" with ", " gives a new mutable list [a, b], reversing listToString.
        ArrayList<String> tags = null;
        if (T.isNullOrEmpty(data)) {
            tags = null;
        } else {
            tags = new ArrayList<>(Arrays.asList(data.split(seperator)));
        }
        return tags;
    }
}
