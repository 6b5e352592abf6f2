/*
 * Sends HTTP GET and POST requests and returns the response body as a string, or null when the
 * status is not 200 or any exception is caught. The GET methods and the Apache-based POST methods
 * each get a fresh client from getNewHttpClient, which sets HTTP/1.1, UTF-8, and connect and read
 * timeouts from PHILIPS_UI.network_timeout; the POST methods shut that client's connection manager
 * down when they finish. submitDataByDoPost uses HttpURLConnection instead and returns the status
 * message rather than the body. Apart from that timeout value, no state is kept between calls.
 */
package com.syriren.philips.HCWeSet.util;

import android.util.Log;

import com.syriren.philips.HCWeSet.PHILIPS_UI;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class HttpManager {

    /**
     * Always returns false, because the local flag is never changed.
     */
    public static boolean isOpenNetwork() {
        boolean isOpenNet = false;
        return isOpenNet;
    }


    /**
     * Each entry is URL-encoded in UTF-8 as key=value, and the pairs are joined after a '?' in the
     * map's iteration order, e.g. {q="a b"} gives url?q=a+b.
     */
    public static String getRequest(String urlString,Map<String,String> params) {
        try {
            StringBuilder urlBuilder = new StringBuilder();
            urlBuilder.append(urlString);

            if (params != null && !"".equals(params)) {
                urlBuilder.append("?");
                for (Iterator<Map.Entry<String, String>> iter = params.entrySet()
                        .iterator(); iter.hasNext();) {
                    Map.Entry<String, String> element = iter.next();
                    urlBuilder.append(
                            URLEncoder.encode(element.getKey(), "UTF-8")).append(
                            '=');
                    urlBuilder.append(URLEncoder.encode(element.getValue(), "UTF-8"));
                    // Adds '&' only between pairs, so the query never ends with '&'.
                    if (iter.hasNext()) {
                        urlBuilder.append('&');
                    }
                }

            }
            // A new client is built for every call, so connections are not reused between
            // requests.
            HttpClient httpClient =getNewHttpClient();
            HttpGet getMethod = new HttpGet(urlBuilder.toString());
            HttpResponse response = httpClient.execute(getMethod);
            if (response.getStatusLine().getStatusCode() == 200) {
                StringBuilder builder = new StringBuilder();
                // readLine strips line terminators, so the lines of a multi-line body are run
                // together into one string.
                BufferedReader bufferedReader2 = new BufferedReader(
                        new InputStreamReader(response.getEntity().getContent()));
                for (String s = bufferedReader2.readLine(); s != null; s = bufferedReader2
                        .readLine()) {
                    builder.append(s);
                }
                return builder.toString();
            }
        } catch (Exception e) {

        }
        // Reached for any status other than 200 and for any exception, which the empty catch
        // discards.
        return null;
    }

    /**
     * Sends value as one URL-encoded query parameter named param, e.g. {"a":1} gives
     * url?param=%7B%22a%22%3A1%7D; a null or empty value sends the bare URL.
     */
    public static String getRequest(String urlString, String value) {
        Log.e(PHILIPS_UI.LOG_TAG, "urlString:" + urlString);
        Log.e(PHILIPS_UI.LOG_TAG, "value:" + value);
        try {
            StringBuilder urlBuilder = new StringBuilder();
            urlBuilder.append(urlString);
            if (value != null && !"".equals(value)) {
                urlBuilder.append("?")
                        .append("param=").append(URLEncoder.encode(value, "UTF-8"));
                Log.e(PHILIPS_UI.LOG_TAG, "getRequest:urlBuilder:"+urlBuilder.toString());
            }
            Log.e(PHILIPS_UI.LOG_TAG, "getRequest:1");
            HttpClient httpClient = getNewHttpClient();
            Log.e(PHILIPS_UI.LOG_TAG, "getRequest:2");
            HttpGet getMethod = new HttpGet(urlBuilder.toString());

            HttpParams httpParameters = new BasicHttpParams();
            // Set the timeout in milliseconds until a connection is established.
            int timeoutConnection = 2*1000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            // Set the default socket timeout (SO_TIMEOUT)
            // in milliseconds which is the timeout for waiting for data.
            int timeoutSocket = 5*1000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
            // Set the socket timeout in milliseconds.
            getMethod.getParams().setParameter("http.socket.timeout", new Integer(6*1000));

            Log.e(PHILIPS_UI.LOG_TAG, "getRequest:3");
            HttpResponse response = httpClient.execute(getMethod);
            Log.e(PHILIPS_UI.LOG_TAG, "getRequest:4");
            int res = response.getStatusLine().getStatusCode();
            Log.e(PHILIPS_UI.LOG_TAG, "getRequest:res:"+res);
            // Only status 200 yields a body; every other status, including other 2xx codes, falls
            // through to null.
            if (res == 200) {
                StringBuilder builder = new StringBuilder();
                BufferedReader bufferedReader2 = new BufferedReader(
                        new InputStreamReader(response.getEntity().getContent()));
                for (String s = bufferedReader2.readLine(); s != null; s = bufferedReader2
                        .readLine()) {
                    builder.append(s);
                }
                Log.e(PHILIPS_UI.LOG_TAG, "getRequest:result:"+builder.toString());
                return builder.toString();
            }
        } catch (Exception e) {
            Log.e(PHILIPS_UI.LOG_TAG, "getRequest exception:"+e);
        }
        Log.e(PHILIPS_UI.LOG_TAG, "getRequest return null");
        return null;
    }

    /**
     * Works like the two-argument form, but the caller's timeout in milliseconds becomes this
     * request's read timeout, e.g. 3000 waits up to 3 s for data.
     */
    public static String getRequest(String urlString, String value, int timeout) {
        Log.e(PHILIPS_UI.LOG_TAG, "urlString:" + urlString);
        Log.e(PHILIPS_UI.LOG_TAG, "value:" + value);
        try {
            StringBuilder urlBuilder = new StringBuilder();
            urlBuilder.append(urlString);
            if (value != null && !"".equals(value)) {
                urlBuilder.append("?")
                        .append("param=").append(URLEncoder.encode(value, "UTF-8"));
                Log.e(PHILIPS_UI.LOG_TAG, "getRequest T:urlBuilder:"+urlBuilder.toString());
            }
            Log.e(PHILIPS_UI.LOG_TAG, "getRequest T:1  timeout="+timeout);
            HttpClient httpClient = getNewHttpClient();
            Log.e(PHILIPS_UI.LOG_TAG, "getRequest T:2");
            HttpGet getMethod = new HttpGet(urlBuilder.toString());

            HttpParams httpParameters = new BasicHttpParams();
            // Set the timeout in milliseconds until a connection is established.
            int timeoutConnection = 4*1000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            // Set the default socket timeout (SO_TIMEOUT)
            // in milliseconds which is the timeout for waiting for data.
            int timeoutSocket = 2*1000 + timeout ;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
            // Set the socket timeout in milliseconds.
            getMethod.getParams().setParameter("http.socket.timeout", new Integer(timeout));

            HttpClient client = new DefaultHttpClient(httpParameters);

            Log.e(PHILIPS_UI.LOG_TAG, "getRequest T:3");
            HttpResponse response = httpClient.execute(getMethod);
            Log.e(PHILIPS_UI.LOG_TAG, "getRequest T:4");
            int res = response.getStatusLine().getStatusCode();
            Log.e(PHILIPS_UI.LOG_TAG, "getRequest T:res:"+res);
            if (res == 200) {
                StringBuilder builder = new StringBuilder();
                BufferedReader bufferedReader2 = new BufferedReader(
                        new InputStreamReader(response.getEntity().getContent()));
                for (String s = bufferedReader2.readLine(); s != null; s = bufferedReader2
                        .readLine()) {
                    builder.append(s);
                }
                Log.e(PHILIPS_UI.LOG_TAG, "getRequest T:result:"+builder.toString());
                return builder.toString();
            }
        } catch (Exception e) {
            Log.e(PHILIPS_UI.LOG_TAG, "getRequest exception:"+e);
        }
        Log.e(PHILIPS_UI.LOG_TAG, "getRequest T return null");
        return null;
    }


    /**
     * Posts params as a UTF-8 form-encoded body; a null list throws while its size is being
     * logged, before the try, so the exception reaches the caller instead of giving null.
     */
    public static String postRequest(String urlString, List<BasicNameValuePair> params) {
        Log.e(PHILIPS_UI.LOG_TAG, "urlString:" + urlString);
        Log.e(PHILIPS_UI.LOG_TAG, "value:" + params.size());
        HttpClient httpClient = null;
        try {
            Log.e(PHILIPS_UI.LOG_TAG, "postRequest 1");
            httpClient = getNewHttpClient();
            Log.e(PHILIPS_UI.LOG_TAG, "postRequest 2");
            HttpPost postMethod = new HttpPost(urlString);
            Log.e(PHILIPS_UI.LOG_TAG, "postRequest 3");
            postMethod.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

            Log.e(PHILIPS_UI.LOG_TAG, "postRequest 4");
            HttpResponse response = httpClient.execute(postMethod);
            Log.e(PHILIPS_UI.LOG_TAG, "postRequest 5");
            int statueCode = response.getStatusLine().getStatusCode();
            Log.e(PHILIPS_UI.LOG_TAG, "postRequest statueCode:" + statueCode);

            if (statueCode == 200) {
                // EntityUtils reads the whole body, using the entity's declared charset or
                // ISO-8859-1 when none is declared, before the finally block closes the
                // connections.
                return EntityUtils.toString(response.getEntity());
            }
        } catch (Exception e) {
            Log.e(PHILIPS_UI.LOG_TAG, "HttpM param postRequest Exception:"+e);
        } finally {
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }
        return null;
    }




    /**
     * Posts value unchanged as a UTF-8 application/json body; a null value throws inside the try,
     * so the method returns null.
     */
    public static String postRequest(String urlString, String value) {
        Log.e(PHILIPS_UI.LOG_TAG, "urlString:" + urlString);
        Log.e(PHILIPS_UI.LOG_TAG, "value:" + value);
        HttpClient httpClient = null;
        try {
            Log.e(PHILIPS_UI.LOG_TAG, "postRequest 1");
            httpClient = getNewHttpClient();
            Log.e(PHILIPS_UI.LOG_TAG, "postRequest 2");
            HttpPost postMethod = new HttpPost(urlString);
            Log.e(PHILIPS_UI.LOG_TAG, "postRequest 3");
            StringEntity se = new StringEntity(value.toString(), "UTF-8");
            se.setContentEncoding("UTF-8");
            se.setContentType("application/json");
            postMethod.setEntity(se);
            HttpResponse response = httpClient.execute(postMethod);
            Log.e(PHILIPS_UI.LOG_TAG, "postRequest 4");
            int statueCode = response.getStatusLine().getStatusCode();
            Log.e(PHILIPS_UI.LOG_TAG, "postRequest 5");
            Log.e(PHILIPS_UI.LOG_TAG, "statueCode:" + statueCode);

            if (statueCode == 200) {
                String returnStr = EntityUtils.toString(response.getEntity());
                Log.e(PHILIPS_UI.LOG_TAG, "returnStr:" + returnStr);
                return returnStr;
            }
        } catch (Exception e) {
            Log.e(PHILIPS_UI.LOG_TAG, "Http String postRequest Exception:"+e);
            e.printStackTrace();
        } finally {
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }
        return null;
    }
    /**
     * Builds a fresh client with a thread-safe connection manager on which only plain http on port
     * 80 is registered, and gives both the connect timeout and the read timeout network_timeout
     * milliseconds.
     */
    private static HttpClient getNewHttpClient() {
        int timeout = PHILIPS_UI.network_timeout;
        DefaultHttpClient client = null;

        try {
            KeyStore trustStore;
            trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);

            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");

            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, schemeRegistry);
            // The timeouts go into the same params object that the client is built with, so they
            // still take effect even though the connection manager was created first.
            params.setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, timeout);
            params.setParameter(HttpConnectionParams.SO_TIMEOUT, timeout);
            client = new DefaultHttpClient(ccm, params);

        } catch (Exception e) {
            // If any setup step throws, a default client is returned instead, without the custom
            // timeouts or charset.
            client = new DefaultHttpClient();
        }

        return client;
    }

    /**
     * Posts parameters as a form body that is already encoded, since the string is written as is,
     * and returns the status reason phrase such as "OK" rather than the body; a non-200 status or
     * an I/O failure returns "".
     */
    public static String submitDataByDoPost(String urlStr, String parameters) {

        try {
            URL Url = new URL(urlStr);
            HttpURLConnection HttpConn = (HttpURLConnection) Url.openConnection();
            try {
            HttpConn.setRequestMethod("POST");//有此后post提交
            // Only the read timeout is set, so connecting uses the connection's default timeout.
            HttpConn.setReadTimeout(5000);//设置超时时间
            HttpConn.setDoOutput(true);

            HttpConn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
            // Both the declared length and the written bytes come from getBytes() in the platform
            // default charset, so they match.
            HttpConn.setRequestProperty("Content-Length",
                    String.valueOf(parameters.getBytes().length));

            // 获取URLConnection对象对应的输出流
            OutputStream os = HttpConn.getOutputStream();
            // 发送请求参数
            os.write(parameters.getBytes());
            os.close();
            // getResponseCode reads the response status after the request body has been written
            // and its stream closed.
            if(HttpConn.getResponseCode() == 200){
                //连接成功
                String RequestResult = HttpConn.getResponseMessage();
                return RequestResult;
            }
            } finally {
                // Runs on every path out of the inner try, including the early return of the
                // status message.
                HttpConn.disconnect();
            }

        } catch (MalformedURLException e) {
            // Only MalformedURLException and IOException are caught; a null parameters string
            // throws NullPointerException to the caller.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

}
