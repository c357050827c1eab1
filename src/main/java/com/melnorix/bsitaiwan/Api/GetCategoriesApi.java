/*
 * Fetches the category list and replaces the local category table with it. createParameter sets
 * the endpoint and request id, and callApi performs an HTTP GET on url plus parameter. callApi
 * parses the body as a JSON array and hands it to parse. parse deletes all stored categories, then
 * rebuilds each Category with its SubCategories and Banners and saves them one by one. The outcome
 * goes out as a success or fail broadcast through T.sendBroadcast, and callApi returns null in
 * every case.
 */
package com.melnorix.bsitaiwan.Api;

import android.os.Handler;

import com.melnorix.bsitaiwan.Custom.BroadCastData;
import com.melnorix.bsitaiwan.Db.CategoryTable;
import com.melnorix.bsitaiwan.Entity.Banner;
import com.melnorix.bsitaiwan.Entity.Category;
import com.melnorix.bsitaiwan.Entity.SubCategory;
import com.melnorix.bsitaiwan.Global.C;
import com.melnorix.bsitaiwan.Global.D;
import com.melnorix.bsitaiwan.Global.L;
import com.melnorix.bsitaiwan.Global.T;
import com.melnorix.bsitaiwan.Receiver.BSIReceiver;
import com.melnorix.bsitaiwan.Util.HttpRequest;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetCategoriesApi extends BSIApi {

    /**
     * Declared but not assigned anywhere in this class.
     */
    private HttpResponse response = null;
    String testData = "";

    @Override
    public JSONObject callApi() {
        try {
            // Logged before the parameter is appended, so the log shows the base url and parameter
            // separately.
            L.d(API_NAME + " [" + reqId + "] url[" + url + "] para[" + parameter.toString() + "] " + "nameValue[" + nameValuePairs.toString() + "]");
            // url is changed in place. A second callApi without a new createParameter would append
            // parameter again.
            url = url + parameter;
            String result;
            // IS_LOCAL_TEST is false by default, so the network path runs. The test path returns
            // testData after a 3 second pause.
            if (!IS_LOCAL_TEST) {
                result = HttpRequest.get(D.c, url);
            } else {
                result = testData;
                Thread.sleep(3000);
            }
            L.d(API_NAME + " [" + reqId + "] res[" + result + "]");
            // A null or empty result broadcasts failure and returns without calling parse, so the
            // stored categories stay as they were.
            if (isServerError(result)) {
                sendBroadcast(false);
                return null;
            }
            // A body that is not a JSON array throws JSONException, which the catch turns into a
            // fail broadcast.
            response_arr = new JSONArray(result);
        } catch (Exception e) {
            L.e(e);
            sendBroadcast(false);
            return null;
        }
        // Reached only after response_arr was built. parse has its own catch, so its failures also
        // end in a broadcast.
        parse();
        return null;
    }

    @Override
    public void parse() {
        try {
            if (response_arr != null) {
                // Every stored category is deleted before any new one is saved. If an exception
                // stops the loop, the table keeps only the categories saved up to that point.
                CategoryTable.getInstance().delete();
                for (int i = 0; i < response_arr.length(); ++i) {
                    JSONObject jsonObject = response_arr.getJSONObject(i);
                    if (jsonObject != null) {
                        Category category = new Category();
                        // A missing key leaves that field at its default value; present keys of
                        // the wrong type throw and end the whole parse.
                        if (jsonObject.has(ID)) {
                            category.id = jsonObject.getInt(ID);
                        }
                        if (jsonObject.has(TITLE)) {
                            category.title = jsonObject.getString(TITLE);
                        }
                        if (jsonObject.has(SUB_CATEGORIES)) {
                            JSONArray jsonArray = jsonObject.getJSONArray(SUB_CATEGORIES);
                            if (jsonArray != null) {
                                // The list is created only when the key is present, so a category
                                // without that key gets no new list here.
                                category.SubCategories = new ArrayList<SubCategory>();
                                for (int j = 0; j < jsonArray.length(); ++j) {
                                    JSONObject item = jsonArray.getJSONObject(j);
                                    if (item != null) {
                                        SubCategory subCategory = new SubCategory();
                                        if (item.has(ID)) {
                                            subCategory.id = item.getInt(ID);
                                        }
                                        if (item.has(TITLE)) {
                                            subCategory.title = item.getString(TITLE);
                                        }
                                        if (item.has(SEQ_NUM)) {
                                            subCategory.seqNum = item.getInt(SEQ_NUM);
                                        }
                                        // A status of "on" is recorded, and "off" skips the entry
                                        // so it is never added. A missing or unknown status is
                                        // still added with no status set. Example: entries with
                                        // on, off and no status give two subcategories.
                                        if (item.has(STATUS)) {
                                            if (item.getString(STATUS).equals(C.STATUS.on.getValue())) {
                                                subCategory.status = C.STATUS.on;
                                            } else if (item.getString(STATUS).equals(C.STATUS.off.getValue())) {
                                                subCategory.status = C.STATUS.off;
                                                continue;
                                            }
                                        }
                                        category.SubCategories.add(subCategory);
                                    }
                                }
                            }
                        }
                        if (jsonObject.has(BANNERS)) {
                            JSONArray jsonArray = jsonObject.getJSONArray(BANNERS);
                            if (jsonArray != null) {
                                category.Banners = new ArrayList<Banner>();
                                for (int j = 0; j < jsonArray.length(); ++j) {
                                    JSONObject item = jsonArray.getJSONObject(j);
                                    if (item != null) {
                                        Banner banner = new Banner();
                                        if (item.has(ID)) {
                                            banner.id = item.getInt(ID);
                                        }
                                        if (item.has(TYPE)) {
                                            // A type matching none of the three values leaves
                                            // banner.type unset, and the banner is still kept.
                                            if (item.getString(TYPE).equals(C.BTYPE.file.getValue())) {
                                                banner.type = C.BTYPE.file;
                                            } else if (item.getString(TYPE).equals(C.BTYPE.link.getValue())) {
                                                banner.type = C.BTYPE.link;
                                            } else if (item.getString(TYPE).equals(C.BTYPE._null.getValue())) {
                                                banner.type = C.BTYPE._null;
                                            }
                                        }
                                        if (item.has(MEDIA)) {
                                            banner.media = item.getString(MEDIA);
                                            // String.replace swaps every occurrence of OLD_DOMAIN,
                                            // so older media addresses point at NEW_DOMAIN.
                                            if (banner.media.contains(BSIApi.OLD_DOMAIN)) {
                                                banner.media = banner.media.replace(BSIApi.OLD_DOMAIN, BSIApi.NEW_DOMAIN);
                                            }
                                        }
                                        if (item.has(SEQ_NUM)) {
                                            banner.seqNum = item.getInt(SEQ_NUM);
                                        }
                                        if (item.has(STATUS)) {
                                            if (item.getString(STATUS).equals(C.STATUS.on.getValue())) {
                                                banner.status = C.STATUS.on;
                                            } else if (item.getString(STATUS).equals(C.STATUS.off.getValue())) {
                                                banner.status = C.STATUS.off;
                                                continue;
                                            }
                                        }
                                        if (item.has(URL)) {
                                            banner.url = item.getString(URL);
                                        }
                                        category.Banners.add(banner);
                                    }
                                }
                            }
                        }
                        // Saved even when it has no subcategories or banners.
                        CategoryTable.getInstance().save(category);
                    }
                }
                // Sent only after every category is saved.
                sendBroadcast(true);
            }
        } catch (Exception e) {
            L.e(e);
            // Any parse or save error sends the fail broadcast, even when some categories were
            // already saved.
            sendBroadcast(false);
        }
    }

    @Override
    public void createParameter(int _requestCode, Handler _handler, Object... object) {
        try {
            // API_NAME holds the full endpoint and also serves as the label in log lines.
            API_NAME = CMS_URL + "categories/";
            requestCode = _requestCode;
            handler = _handler;
            // reqId is only used in log lines in this class.
            reqId = T.getReqId();
            url = API_NAME;
        } catch (Exception e) {
            L.e(e);
        }
    }

    @Override
    public void release() {
        // Drops the request and response references. createParameter resets handler and url but
        // not parameter.
        handler = null;
        url = null;
        parameter = null;
        response_arr = null;
        response_obj = null;
    }

    private void sendBroadcast(boolean isSuccess) {
        BroadCastData broadCastData = new BroadCastData();
        // The message type is the only data set on the broadcast, so receivers learn success or
        // failure and nothing else.
        broadCastData.messageType = isSuccess ? BSIReceiver.TYPE_GET_CATEGORIES_SUCCESS : BSIReceiver.TYPE_GET_CATEGORIES_FAIL;
        T.sendBroadcast(broadCastData);
    }
}
