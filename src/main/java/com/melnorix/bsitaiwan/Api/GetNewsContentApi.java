/*
 * Fetches one news item by id, merges its lesson word into the local news store, and broadcasts
 * the result with the lesson word attached. createParameter must run first to set the request
 * code, handler, request id and news id, and to build the URL with the id in place of :newsId.
 * callApi performs the GET, or in local test mode waits and uses testData, then stores the body in
 * response_obj and calls parse. parse updates any stored rows with that id. If the store returns
 * null instead, it builds a News from the response and saves that. callApi always returns null, so
 * results reach listeners only via sendBroadcast.
 */
package com.melnorix.bsitaiwan.Api;

import android.os.Handler;

import com.melnorix.bsitaiwan.Custom.BroadCastData;
import com.melnorix.bsitaiwan.Db.NewsTable;
import com.melnorix.bsitaiwan.Entity.News;
import com.melnorix.bsitaiwan.Global.C;
import com.melnorix.bsitaiwan.Global.D;
import com.melnorix.bsitaiwan.Global.L;
import com.melnorix.bsitaiwan.Global.T;
import com.melnorix.bsitaiwan.Receiver.BSIReceiver;
import com.melnorix.bsitaiwan.Util.HttpRequest;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetNewsContentApi extends BSIApi
{
    private HttpResponse             response      = null;
    /**
     * Id of the requested news, parsed in createParameter. parse looks up stored rows by this
     * value, not by the id inside the response.
     */
    private int                      newsId        = -1;
    String                           testData      = "";

    @Override
    public JSONObject callApi()
    {
        try
        {
            L.d(API_NAME + " [" + reqId + "] url[" + url + "] para[" + parameter.toString() + "] token[" + token + "] nameValue[" + nameValuePairs.toString() + "]");
            url = url + parameter;
            String res;
            // Currently is testing API by local, skip the request and set dummy
            // data for receiving it.
            if (!IS_LOCAL_TEST)
            {
                res = HttpRequest.get(D.c, url);
            }
            else
            {
                // Simulates network delay
                Thread.sleep(3000);
                res = testData;
            }
            L.d(API_NAME + " [" + reqId + "] res[" + res + "]");

            // When isServerError flags the body, a failure broadcast is sent and parse is skipped.
            if (isServerError(res))
            {
                sendBroadcast(false, null);
                return null;
            }
            // This endpoint answers with a single JSON object rather than an array. A body that is
            // not one throws and is reported as a failure.
            this.response_obj = new JSONObject(res);
        }
        catch (Exception e)
        {
            L.e(e);
            sendBroadcast(false, null);
            return null;
        }

        parse();
        return null;
    }

    @Override
    public void parse()
    {
        try
        {
            // Updates the lesson word of the stored news with this id;
            // if none is stored, saves the news from the response.
            if (response_obj == null)
                return;

            // optString does not throw when lessonWord is absent, so a missing field still leads
            // to a success broadcast.
            String lessonWord = this.response_obj.optString("lessonWord");

            // Any non-null list, even an empty one, takes this branch. Only the listed rows get
            // the lesson word, and nothing else from the response is applied.
            ArrayList<News> newses = NewsTable.getInstance().getNewsesById(newsId);
            if (newses != null)
            {
                for (News n : newses)
                {
                    n.lessonWord = lessonWord;
                    // Each stored row is saved back with only lessonWord changed; its other fields
                    // keep their stored values.
                    NewsTable.getInstance().save(n);
                }
            }
            else
            {

                // Reached only when getNewsesById returned null. The new News is built from the
                // same response_obj and already carries the lesson word.
                JSONObject jObj = this.response_obj;
                if (jObj != null)
                {
                    News news = new News();
                    news.lessonWord = lessonWord;
                    if (jObj.has("id"))
                    {
                        news.id = jObj.getInt("id");
                    }
                    if (jObj.has("title"))
                    {
                        news.title = jObj.getString("title");
                    }
                    if (jObj.has("createdDate"))
                    {
                        String str = jObj.getString("createdDate");

                        try
                        {
                            // Created before parsing so that an unparsable date ends up null below
                            // rather than as the current time.
                            news.createdDate = Calendar.getInstance();
                            news.createdDate.setTime(C.sdf_yyyy_MM_ddTHH_mm_ssZ.parse(str));
                        }
                        catch (ParseException e)
                        {
                            e.printStackTrace();
                            news.createdDate = null;
                        }
                    }
                    if (jObj.has("type"))
                    {
                        news.type = jObj.getString("type");
                    }
                    if (jObj.has("media"))
                    {
                        news.media = jObj.getString("media");
                        if (news.media.contains("203.0.113.10"))
                        {
                            news.media = news.media.replace("203.0.113.10", "203.0.113.20");
                        }
                    }
                    if (jObj.has("content"))
                    {
                        news.content = jObj.getString("content");
                    }
                    if (jObj.has("status"))
                    {
                        // An off status is recorded here, but the item is still saved. The list
                        // API skips such items instead.
                        if (jObj.getString("status").equals(C.STATUS.on.getValue()))
                        {
                            news.status = C.STATUS.on;
                        }
                        else if (jObj.getString("status").equals(C.STATUS.off.getValue()))
                        {
                            news.status = C.STATUS.off;
                        }
                    }
                    if (jObj.has("lessonURL"))
                    {
                        news.lessonURL = jObj.getString("lessonURL");
                    }
                    // Saving runs once per SubCategories entry, with subCat and cat overwritten
                    // each time. Without that array the new News is not stored, yet a success
                    // broadcast still follows.
                    if (jObj.has("SubCategories"))
                    {
                        JSONArray subCats = jObj.getJSONArray("SubCategories");
                        if (subCats != null)
                        {
                            for (int j = 0; j < subCats.length(); j++)
                            {
                                JSONObject subCatObj = subCats.getJSONObject(j);
                                if (subCatObj.has("id"))
                                {
                                    news.subCat = subCatObj.getInt("id");
                                }

                                if (subCatObj.has("Category"))
                                {
                                    JSONObject catObj = subCatObj.getJSONObject("Category");
                                    if (catObj.has("id"))
                                    {
                                        news.cat = catObj.getInt("id");
                                    }
                                }
                                NewsTable.getInstance().save(news);
                            }
                        }
                    }
                }
            }
            // The lesson word is sent on every success, whether stored rows were updated or a new
            // one was built.
            sendBroadcast(true, lessonWord);
        }
        catch (Exception e)
        {
            L.e(e);
            sendBroadcast(false, null);
        }
    }

    @Override
    public void createParameter(int what, Handler handler, Object... para)
    {
        try
        {
            API_NAME = "http://203.0.113.20/api/news/:newsId";

            this.requestCode = what;
            this.handler = handler;
            this.reqId = T.getReqId();
            url = API_NAME;
            // para[0] must be a numeric String, e.g. "57" gives .../api/news/57. Otherwise the
            // exception is only logged, newsId stays -1 and url keeps the :newsId placeholder.
            newsId = Integer.valueOf((String) para[0]);
            url = url.replace(":newsId", String.valueOf(newsId));
        }
        catch (Exception e)
        {
            L.e(e);
        }
    }

    @Override
    public void release()
    {
        handler = null;
        url = null;
        parameter = null;
        response_arr = null;
        response_obj = null;
    }

    private void sendBroadcast(boolean result, String lessonWord)
    {
        BroadCastData broadCastData = new BroadCastData();
        broadCastData.messageType = result ? BSIReceiver.TYPE_GET_NEWS_CONTENT_SUCCESS : BSIReceiver.TYPE_GET_NEWS_CONTENT_FAIL;
        // key carries the lesson word on success and null on every failure path.
        broadCastData.key = lessonWord;
        T.sendBroadcast(broadCastData);
    }
}
