/*
 * Abstract base for one server request. It holds the request's state: url, parameter, handler,
 * request id, result codes and places for a JSON object, a JSON array or plain text response. It
 * also defines shared JSON key names, failure cause codes and host constants. Subclasses fill the
 * request in createParameter, perform it in callApi, turn the response into stored data in parse,
 * and drop references in release. isServerError treats a null or empty response as a server
 * failure.
 */
package com.melnorix.bsitaiwan.Api;

import android.app.ProgressDialog;
import android.os.Handler;

import com.melnorix.bsitaiwan.Global.T;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BSIApi {

    public static final String NEW_DOMAIN = "203.0.113.10";
    public static final String OLD_DOMAIN = "203.0.113.20";
    /**
     * Read once when HTTP is initialized, so changing isSSH later does not change HTTP.
     */
    static boolean isSSH = false;
    public static final String HOST = "http://" + NEW_DOMAIN + "/";
    public static final String CMS_URL = HOST + "api/";
    static final String HTTP = isSSH ? "https://" : "http://";
    /**
     * When true, a subclass such as GetCategoriesApi uses its own canned data instead of a network
     * call.
     */
    boolean IS_LOCAL_TEST = false;
    public long updateTime = 0;
    public Object paremeters[] = null;
    public Handler handler = null;
    public String url = null;
    public String token = null;
    public String resolution = null;
    public String parameter = "";
    /**
     * The 1 is only the initial capacity; the list grows as pairs are added.
     */
    public List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
    public Map<String, String> params = new HashMap<String, String>();
    public JSONObject response_obj = null;
    public JSONArray response_arr = null;
    public String returnString = null;
    public int reqId = 0;
    public int retry = 3;
    public ProgressDialog progressDialog = null;
    public int cause = 0;
    public int requestCode = 0;
    public int responseCode = 0;
    public String text = null;
    /**
     * CAUSE_OK is 0; the two failure causes use the values 998 and 999 so they stay apart from it.
     */
    public static final int CAUSE_OK = 0;
    public static final int CAUSE_NO_NETWORK = 998; //Device no connect network
    public static final int CAUSE_SERVER_ERROR = 999;  //Server no connect or error
    public static final int CON_TIMEOUT = 10000;
    public static final int READ_TIMEOUT = 16000;
    public String API_NAME = null;
    public static final int RETRY_COUNT = 3;
    public static final String NO_NETWORK = "NO_NETWORK";
    public static final String AuthenticateFailed = "Authenticate Failed";
    public static final String UPDATE_TIME_CAMERA = "updatetime_camera";
    public static final String UPDATE_TIME_TYPE0 = "updatetime_type0";
    public static final String UPDATE_TIME_TYPE1 = "updatetime_type1";
    public static final String CATEGORY = "Category";
    public static final String SUB_CATEGORIES = "SubCategories";
    public static final String BANNERS = "Banners";
    public static final String ID = "id";
    public static final String TITLE = "title";
    public static final String SEQ_NUM = "seqNum";
    public static final String STATUS = "status";
    public static final String TYPE = "type";
    public static final String MEDIA = "media";
    public static final String URL = "url";
    public static final String CREATED_DATE = "createdDate";
    public static final String LESSON_WORD = "lessonWord";
    public static final String PHONE = "phone";
    public static final String EMAIL = "email";
    public static final String RULE = "rule";
    public static final String CONTENT = "content";
    public static final String LESSON_URL = "lessonURL";
    public static final String MESSAGE = "message";

    /**
     * In the shown subclass this must run before callApi, because it sets the url that callApi
     * requests.
     */
    public abstract void createParameter(int requestCode, Handler handler, Object... object);

    public abstract JSONObject callApi();

    public abstract void parse();

    public abstract void release();

    /**
     * A null or empty body is a failure; any non-empty text passes, even text that fails to parse
     * later.
     */
    public boolean isServerError(String response) {
        return T.isNullOrEmpty(response);
    }
}
