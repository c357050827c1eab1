/*
 * Fetches a small settings record of email, phone and rule, stores each value as a common status
 * property, and broadcasts success or failure. createParameter sets the fixed URL and the request
 * bookkeeping. callApi performs the GET, or the local test delay with testData, stores the body as
 * a JSON array and calls parse. parse reads only the first element. callApi always returns null,
 * so outcomes travel only as broadcasts.
 */
package com.melnorix.bsitaiwan.Api;

import android.os.Handler;

import com.melnorix.bsitaiwan.Custom.BroadCastData;
import com.melnorix.bsitaiwan.Db.StatusProperty;
import com.melnorix.bsitaiwan.Global.D;
import com.melnorix.bsitaiwan.Global.L;
import com.melnorix.bsitaiwan.Global.T;
import com.melnorix.bsitaiwan.Receiver.BSIReceiver;
import com.melnorix.bsitaiwan.Util.HttpRequest;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetOthersApi extends BSIApi
{
    private HttpResponse             response      = null;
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

            // When isServerError flags the body, a failure broadcast is sent and the stored
            // properties are left as they were.
            if (isServerError(res))
            {
                sendBroadcast(false);
                return null;
            }
            // The body must be a JSON array, even though only its first element is used.
            this.response_arr = new JSONArray(res);
        }
        catch (Exception e)
        {
            L.e(e);
            sendBroadcast(false);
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
            if (this.response_arr != null)
            {
                // Read before anything is deleted. An empty array makes getJSONObject(0) throw, so
                // the stored properties stay untouched and a failure is broadcast.
                JSONObject jObj = this.response_arr.getJSONObject(0);
                // All three keys are deleted before any is set, so a key absent from the response
                // does not keep a value from an earlier fetch.
                StatusProperty.deleteProperty(StatusProperty.getDbCommon(), "email");
                StatusProperty.deleteProperty(StatusProperty.getDbCommon(), "phone");
                StatusProperty.deleteProperty(StatusProperty.getDbCommon(), "rule");
                // Each key is written only if the response contains it.
                if (jObj.has("email"))
                {
                    StatusProperty.setProperty(StatusProperty.getDbCommon(), "email", jObj.getString("email"));
                }
                if (jObj.has("phone"))
                {
                    StatusProperty.setProperty(StatusProperty.getDbCommon(), "phone", jObj.getString("phone"));
                }
                if (jObj.has("rule"))
                {
                    StatusProperty.setProperty(StatusProperty.getDbCommon(), "rule", jObj.getString("rule"));
                }
                sendBroadcast(true);
            }
        }
        catch (Exception e)
        {
            L.e(e);
            sendBroadcast(false);
        }
    }

    @Override
    public void createParameter(int what, Handler handler, Object... para)
    {
        try
        {
            // This endpoint takes no arguments, so para is ignored.
            API_NAME = "http://203.0.113.20/api/others/";
            this.requestCode = what;
            this.handler = handler;
            this.reqId = T.getReqId();
            url = API_NAME;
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

    private void sendBroadcast(boolean result)
    {
        BroadCastData broadCastData = new BroadCastData();
        broadCastData.messageType = result ? BSIReceiver.TYPE_GET_OTHERS_SUCCESS : BSIReceiver.TYPE_GET_OTHERS_FAIL;
        T.sendBroadcast(broadCastData);
    }
}
