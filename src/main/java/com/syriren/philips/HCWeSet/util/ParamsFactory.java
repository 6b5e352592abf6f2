/*
 * Builds JSON request strings for a speaker's HTTP interface and posts them to it. Each build
 * method puts MSGTYPE, URI and CONNECTID in a top-level object, and some also add a nested
 * DATA_STR object. Each returns the JSON text, or an empty string if building it throws.
 * getConnectID sends the phone's Wi-Fi address to the speaker through postRequest, which uses a
 * client from getNewHttpClient, and then cuts the connect id out of the reply. The speaker
 * address, port, path and the activity that getLocalIp uses are all read from static fields of
 * PHILIPS_UI, so those must be set before these calls.
 */
package com.syriren.philips.HCWeSet.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.syriren.philips.HCWeSet.PHILIPS_UI;

import java.security.KeyStore;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParamsFactory 
{
	public static String TAG = PHILIPS_UI.LOG_TAG;

	/**
	 * Key of the nested object: buildGetParams fills it with fixed flags, and the set builders
	 * fill it with REQUEST, CHECKVAL and VALUE.
	 */
	public static final String DATA_STR = "DATA_STR";
	
	public static final String MSGTYPE = "MSGTYPE";
	/**
	 * The three MSGTYPE values choose between the get, set and do-action messages built below.
	 */
	public static final String MSGTYPE_VALUE_GET = "APK_IPC_MSG_REQUEST_GET";
	public static final String MSGTYPE_VALUE_SET = "APK_IPC_MSG_REQUEST_SET";
	public static final String MSGTYPE_VALUE_DOACTION = "APK_IPC_MSG_REQUEST_DOACTION";
	public static final String URI = "URI";

	public static final String CONNECTID = "CONNECTID";

	public static final String REQUEST = "REQUEST";

	public static final String CHECKVAL = "CHECKVAL";
	public static final int CHECKVAL_VALUE = 0;

	public static final String VALUE = "VALUE";

	/**
	 * Sends only the map's values; its keys are dropped. value must not be null, because its key
	 * set is read before either null check. For a HashMap the array follows hash iteration order,
	 * not insertion order.
	 */
	public static String buildSetParams(String connectId,  HashMap<String, String> value, String uristrValue,String requestValue)
	{
		String json = null;

		try 
		{
			JSONObject jsonObj = new JSONObject();

			jsonObj.put(MSGTYPE, MSGTYPE_VALUE_SET);
			jsonObj.put(URI, uristrValue);

			JSONObject data_str = new JSONObject();
			data_str.put(REQUEST, requestValue);
			data_str.put(CHECKVAL, CHECKVAL_VALUE);

			// Several values are sent as an array, a single one as a plain value
			if(value.keySet().size() >1)
			{
				JSONArray jarry = new JSONArray();			

				if (value != null)
				{
					Iterator<String> itor = value.keySet().iterator();

					while (itor.hasNext()) 

					{
						String key = itor.next();
						String test = value.get(key);
						jarry.put(test);
					}
				}
				data_str.put(VALUE, jarry);
			}
			else
			{
				// Reached with zero or one entry: one entry {"a":"1"} gives VALUE "1", while an
				// empty map leaves VALUE out of DATA_STR entirely. With two or more,
				// {"a":"1","b":"2"} gives VALUE ["1","2"].
				if (value != null)
				{
					Iterator<String> itor = value.keySet().iterator();

					while (itor.hasNext()) 
					{
						String key = itor.next();
						String val = value.get(key);

						data_str.put(VALUE, val);
					}
				}
			}

			jsonObj.put(DATA_STR, data_str);

			jsonObj.put(CONNECTID, connectId);

			json = jsonObj.toString();
		} 
		catch (JSONException e) {
			e.printStackTrace();
			// An empty string rather than null tells callers the JSON could not be built.
			json = "";
		}

		return json;

	}

	/**
	 * Same message as the HashMap overload, but the VALUE array follows the map's insertion order.
	 * A LinkedHashMap argument selects this overload because it is the more specific type.
	 */
	public static String buildSetParams(String connectId,  LinkedHashMap<String, String> value, String uristrValue,String requestValue)
	{
		String json = null;

		try 
		{
			JSONObject jsonObj = new JSONObject();

			jsonObj.put(MSGTYPE, MSGTYPE_VALUE_SET);
			jsonObj.put(URI, uristrValue);

			JSONObject data_str = new JSONObject();
			data_str.put(REQUEST, requestValue);
			data_str.put(CHECKVAL, CHECKVAL_VALUE);

			// Several values are sent as an array, a single one as a plain value
			if(value.keySet().size() >1)
			{
				JSONArray jarry = new JSONArray();			

				if (value != null)
				{
					Iterator<String> itor = value.keySet().iterator();

					while (itor.hasNext()) 

					{
						String key = itor.next();
						String test = value.get(key);
						jarry.put(test);
					}
				}
				data_str.put(VALUE, jarry);
			}
			else
			{
				if (value != null)
				{
					Iterator<String> itor = value.keySet().iterator();

					while (itor.hasNext()) 
					{
						String key = itor.next();
						String val = value.get(key);

						data_str.put(VALUE, val);
					}
				}
			}

			jsonObj.put(DATA_STR, data_str);

			jsonObj.put(CONNECTID, connectId);

			json = jsonObj.toString();
		} 
		catch (JSONException e) {
			e.printStackTrace();
			json = "";
		}

		return json;

	}

	//Reset
	public static String buildFactoryReset(String connectId,   String uristrValue)
	{
		String json = null;

		try 
		{
			JSONObject jsonObj = new JSONObject();

			jsonObj.put(MSGTYPE, MSGTYPE_VALUE_DOACTION);
			jsonObj.put(URI, uristrValue);

			jsonObj.put(CONNECTID, connectId);

			json = jsonObj.toString();
		} 
		catch (JSONException e) {
			e.printStackTrace();
			json = "";
		}

		return json;


	}

	/**
	 * The three flags are sent as the strings "FALSE" and "TRUE", not as JSON booleans.
	 */
	public static String buildGetParams(String connectId,  String uristrValue)
	{
		String json = null;

		try 
		{
			JSONObject jsonObj = new JSONObject();

			jsonObj.put(MSGTYPE, MSGTYPE_VALUE_GET);
			jsonObj.put(URI, uristrValue);

			jsonObj.put(CONNECTID, connectId);

			JSONObject data_str = new JSONObject();

			data_str.put("CHECKONLY", "FALSE");
			data_str.put("RECURSIVE", "TRUE");
			data_str.put("HELPINFO", "FALSE");

			jsonObj.put(DATA_STR, data_str);

			json = jsonObj.toString();
		} 
		catch (JSONException e) {
			e.printStackTrace();
			json = "";
		}

		return json;


	}

	/**
	 * A set message with a fixed REQUEST of MODIFICATION, CHECKVAL 0 and VALUE "yes", for settings
	 * that take no caller-supplied value.
	 */
	public static String buildSimpleSetParams(String connectId, String uristrValue)
	{
		String json = null;

		try 
		{
			JSONObject jsonObj = new JSONObject();

			jsonObj.put(MSGTYPE, MSGTYPE_VALUE_SET);
			jsonObj.put(URI, uristrValue);
			jsonObj.put(CONNECTID, connectId);

			JSONObject data_str = new JSONObject();

			data_str.put(REQUEST, "MODIFICATION");
			data_str.put(CHECKVAL, CHECKVAL_VALUE);
			data_str.put(VALUE, "yes");

			jsonObj.put(DATA_STR, data_str);

			json = jsonObj.toString();
		} 
		catch (JSONException e) {
			e.printStackTrace();
			json = "";
		}

		return json;

	}


	public static String buildSimpleDoactionSetParams(String connectId, String uristrValue)
	{
		String json = null;

		try 
		{
			JSONObject jsonObj = new JSONObject();

			jsonObj.put(MSGTYPE, MSGTYPE_VALUE_DOACTION);
			jsonObj.put(URI, uristrValue);
			jsonObj.put(CONNECTID, connectId);

			json = jsonObj.toString();

		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
			json = "";
		}

		return json;

	}

	/**
	 * Unlike buildGetParams, this get message carries no DATA_STR flags at all.
	 */
	public static String buildSimpleGetParams(String connectId, String uristrValue)
	{
		String json = null;

		try 
		{
			JSONObject jsonObj = new JSONObject();

			jsonObj.put(MSGTYPE, MSGTYPE_VALUE_GET);
			jsonObj.put(URI, uristrValue);
			jsonObj.put(CONNECTID, connectId);

			json = jsonObj.toString();
		} 
		catch (JSONException e) 
		{

			e.printStackTrace();
			json = "";
		}

		return json;

	}

	/**
	 * Uses a fixed address and port rather than the PHILIPS_UI fields, and reads no instance
	 * state.
	 */
	public void getDeviceInfo(String connectID)
	{
		String actionUrl = "/action/act_apkRequestAudio";
		String URISTR_VALUE = "/audio_feature/google_cast/read_write/Deviceinfo";

		String ip = "192.168.1.104";
		String port = "9090";
		String postUrl = "http://" + ip + ":" + port + actionUrl;
		String postData = buildGetParams(connectID, URISTR_VALUE);
		HttpManager.getRequest(postUrl, postData);
	}

	/**
	 * Returns null if the post fails, returns a non-200 status, or the reply has no "connectID"
	 * token followed by another ':' piece. The body is the plain form "pageName=<local ip>".
	 */
	public String getConnectID()
	{
		String ip = PHILIPS_UI.curSpk_IP;
		String port = PHILIPS_UI.http_port;
		String getConnectId = PHILIPS_UI.getConnectId;
		String actionUrl = "http://" + ip + ":" + port + getConnectId;

		String ipaddr = getLocalIp();

		String senddata = "pageName=" + ipaddr;

		String result = postRequest(actionUrl, senddata);
		String conID_res = null;

		if (result == null)
		{
			return null;
		}

		// The connect id is the quoted token following the "connectID" key
		String[] conRes =result.split(":");
		for(int i = 0; i < conRes.length; i++)
		{
			// For a reply {"connectID":"abc"}, splitting on ':' gives {"connectID" and "abc"}, so
			// the piece after the key is "abc"}.
			if(conRes[i].contains("connectID") && i + 1 < conRes.length)
			{
				conID_res = conRes[i+1];
				break;
			}
		}

		if (conID_res == null)
		{
			return null;
		}

		// Splitting "abc"} on the quote gives "", abc and }, and index 1 is the id. The piece must
		// contain a quote, or index 1 throws.
		String conID = conID_res.split("\"")[1];

		return conID;
	}

	public static String getLocalIp()
	{
		String ip_result;
		WifiManager wifiManager = (WifiManager) PHILIPS_UI.activity.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		int ipAddress = wifiInfo.getIpAddress();
		// Each byte is masked with 0xFF after shifting, so sign extension from the top byte cannot
		// produce negative octets.
		String ip = (ipAddress & 0xFF) + "." + ((ipAddress >> 8) & 0xFF) + "." + ((ipAddress >> 16) & 0xFF)
				+ "." + (ipAddress >> 24 & 0xFF);
		ip_result = ip; 
		return ip_result;
	}

    /**
     * Returns the response body only for status 200, and null for any other status or any
     * exception. A null value also ends here, since its toString throws inside the try.
     */
    public static String postRequest(final String urlString,final String value) 
    {  
        
    	Log.e(TAG, "urlString:" + urlString);
    	Log.e(TAG, "value:" + value);
        HttpClient httpclient = null;
        try 
        {  
        	Log.e(TAG, "postRequest 1");

        	httpclient = getNewHttpClient();  
        	
        	Log.e(TAG, "postRequest 2");

            HttpPost postMethod = new HttpPost( urlString );  
            
            Log.e(TAG, "postRequest 3");

            // The body is always labelled application/json in UTF-8, whatever text the caller
            // passes.
            StringEntity se = new StringEntity(value.toString(),HTTP.UTF_8);
			se.setContentEncoding(HTTP.UTF_8);
			se.setContentType("application/json");
            postMethod.setEntity(se);
            
            HttpResponse response = httpclient.execute(postMethod);  
            
            Log.e(TAG, "postRequest 4");

            int statueCode = response.getStatusLine().getStatusCode();  
            
            Log.e(TAG, "postRequest 5");
            Log.e(TAG, "statueCode:" + statueCode);

            if(statueCode == 200) 
            {  
                // The body is read into a string before the finally block shuts the connection
                // manager down, so the returned text survives the shutdown.
                String returnStr = EntityUtils.toString(response.getEntity());  
                Log.e(TAG, "returnStr:" + returnStr);
                return returnStr;
            }  
        }
        catch(Exception e) 
        { 
        	Log.e(TAG, "param postRequest Exception:" + e);

            e.printStackTrace();
        } 
        finally
        {
            if (httpclient != null)
            {
                // Runs on every call, so each request builds and discards its own client and
                // connection pool.
                httpclient.getConnectionManager().shutdown();
            }
        }
		return null;  
    }    
	
	  /**
	   * Sets both connect and read timeouts to 2000 ms and registers only plain http on port 80,
	   * so https URLs have no scheme. If any step throws, it returns a default client without
	   * these timeouts.
	   */
	  public static HttpClient getNewHttpClient() 
	    {
	    	int TIME_OUT = 2000;
	        try {
	            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
	            trustStore.load(null, null);

	            HttpParams params = new BasicHttpParams();
	            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
	            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

	            SchemeRegistry registry = new SchemeRegistry();
	            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

	            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
	            // The timeouts go into the same params object that is handed to the client below,
	            // so they take effect even though they are set after the manager is created.
	            params.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, TIME_OUT);
	            params.setParameter(CoreConnectionPNames.SO_TIMEOUT, TIME_OUT);
	            return new DefaultHttpClient(ccm, params);
	        } 
	        catch (Exception e) 
	        {
	            return new DefaultHttpClient();
	        }
	    }

}
