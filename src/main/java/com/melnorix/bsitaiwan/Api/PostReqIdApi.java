/*
 * Registers the device's push token with the server by POSTing it as a form field, then broadcasts
 * whether the server created the record. createParameter sets the URL and adds the gcmToken pair
 * from its first argument. callApi sends the POST and judges success only by the HTTP status, so
 * parse has no work to do. callApi always returns null.
 */
package com.melnorix.bsitaiwan.Api;

import android.os.Handler;

import com.melnorix.bsitaiwan.Custom.BroadCastData;
import com.melnorix.bsitaiwan.Global.D;
import com.melnorix.bsitaiwan.Global.L;
import com.melnorix.bsitaiwan.Global.T;
import com.melnorix.bsitaiwan.Receiver.BSIReceiver;
import com.melnorix.bsitaiwan.Util.HttpRequest;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class PostReqIdApi extends BSIApi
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
                // The whole HttpResponse is kept, rather than a body string, because only its
                // status code decides the outcome.
                response = HttpRequest.post_getHttpResponse(D.c, url, nameValuePairs);
                res = null;
            }
            else
            {
                // Simulates network delay
                Thread.sleep(3000);
                res = testData;
            }
            // On the network path res is null, so this line logs only the request id.
            L.d(API_NAME + " [" + reqId + "] res[" + res + "]");

            // Only 201 Created counts as success. Any other status, including 200, sends a failure
            // broadcast.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_CREATED)
            {
                sendBroadcast(true);
            }
            else
            {
                sendBroadcast(false);
            }

            return null;
        }
        catch (Exception e)
        {
            L.e(e);
            sendBroadcast(false);
            return null;
        }

    }

    /**
     * Left empty because callApi decides the outcome from the status code and never calls parse.
     */
    @Override
    public void parse()
    {
        
    }

    @Override
    public void createParameter(int what, Handler handler, Object... para)
    {
        try
        {
            API_NAME = "http://203.0.113.20/api/visitors";
            this.requestCode = what;
            this.handler = handler;
            this.reqId = T.getReqId();
            url = API_NAME;
            // para[0] must be a String; it is sent as the gcmToken form field of the POST body.
            nameValuePairs.add(new BasicNameValuePair("gcmToken", (String) para[0]));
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
        broadCastData.messageType = result ? BSIReceiver.TYPE_POST_REQID_SUCCESS : BSIReceiver.TYPE_POST_REQID_FAIL;
        T.sendBroadcast(broadCastData);
    }
}
