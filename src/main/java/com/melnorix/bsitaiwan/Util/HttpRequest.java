/*
 * Wraps HTTP GET, POST, PUT and DELETE calls in static helpers built on either HttpURLConnection
 * or the Apache HttpClient. Depending on the method, the result is a body string, a raw
 * HttpResponse, a status code or a download flag. Most single-attempt methods catch their own
 * errors and return null. The retrying get and post overloads call them repeatedly with a growing
 * pause, and return NO_NETWORK when T.isNetworkOK is false. Pooled clients on custom ports come
 * from getHttpClient for http and from MySSLSocketFactory.createMyHttpClient for https.
 * HttpResponses carries the request details of sendHTTPRequest together with its status and body.
 */
package com.melnorix.bsitaiwan.Util;

import android.content.Context;
import android.util.Log;

import com.melnorix.bsitaiwan.Global.L;
import com.melnorix.bsitaiwan.Global.T;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/*
 * http傳送request服務
 * */
public class HttpRequest {

	/**
	 * Passed as the first argument of L.d in the retrying post, in the four-argument get and in
	 * delete.
	 */
	public static final String TAG = "HttpRequest";
	/**
	 * Milliseconds, as both HttpURLConnection and HttpConnectionParams take them. The
	 * default-timeout get, delete and retrying post overloads pass this value with READ_TIMEOUT:
	 * 10 s to connect and 20 s per read.
	 */
	public static final int CON_TIMEOUT = 10000;//連線逾時設定10000
	public static final int READ_TIMEOUT = 20000;//讀取逾時設定20000
	public static final int RETRY_COUNT = 1;//重試計數設定1
	/**
	 * Returned by the retrying get and post instead of a server reply when T.isNetworkOK is false.
	 * Because it is a non-empty string, callers must compare against it before treating the result
	 * as a body.
	 */
	public static final String NO_NETWORK = "NO_NETWORK";//先定義字串

	/**
	 * Sends a request with HttpURLConnection; for POST the params are written to the body,
	 * otherwise they are appended to the url as the query string.
	 */
	public static HttpResponses sendHTTPRequest(int reqId, String url, String method, String params, int connectionTO,
			boolean trustAllCerts, int readTO, String charset) throws Exception, ConnectException {
		// Status -1 and a null body are placeholders overwritten before a normal return. On any
		// failure the exception propagates after the finally block disconnects, so callers never
		// receive them.
		HttpResponses responses = new HttpResponses(url, params, method, -1, null);
		HttpURLConnection con = null;
		try {
			if (trustAllCerts) {
				// verify server certificates against the platform trust store for all https connections
				SSLContext sslContext = SSLContext.getInstance("SSL");
				sslContext.init(null, null, new SecureRandom());
				// setDefaultSSLSocketFactory is process-wide. Every later HttpsURLConnection in
				// the app uses this factory, not only the one opened here, and a fresh context is
				// installed on each call that sets the flag.
				HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
			}
			L.d("reqId [" + reqId + "] URL=[" + url + "]");
			L.d("reqId [" + reqId + "] Params=[" + params + "]");
			con = (HttpURLConnection) new URL(!method.equals("POST") ? url + "?" + params : url).openConnection();
			con.setRequestMethod(method);
			con.setInstanceFollowRedirects(true);
			con.setUseCaches(false);
			con.setDefaultUseCaches(false);
			con.setDoInput(true);
			// getOutputStream below works only when doOutput is true, so it is enabled exactly
			// when the body is written.
			con.setDoOutput(method.equals("POST"));
			con.setConnectTimeout(connectionTO);
			con.setReadTimeout(readTO);
			if (method.equals("POST")) {
				DataOutputStream out = new DataOutputStream(con.getOutputStream());
				try {
					// writeBytes keeps only the low byte of each char, so params must already be
					// percent-encoded ASCII for the body to match the string.
					out.writeBytes(params);
					out.flush();
				} finally {
					// Closed before the reply is read, so the whole body has been handed to the
					// connection first.
					out.close();
				}
			}
			// The charset argument names the reply encoding. An unknown name makes
			// InputStreamReader throw UnsupportedEncodingException, which propagates to the
			// caller.
			BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream(), charset));
			try {
				// Starting from "" keeps the first concatenation from producing "null". Each line
				// is re-terminated with CRLF whatever its original ending, so a body "a\nb"
				// becomes "a\r\nb\r\n".
				responses.setResponse("");
				String line;
				while ((line = reader.readLine()) != null) {
					responses.setResponse(responses.getResponse() + line + "\r\n");
				}
			} finally {
				reader.close();
			}
			// HttpURLConnection throws from getInputStream for status 400 and above, so a status
			// stored on this path is normally below 400; error replies surface as exceptions
			// instead.
			responses.setStatus(con.getResponseCode());
			L.d("reqId [" + reqId + "] Code=[" + con.getResponseCode() + "] Response=[" + responses.toString() + "]");
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
		return responses;
	}
    
	public static String put(Context mContext, String url, String TOKEN, List<NameValuePair> pair) {  
        String result = null;  
         
        try {  
            // Sends the pairs as a UTF-8 form body with PUT and the token header, on a new client
            // per call. BasicResponseHandler returns the body for status codes below 300 and
            // otherwise throws HttpResponseException, a ClientProtocolException. Error statuses
            // and I/O failures therefore both give null.
            DefaultHttpClient httpClient = new DefaultHttpClient();  
            BasicResponseHandler responseHandler = new BasicResponseHandler();  
            HttpPut request = new HttpPut(url);  
            request.setHeader("X-Access-Token", TOKEN);
            request.setEntity(new UrlEncodedFormEntity(pair, "UTF-8"));  
            result = httpClient.execute(request, responseHandler);  
        } catch (ClientProtocolException e) {  
            e.printStackTrace();  
        } catch (IOException e) {  
            e.printStackTrace();  
        }  
        return result;  
    }
	
	
	public static HttpResponse putHttpResponses(Context mContext, String url, String TOKEN, List<NameValuePair> pair) {  
        try {  
            // Sends the same PUT as put, but returns the HttpResponse at any status with its
            // entity unread, so the caller must consume the entity. Null only on
            // ClientProtocolException or IOException.
            DefaultHttpClient httpClient = new DefaultHttpClient();  
            
        	BasicResponseHandler responseHandler = new BasicResponseHandler();  
            HttpPut request = new HttpPut(url);  
            request.setHeader("X-Access-Token", TOKEN);
            request.setEntity(new UrlEncodedFormEntity(pair, "UTF-8"));  
            
            return httpClient.execute(request);
            
        } catch (ClientProtocolException e) {  
            e.printStackTrace();  
        } catch (IOException e) {  
            e.printStackTrace();  
        }  
        return null;  
    }
	
	public static HttpResponse put_getHttpResponse(Context mContext, String url, String TOKEN, List<NameValuePair> pair) {  
        try {  
            // Builds the same request as putHttpResponses and returns its response the same way.
            DefaultHttpClient httpClient = new DefaultHttpClient();  
            
        	BasicResponseHandler responseHandler = new BasicResponseHandler();  
            HttpPut request = new HttpPut(url);  
            request.setHeader("X-Access-Token", TOKEN);
            request.setEntity(new UrlEncodedFormEntity(pair, "UTF-8"));  
            
            return httpClient.execute(request);
            
        } catch (ClientProtocolException e) {  
            e.printStackTrace();  
        } catch (IOException e) {  
            e.printStackTrace();  
        }  
        return null;  
    }
	
	
	public static String post(Context mContext, boolean bsiOrAMO, String url,int port, List<NameValuePair> pair, int count) {  
        // Calls the seven-argument post up to count times with the default timeouts, pausing
        // retryCounter * 300 ms before each retry; count 3 gives attempts after 0, 300 and 600 ms.
        // The loop ends on the first non-empty result. After count failed attempts it returns the
        // last result, null or empty. A count of 0 or less returns null without any request.
        String result = null;
        int retryCounter = 0;
        
        while (result == null || result.equals("")){
        	try {  
	        	// Checked at the top of each pass, so count 1 makes exactly one attempt.
	        	if (retryCounter >= count){
	                break;
	            }
	            
	            if (retryCounter > 0){
	                L.d("retryCounter["+retryCounter+"]");
	                int minSec = retryCounter * 300;
	                try {
	                    Thread.sleep(minSec);
	                } catch (InterruptedException e) {
	                    // An interrupted pause also advances the counter, so it uses up one more
	                    // attempt than a normal failure.
	                    retryCounter++;
	                    L.e(e);
	                }
	            }
	
	            // Checked before every attempt, so losing the network mid-retry returns NO_NETWORK
	            // rather than the earlier empty result.
	            if (!T.isNetworkOK(mContext)){// 判斷網路
	                L.d(TAG, "!T.isNetworkOK(c).........return C.NO_NETWORK",true);
	                return NO_NETWORK; //假如沒網路傳回NO_NETWORK
	            }
	            result = post(mContext, bsiOrAMO, url,port,pair,CON_TIMEOUT,READ_TIMEOUT);//假如有網路就post
	                
	            // The continue goes back to the while test, which is true again for a null or
	            // empty result.
	            if (T.isNullOrEmpty(result)){//判斷字串是否是null或空字串
	                retryCounter++;//重試+1
	                continue;
	            }
	                
	        }catch(Exception e){
	            // Exceptions that the seven-argument post does not catch itself, such as runtime
	            // ones, also count as a failed attempt.
	            L.e(e);
	            retryCounter++;
	        }
        }
        
        return result;  
    }
	
    
    public static String post(Context mContext, String url, List<NameValuePair> pair) {  
        String result = null;  
         
        try {  
            // Plain UTF-8 form POST without the token header. As with put, only status codes below
            // 300 return a body; anything else gives null.
            DefaultHttpClient httpClient = new DefaultHttpClient();  
            BasicResponseHandler responseHandler = new BasicResponseHandler();  
            HttpPost request = new HttpPost(url);  
            request.setEntity(new UrlEncodedFormEntity(pair, "UTF-8"));  
            result = httpClient.execute(request, responseHandler);  
        } catch (ClientProtocolException e) {  
            e.printStackTrace();  
        } catch (IOException e) {  
            e.printStackTrace();  
        }  
        return result;  
    }
    public static String postUrlEncoded(Context mContext, String url, String TOKEN, List<NameValuePair> pair) {  
        String result = null;  
         
        try {  
            // Same as the three-argument post with the X-Access-Token header added.
            DefaultHttpClient httpClient = new DefaultHttpClient();  
            BasicResponseHandler responseHandler = new BasicResponseHandler();  
            HttpPost request = new HttpPost(url);
            request.setHeader("X-Access-Token", TOKEN);
            request.setEntity(new UrlEncodedFormEntity(pair, "UTF-8"));  
            result = httpClient.execute(request, responseHandler);  
        } catch (ClientProtocolException e) {  
            e.printStackTrace();  
        } catch (IOException e) {  
            e.printStackTrace();  
        }  
        return result;  
    }
    
    public static HttpResponse post_getHttpResponse(Context mContext, String url, List<NameValuePair> pair) {  
        try {  
            DefaultHttpClient httpClient = new DefaultHttpClient();  
            BasicResponseHandler responseHandler = new BasicResponseHandler();  
            HttpPost request = new HttpPost(url);  
            // UrlEncodedFormEntity without a charset encodes with the library default ISO-8859-1,
            // unlike the UTF-8 overloads. The response is returned at any status with its entity
            // unread, or null on I/O failures.
            request.setEntity(new UrlEncodedFormEntity(pair));  
            return httpClient.execute(request);
            
        } catch (ClientProtocolException e) {  
            e.printStackTrace();  
        } catch (IOException e) {  
            e.printStackTrace();  
        }  
        return null;  
    }
    
    public static HttpResponse post_getHttpResponse(Context mContext, String url, String TOKEN, List<NameValuePair> pair) {  
        
        try {  
            // Same as the other post_getHttpResponse plus the token header, with the same
            // default-charset encoding.
            DefaultHttpClient httpClient = new DefaultHttpClient();  
            BasicResponseHandler responseHandler = new BasicResponseHandler();  
            HttpPost request = new HttpPost(url);
            request.setHeader("X-Access-Token", TOKEN);
            request.setEntity(new UrlEncodedFormEntity(pair));
            
            return httpClient.execute(request);
            
        } catch (ClientProtocolException e) {  
            e.printStackTrace();  
        } catch (IOException e) {  
            e.printStackTrace();  
        }  
        return null;  
    }
    
    public static String post(Context mContext, String url, String TOKEN, List<NameValuePair> pair) {  
        String result = null;  
        // Multipart POST with the token header. Each pair named media, in any letter case, becomes
        // a file part and every other pair a UTF-8 text part. The body comes back only for status
        // codes below 300. Other statuses give null, as does a media path that cannot be read when
        // the entity is written.
        BasicResponseHandler responseHandler = new BasicResponseHandler();  
        try {  
        	DefaultHttpClient httpClient = new DefaultHttpClient();  
        	HttpPost request = new HttpPost(url);  
            request.setHeader("X-Access-Token", TOKEN);
            
            MultipartEntity Multipart = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            
            if (pair !=null){
                for (int i=0; i < pair.size(); i++) {
                	
                	if (pair.get(i).getName().equalsIgnoreCase("media") ){
                		
                		// The value is taken as a local file path; FileBody reads the file only
                		// when the request body is written during execute.
                		FileBody fb =  new FileBody(new File (pair.get(i).getValue()));
                		FormBodyPart formBodyPart = new FormBodyPart("media",  fb);
                		formBodyPart.addField("Content-Disposition", "form-data");
                		formBodyPart.addField("name", "\"" + pair.get(i).getName() +"\"");
                		formBodyPart.addField("filename", "\"" + fb.getFilename() +"\""); 
                		formBodyPart.addField("Content-Type", "image/jpeg");
                		Multipart.addPart(formBodyPart);
                		
                	}else{
                		Multipart.addPart(pair.get(i).getName(),new StringBody(pair.get(i).getValue(),"text/plain",Charset.forName("UTF-8")));
                	}
                }
            }
            request.setEntity(Multipart);
            
            result = httpClient.execute(request, responseHandler);
            Log.i("test", "test resonseHandler" + responseHandler.toString());
        } catch (ClientProtocolException e) {  
            e.printStackTrace();  
        } catch (IOException e) {  
            e.printStackTrace();  
        }  
        return result;  
    }
    public static HttpResponse postHttpResponse(Context mContext, String url, String TOKEN, List<NameValuePair> pair) {  
          
        
        try { 
        	// Uses the same multipart layout as the four-argument post, with plain FileBody parts
        	// for media. The response is returned at any status with its entity unread, or null on
        	// I/O failures.
        	DefaultHttpClient httpClient = new DefaultHttpClient();  
        	
        	BasicResponseHandler responseHandler = new BasicResponseHandler();  
            HttpPost request = new HttpPost(url);  
            request.setHeader("X-Access-Token", TOKEN);
            
            MultipartEntity Multipart = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            
            if (pair !=null){
                for (int i=0; i < pair.size(); i++) {
                	
                	if (pair.get(i).getName().equalsIgnoreCase("media") ){
                		Multipart.addPart(pair.get(i).getName(),new FileBody(new File (pair.get(i).getValue())));
                	}else{
                		Multipart.addPart(pair.get(i).getName(),new StringBody(pair.get(i).getValue(),Charset.forName("UTF-8")));
                	}
                }
            }
            request.setEntity(Multipart);
            return httpClient.execute(request);
            
        } catch (ClientProtocolException e) {  
            e.printStackTrace();  
        } catch (IOException e) {  
            e.printStackTrace();  
        }  
        return null;  
    }
    
    public static String post(Context c, String url, String sData) {
        String result = null;
        // Sends sData as a JSON body and returns the reply for status codes below 300, otherwise
        // null. StringEntity(String) encodes with ISO-8859-1 by default, so characters outside
        // Latin-1 are not sent as UTF-8.
        DefaultHttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(url);
        try {

            httppost.setEntity(new StringEntity(sData));
            httppost.setHeader("Accept", "application/json");
            httppost.setHeader("Content-type", "application/json");
            
            BasicResponseHandler responseHandler = new BasicResponseHandler();
            result = httpclient.execute(httppost, responseHandler);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }
    
    /***
     * bsiOrAMO: true uses a plain http client on the given port,
     * false an https client on the given port.
     * */
    public static String post(Context mContext, boolean bsiOrAMO, String url, int port,List<NameValuePair> pair, int CONNECTION_TIMEOUT, int READ_TIMEOUT){
    	// Start time for the elapsed-time log written after the body is read.
    	Long Start_T = System.currentTimeMillis();
    	L.d("HttpRequest", "http post url:"+url,true);
        HttpClient httpClient;
        
        String result = null;  
        try {
            if (bsiOrAMO){
                httpClient = HttpRequest.getHttpClient(CONNECTION_TIMEOUT, READ_TIMEOUT, port);
            } else{
            	httpClient = HttpRequest.MySSLSocketFactory.createMyHttpClient(CONNECTION_TIMEOUT, READ_TIMEOUT, port);
            }
            HttpPost httppost = new HttpPost(url);
            
            MultipartEntity Multipart = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            
            if (pair !=null){
                for (int i=0; i < pair.size(); i++) {
                	// Here the file part is keyed by the name pic, not media as in the token
                	// overloads; other values become StringBody parts with no charset given.
                	if (pair.get(i).getName().equalsIgnoreCase("pic") ){
                		Multipart.addPart(pair.get(i).getName(),new FileBody(new File (pair.get(i).getValue())));
                	}else{
                		Multipart.addPart(pair.get(i).getName(),new StringBody(pair.get(i).getValue()));
                	}
                }
            }
            httppost.setEntity(Multipart);
            // The status is not checked: an error page body is read and returned exactly like a
            // success body.
            HttpResponse response = httpClient.execute(httppost);
            // Decoded with the platform default charset, which is UTF-8 on Android. Lines are
            // joined without separators, so "a\nb" becomes "ab".
            BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            
            StringBuilder builder = new StringBuilder();
            for (String line = null; (line = reader.readLine()) != null;) {
            	L.d("HttpRequest", line,true);
                builder.append(line);
            }
            reader.close();
            result = builder.toString();
         
            L.d("HttpRequest", "resp:"+result,true);
           
            L.d("HttpRequest", "Https Post Time(H):["+Long.toString(System.currentTimeMillis()-Start_T)+"]");
        	
        } catch (UnsupportedEncodingException e) {  
            e.printStackTrace();  
        } catch (ClientProtocolException e) {  
            e.printStackTrace();  
        } catch (IOException e) {  
            e.printStackTrace();  
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return result;  
    }
    
    
    /***
     * Post of a query string ("a=1&b=2") as url encoded form parameters
     * */
    public static String post2(String url, String queryString){
    	// Splits queryString on & and each piece at its first =, so "a=1&b=&c&d=x=y" yields a=1,
    	// b="", c="" and d="x=y". Values are re-encoded as UTF-8 form data, so they must be raw:
    	// "a=%20" is sent as a=%2520. Any failure, including a null queryString, is logged and
    	// gives null.
    	Long Start_T = System.currentTimeMillis();
    	HttpClient httpClient;
        
        String result = null;
        L.d("requestURL " + url + " para " + queryString);
        try {
        	httpClient = new DefaultHttpClient();
            
        	HttpPost httppost = new HttpPost(url);

        	//pickup the original query string
        	String[] bufPara = queryString.split( "&" );
        	
			if (bufPara.length > 0){
				
				List <NameValuePair> nvps = new ArrayList <NameValuePair>(bufPara.length);
				
			    for (int i=0; i<bufPara.length; i++){
			    	String [] bufValue = new String [2];
			    	// String.split drops trailing empty pieces but keeps leading and middle ones,
			    	// as in "&a=1" or "a=1&&b=2", and those are skipped here. An empty queryString
			    	// gives a form body with no parameters.
			    	if (bufPara[i].length() == 0) continue; //an empty query string has no parameter
			    	int pos = bufPara [i].indexOf( "=" );
			    	if (pos < 0) pos = bufPara[i].length(); //a parameter without "=" has an empty value
			    	bufValue [0] = bufPara [i].substring(0,pos);
			    	//a parameter may have an empty value
			    	if(pos==bufPara[i].length()){
			    		bufValue[1] =""; 
			    	}else{//else, we extract the substring
			    		bufValue[1] = bufPara [i].substring(pos+1);
			    	}
			    	nvps.add(new BasicNameValuePair(bufValue[0],(bufValue.length ==2) ? bufValue[1]:""));
			    	
			    }
				httppost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
			}
            
            // Any status is read as a body; every line, the last included, gets a trailing "\n".
            HttpResponse response = httpClient.execute(httppost);
            BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line + "\n");
            }
            reader.close();
            result = builder.toString();
            
            L.d("resp:" + result, true);
            
            Long POST_Time = System.currentTimeMillis()-Start_T;
            
        	
        } catch (SocketTimeoutException e) {
			L.e(e);
        } catch (OutOfMemoryError e) {
			// Catching OutOfMemoryError makes a very large reply return null instead of ending the
			// calling thread.
			L.e(e);
        } catch (Exception e) {
			L.e(e);
        }

        return result;
    }
    
    
    /**
     * Created by sendHTTPRequest with the request url, params and method, then filled in with the
     * status and body once the reply is read. All fields have public setters.
     */
    public static class HttpResponses{
        
        private String url = null;
        private String params = null;
        private String method = null;
        private int status = 0;
        private String resp = null;

        public HttpResponses( String url, 
                              String params, 
                              String method, 
                              int status, 
                              String resp){
            
            this.setUrl(url);
            this.setParameterString(params);
            this.setMethod(method);
            this.setStatus(status);
            this.setResponse(resp);
            
        }
        
        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
        
        public String getParameterString() {
            return params;
        }

        public void setParameterString(String params) {
            this.params = params;
        }
        
        public String getMethod() {
            return method;
        }

        public void setMethod(String method) {
            this.method = method;
        }
        
        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
        
        public String getResponse() {
            return resp;
        }

        public void setResponse(String resp) {
            this.resp = resp;
        }        

        /**
         * Returns only the body, which can be null, so log lines that concatenate this object show
         * the body and not the url or status.
         */
        @Override
        public String toString(){
            return this.getResponse();
        }
        
    }
    

    public static String post(String url, String para_msg) {
    	// Posts para_msg in two phases. Any failure while writing disconnects and returns null.
    	// Any failure while reading also gives null, including the IOException that getInputStream
    	// throws for status 400 and above. Reply lines are joined without separators.
    	String response = null;
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = (HttpURLConnection) new URL(url).openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset='utf-8'");
            urlConnection.setRequestProperty("Cache-Control", "no-cache");
            urlConnection.setUseCaches(false);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            // The same 10 s and 20 s as CON_TIMEOUT and READ_TIMEOUT, written out in milliseconds.
            urlConnection.setConnectTimeout(10 * 1000);
            urlConnection.setReadTimeout(20 * 1000);

            OutputStream os = urlConnection.getOutputStream();
            // getBytes uses the platform default charset, UTF-8 on Android, so para_msg must
            // already be form-encoded.
            os.write(para_msg.getBytes());
        } catch (Exception e) {
        	L.d(e.getMessage());
            if (urlConnection != null) {
            	try{
            		urlConnection.disconnect();
            	}catch(Exception e1){
            		L.e(e1);
            	}
            }
            return response;
        }
        try {
            // Let's read the response
            L.d("ResponseCode ["+urlConnection.getResponseCode()+"]");
            BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null)
            {sb.append(line);}
            response = sb.toString();
            urlConnection.disconnect();
            // Cleared after disconnecting so the finally block does not disconnect a second time.
            urlConnection = null;
            
        } catch (Exception e) {
            L.e(e);
        } finally {
            if (urlConnection != null) {
            	try{
            		urlConnection.disconnect();
            	}catch(Exception e){
            		L.e(e);
            	}
            }
        }
        return response;
    }    
    
    
    /***
     * 	@param retryCount Retry count. 
     * */
    public static String get(Context c, String stringURL, int retryCount) {
    	// Retrying get with the 10 s and 20 s default timeouts.
    	return get(c,stringURL,CON_TIMEOUT,READ_TIMEOUT,retryCount);
    }
    
    
    public static String get(Context c, String stringURL, int connectionTO, int readTO,int retryCount) {
    	// Makes up to retryCount calls of the four-argument get, pausing retryCounter * 300 ms
    	// (300, 600, ...), and stops at the first non-empty reply. NO_NETWORK comes back whenever
    	// T.isNetworkOK is false before an attempt. A retryCount of 0 or less returns null without
    	// any request.
    	String responseString = null;
  
    	int retryCounter = 0;
		while (T.isNullOrEmpty(responseString)){
			
			try {
				if (retryCounter >= retryCount){
		            break;
		        }
		        
		        if (retryCounter > 0){
		            L.d("retryCounter["+retryCounter+"]");
		            int minSec = retryCounter * 300;
		            try {
		                Thread.sleep(minSec);
		            } catch (InterruptedException e) {
		                retryCounter++;
		                L.e(e);
		            }
		        }
		        if (!T.isNetworkOK(c)){
		        	return NO_NETWORK;
		        }
		        
		        responseString = get(c, stringURL, connectionTO, readTO);
		            
		        if (T.isNullOrEmpty(responseString)){
		            retryCounter++;
		            continue;
		        }
			}catch(Exception e){
	            L.e(e);
	            retryCounter++;
	        }
			
		}
		
		return responseString;
       
	}
    
    
    
    public static String get(Context c, String stringURL) {
        // Single attempt through HttpURLConnection, with no network check and no retry.
        return get(c, stringURL, CON_TIMEOUT, READ_TIMEOUT);
    }
    
    /**
     * Get that sends the token in the X-Access-Token header
     * */
	public static String get(Context c, String stringURL, String TOKEN) {
		// Unlike the token-less get overloads, this one uses the Apache client in getX.
		return getX(c, stringURL, CON_TIMEOUT, READ_TIMEOUT,TOKEN);
	}
    

    public static String getX(Context c, String stringURL, int connectionTO, int readTO) {
        // GET through a new DefaultHttpClient. The status is only logged, so error bodies are
        // returned like success bodies. Null on any exception, including a url that URL accepts
        // but toURI rejects, such as one with an unencoded space.
        String responseString = null;
  
        try {
        	//url to httpget
        	URL url = new URL(stringURL);
        	
        	HttpGet request = new HttpGet(url.toURI());

			DefaultHttpClient client = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(client.getParams(), connectionTO);
			HttpConnectionParams.setSoTimeout(client.getParams(), readTO);
			HttpResponse response = client.execute(request);

			L.d("ResponseCode ["+response.getStatusLine().getStatusCode()+"]");
			 
		
			//http ent to instream		
			HttpEntity entity = response.getEntity();
			// BufferedHttpEntity copies a streamed body into memory, so the whole reply is held
			// before the copy below.
			BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
		   
			InputStream instream = bufHttpEntity.getContent();
           
			
			ByteArrayOutputStream sb = new ByteArrayOutputStream();
			
			byte[] buffer = new byte[2048];
			int len =0;
			
			//while to read file
			while((len=instream.read(buffer, 0, buffer.length)) > 0 ){
				sb.write(buffer, 0, len);
			}
			if (len == -1 ){
				instream.close();
			}

            // The bytes are decoded once at the end, so a multi-byte UTF-8 character split across
            // two 2048-byte reads is not broken.
            responseString = sb.toString("utf-8");
            
        }catch(MalformedURLException e){
            L.e(e);
            return responseString;
        } catch (Exception e) {
             L.e(e);
        }
      
        return responseString;
        
    }
    
    
    /**
     * Same as getX, but sends the token in the X-Access-Token header
     * */
    public static String getX(Context c, String stringURL, int connectionTO, int readTO, String TOKEN) {
        // Identical to the four-argument getX apart from the X-Access-Token header, so status
        // handling and null results are the same.
        String responseString = null;
 
        try {
        	//url to httpget
        	URL url = new URL(stringURL);
       		
       		HttpGet request = new HttpGet(url.toURI());
       		
       		DefaultHttpClient client = new DefaultHttpClient();  
			HttpConnectionParams.setConnectionTimeout(client.getParams(), connectionTO);
			HttpConnectionParams.setSoTimeout(client.getParams(), readTO);
			  
            request.setHeader("X-Access-Token", TOKEN);
			HttpResponse response = client.execute(request);
			
			L.d("ResponseCode ["+response.getStatusLine().getStatusCode()+"]");
			 
			
			//http ent to instream
			HttpEntity entity = response.getEntity();
			
			BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
			InputStream instream = bufHttpEntity.getContent();
			   
			
			ByteArrayOutputStream sb = new ByteArrayOutputStream();
			
			byte[] buffer = new byte[2048];
			int len =0;
			
			//while to read file
			while((len=instream.read(buffer, 0, buffer.length)) > 0 ){
				sb.write(buffer, 0, len);
			}
			if (len == -1 ){
				instream.close();
			}
			
            responseString = sb.toString("utf-8");
            
        } catch(MalformedURLException e){
            L.e(e);
            return responseString;
        } catch (Exception e) {
             L.e(e);
        }
        
        return responseString;
        
    }
    
    
    public static String get(Context c, String mUrl, int connectionTO, int readTO ) {
        // GET through HttpURLConnection. getInputStream throws for status 400 and above, so only
        // replies below 400 produce text, decoded with the platform default charset and joined
        // without separators. Null on any failure; an opened connection is disconnected in
        // finally.
        String ret = null;
        HttpURLConnection con = null;
    	
        try {
        	
            L.d(TAG, mUrl,true);
            con = (HttpURLConnection) new URL(mUrl).openConnection();
            con.setConnectTimeout(connectionTO);
            con.setReadTimeout(readTO);

            con.connect();
            BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
            StringBuilder builder = new StringBuilder();
            for (String line = null; (line = reader.readLine()) != null;) {
                builder.append(line);
            }

            ret = builder.toString();
            L.d(TAG, ret,true);

        } catch (Exception e) {
            L.e(e);
        } finally {
            if (con != null) {
            	try{
            		con.disconnect();
            	}catch(Exception e){
            		L.e(e);
            	}
            }
        }

        return ret;
    }
    
    
	public static String delete(Context c, String mUrl, String TOKEN) {
		// DELETE with the default timeout constants.
		return delete(c, mUrl, TOKEN, CON_TIMEOUT, READ_TIMEOUT);
	}
    
    
    public static String delete(Context c, String mUrl, String TOKEN,int connectionTO, int readTO) {
        // Returns the status code as a string, e.g. "204", without reading any body, or null when
        // the request fails.
        String ret = null;
        HttpURLConnection con = null;
    	
        try {
        	
            L.d(TAG, mUrl,true);
            con = (HttpURLConnection) new URL(mUrl).openConnection();
              con.setRequestProperty("X-Access-Token", TOKEN);
              // The method has to be set before getResponseCode connects, because
              // HttpURLConnection rejects setRequestMethod once connected.
              con.setRequestMethod("DELETE");
              
              int iStatus = con.getResponseCode();
              
              ret = String.valueOf(iStatus);
              L.d(TAG, ret,true);
              
        } catch (Exception e) {
            L.e(e);
        } finally {
            if (con != null) {
            	try{
            		con.disconnect();
            	}catch(Exception e){
            		L.e(e);
            	}
            }
        }

        return ret;
    }
    
    
    /* --------------------------------------------------------------------------------------
     * Downloads url into the given file; retries the connection while the content length
     * is unknown.
     * -------------------------------------------------------------------------------------*/
    public static boolean getFileFromServer(File destination, String url, int retryCounter) {
       
        // Returns true once the whole stream is copied and false after any exception; the first
        // connection uses 5 s connect and 15 s read timeouts. While getContentLength reports -1,
        // the connection is reopened up to retryCounter more times. If the length stays unknown
        // the copy goes ahead anyway, so retryCounter 2 allows at most three connections before
        // reading.
        InputStream input = null;
        FileOutputStream fileoutput = null;
        try {
            String fileName = destination.getAbsolutePath();
    		URL file_url = new URL(url);
    		URLConnection conn = file_url.openConnection();
    		conn.setConnectTimeout(5000);
    		conn.setReadTimeout(15*1000);
    		conn.connect();
    		int fileLen = conn.getContentLength();
    		
    		//if connection is lost, retry
    		int retry_count_file_creation = 0;
    		while (fileLen == -1 && retry_count_file_creation < retryCounter )
    		{
    			L.d("retryCount ["+retry_count_file_creation+"] file length:"+fileLen);
    			
    			file_url = new URL(url);
    			conn = file_url.openConnection();
    			conn.connect();
    			fileLen = conn.getContentLength();
    			retry_count_file_creation++ ;
    		}

    		
            File file = new File(fileName);
            
            // The old file is removed first, so a failed download leaves either a partial file or
            // no file at that path.
            if(file.exists()){
            	file.delete();
            }


    		input = conn.getInputStream();
            fileoutput = new FileOutputStream(file);

            byte[] buffers = new byte[8192];
            int cur = -1;

            while(true)
            {
                cur = input.read(buffers);
                // End of stream is signalled by -1 from read.
                if (cur <= 0) break;
                fileoutput.write(buffers, 0, cur);
            }
            fileoutput.flush();
            fileoutput.close();
            L.d("網路抓檔OK" + " path " + fileName + " url " + url) ;
	      
        } catch (SocketTimeoutException e) {
			// Timeouts and socket errors are logged and return false; the finally block still
			// closes both streams.
			L.d(e.toString());
			return false;
		} catch (SocketException e) {
			L.d(e.toString());
			return false;
		} catch (Exception e) {
			L.e(e);
			return false;
		} finally{
			try{
				if (input != null){
					input.close();
				}
				
				if (fileoutput !=  null){
					fileoutput.close();
				}
			}catch(Exception e){
				L.e(e);
			}
		}
        return true;
    }
    
  
    
    /**
     * to set param for http requset
     * @param CONNECTION_TIMEOUT
     * @param READ_TIMEOUT
     * @param post_Port port of the http scheme
     * @return Http Client
     */
    public static HttpClient getHttpClient(int CONNECTION_TIMEOUT, int READ_TIMEOUT, int post_Port) {
	    // Builds a new pooled HTTP/1.1 client on each call, with UTF-8 as the default content
	    // charset and only an http scheme. The pool allows up to 30 connections, all of which may
	    // go to one host.
	    final HttpParams httpParams = new BasicHttpParams();
	    HttpConnectionParams.setConnectionTimeout(httpParams, CONNECTION_TIMEOUT);
	    HttpConnectionParams.setSoTimeout(httpParams, READ_TIMEOUT);
	    // useful for multi threading, max connection
	    httpParams.setParameter("http.conn-manager.max-total", 30);// max connection
	    httpParams.setParameter("http.conn-manager.max-per-route", new ConnPerRouteBean(30));// max connection per host
	    // With expect-continue off, the client sends the body at once instead of first sending
	    // Expect: 100-continue and waiting for the server.
	    httpParams.setParameter("http.protocol.expect-continue", false);// disable expect continue
	   
	    HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
	    HttpProtocolParams.setContentCharset(httpParams, "UTF-8");
	    
	    SchemeRegistry schemeRegistry = new SchemeRegistry(); //註冊schemeRegistry
	    schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), post_Port));
	    //thread-safe http client
	    ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(httpParams, schemeRegistry);

	    return new DefaultHttpClient(manager, httpParams);
	}

    public static String utf8Encode(String c) {
        // URLEncoder produces form encoding, where a space becomes + and a literal + becomes %2B,
        // so the replace affects only former spaces: "a b+c" becomes "a%20b%2Bc". Null if the
        // charset is rejected.
        String responseString = null;
        try {
            responseString = URLEncoder.encode(c, "utf-8");
             responseString =responseString.replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            L.e(e);
        }
        return responseString;
        
    }

    /**
     * Apache SSLSocketFactory whose sockets come from its own TLS SSLContext; the truststore
     * passed to the constructor only reaches the superclass. Host names are checked by the
     * superclass verifier that the caller sets.
     */
    static class MySSLSocketFactory extends SSLSocketFactory {
        /**
         * getInstance in a field initializer can throw NoSuchAlgorithmException, which is why the
         * constructor declares it.
         */
        SSLContext mSSLContext = SSLContext.getInstance("TLS");

        public MySSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException,
                KeyStoreException, UnrecoverableKeyException {
            super(truststore);

            // Null arguments select the platform default key managers, trust managers and random
            // source. The context must be initialised before createSocket uses it.
            mSSLContext.init(null, null, null);
        }

        @Override
        public Socket createSocket() throws IOException {
            return mSSLContext.getSocketFactory().createSocket();
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException,
                UnknownHostException {
            // Layers TLS over an already connected socket, such as a proxy tunnel, then checks the
            // certificate against host with the factory's verifier. verify throws on a mismatch,
            // so the socket is returned only after the check passes.
            SSLSocket sslSocket = (SSLSocket) mSSLContext.getSocketFactory().createSocket(socket, host, port, autoClose);
            getHostnameVerifier().verify(host, sslSocket);
            return sslSocket;
        }

        /**
         * Creates an HttpClient whose https scheme uses the given port.
         * 
         * @return HttpClient
         */
        public static HttpClient createMyHttpClient(int CONNECTION_TIMEOUT, int READ_TIMEOUT, int post_port) {
            // Uses the same pool and protocol settings as getHttpClient, with http on port 8080
            // and https on post_port through MySSLSocketFactory.
            DefaultHttpClient httpclient = null;

            try {
                // Create an https scheme with a fixed socket factory.
                KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
                // load(null, null) initialises an empty keystore, which KeyStore requires before
                // the store can be used.
                trustStore.load(null, null);
                SSLSocketFactory myFactory = new MySSLSocketFactory(trustStore);
                // The browser-compatible verifier lets a wildcard such as *.b.c match names with
                // extra subdomain levels, for example x.y.b.c.
                myFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
				
				final HttpParams params = new BasicHttpParams();
                
    		    HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
    		    HttpConnectionParams.setSoTimeout(params, READ_TIMEOUT);
    		    // useful for multi threading, max connection
    		    params.setParameter("http.conn-manager.max-total", 30);// max connection
    		    params.setParameter("http.conn-manager.max-per-route", new ConnPerRouteBean(30));// max connection per host
    		    params.setParameter("http.protocol.expect-continue", false);// disable expect continue
    		    
    		    HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
    		    HttpProtocolParams.setContentCharset(params, "UTF-8");

                SchemeRegistry registry = new SchemeRegistry();
                registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 8080));
                registry.register(new Scheme("https", myFactory, post_port));
                ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(params, registry);

                httpclient = new DefaultHttpClient(ccm, params);
            } catch (KeyStoreException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (CertificateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            } catch (UnrecoverableKeyException e) {
                e.printStackTrace();
            }

            if (httpclient != null) {
                return httpclient;
            } else {
                // If building the custom client threw, a plain DefaultHttpClient is returned
                // instead, with the library's standard http and https schemes and none of the
                // timeouts above.
                return new DefaultHttpClient();
            }
        }

	}
    
}
