/*
 * Sends settings and status queries to a speaker over plain HTTP and turns its JSON replies into
 * strings and integer status codes. Most JsonCompose_ methods that return a value follow the same
 * path. They build a URL from CONNECT_IP and http_port, have paraFac build a body around CONNECTID
 * and a resource URI, and send it with HttpManager.getRequest. They then hand the reply to one of
 * the get...Res... parsers, which expect a Response object and, for most, a DATA_STR object inside
 * it. setDevInfo must run before those methods, because it copies the current speaker's connect ID
 * and IP into the static fields they read; getConnectID obtains a connect ID by posting the local
 * IP through postRequest. The void JsonCompose_ methods send nothing: each writes a fixed request
 * or response message into the static ComposedJsonStr, so only the last one called survives.
 */
package com.syriren.philips.HCWeSet.util;

import android.util.Log;

import com.syriren.core.DevicesManager;
import com.syriren.core.models.device.HCWeSetDevice;
import com.syriren.philips.HCWeSet.PHILIPS_UI;

import java.security.KeyStore;
import java.text.ParseException;
import java.util.HashMap;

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
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class jsonParser {
    /**
     * Written by every void JsonCompose_ builder and overwritten by the next one called; it is
     * static, so all jsonParser instances share one slot, and a caller must read it before any
     * other builder runs.
     */
    public static String ComposedJsonStr = null;
    public static String IncomeJsonStr = null;

    /**
     * Static and set only by setDevInfo, so one call on any instance sets the connect ID for every
     * instance. It stays null until then; it goes into every request body built by paraFac and
     * into every composed message.
     */
    private static String CONNECTID = null;
    /**
     * Host part of every request URL in the JsonCompose_ methods; string concatenation prints a
     * null value as the text null, so it must be set through setDevInfo before any request.
     */
    private static String CONNECT_IP = null;
    /**
     * 0 means free and 1 means a command holds the slot. It is volatile so that plain reads on
     * other threads see the latest write, while taking the slot goes through the synchronized
     * claimCmdSlot.
     */
    public static volatile int cmdInProgress = 0;
    public static String TAG = PHILIPS_UI.LOG_TAG;
    /**
     * Per-instance builder for request bodies, used by every request method except
     * JsonCompose_Modify_FactoryReset, which makes a local one.
     */
    ParamsFactory paraFac = new ParamsFactory();

    /**
     * Declares a void return type, so this is an ordinary method named like the class, not a
     * constructor; instances come from Java's default constructor, and calling this does nothing.
     */
    public void jsonParser() {
    }

    /** Takes the shared command flag if it is free, checking and setting it in one step. */
    public static synchronized boolean claimCmdSlot() {
        // The method is static synchronized, so the test and the write run under the class lock
        // together; two threads cannot both see 0 and both get true.
        if (cmdInProgress != 0) {
            return false;
        }
        cmdInProgress = 1;
        return true;
    }

    /**
     * Copies the selected speaker's curSpk_conID and curSpk_IP into the static fields that every
     * request method reads. Call it after those values are chosen and again whenever the speaker
     * changes; otherwise the URLs and bodies carry the old values or null.
     */
    public void setDevInfo() {
        CONNECTID = PHILIPS_UI.curSpk_conID;
        CONNECT_IP = PHILIPS_UI.curSpk_IP;
    }

    /**
     * Posts value to urlString as a UTF-8 entity typed application/json and returns the reply body
     * only on HTTP 200; any other status, or any exception while building, sending or reading,
     * gives null. Each call makes its own client and shuts its connection manager down in finally,
     * so no connection outlives the call. A null value throws inside the try on value.toString()
     * and is caught, so it also ends in null.
     */
    public static String postRequest(String urlString, String value) {
        Log.e(TAG, "urlString:" + urlString);
        Log.e(TAG, "value:" + value);
        HttpClient client = null;
        try {
            Log.e(TAG, "postRequest 1");
            // Gets a client with 2000 ms connect and read timeouts, or a library-default client if
            // that setup throws; it never returns null, so the later execute call always has a
            // client.
            client = getNewHttpClient();
            Log.e(TAG, "postRequest 2");
            HttpPost postMethod = new HttpPost(urlString);
            Log.e(TAG, "postRequest 3");
            StringEntity se = new StringEntity(value.toString(), "UTF-8");
            se.setContentEncoding("UTF-8");
            se.setContentType("application/json");
            postMethod.setEntity(se);

            // Blocks the calling thread until a reply arrives or a timeout fires. A timeout or
            // refused connection surfaces as an exception and ends in the null result, so this
            // must not run on a thread that has to stay responsive.
            HttpResponse response = client.execute(postMethod);
            Log.e(TAG, "postRequest 4");
            int statueCode = response.getStatusLine().getStatusCode();
            Log.e(TAG, "postRequest 5");
            Log.e(TAG, "statueCode:" + statueCode);
            // Only 200 counts as success; for example, a 204 or 500 skips reading the entity and
            // falls through to return null.
            if (statueCode == 200) {
                String returnStr = EntityUtils.toString(response.getEntity());
                Log.e(TAG, "returnStr:" + returnStr);
                return returnStr;
            }
        } catch (Exception e) {
            Log.e(TAG, "java postRequest Exception:" + e);
            e.printStackTrace();
        } finally {
            if (client != null) {
                // Runs on every path, including the success return, which has already copied the
                // entity into returnStr before the manager shuts down.
                client.getConnectionManager().shutdown();
            }
        }
        return null;
    }

    /**
     * Asks the speaker at curSpk_IP for a connect ID and extracts it by plain string splitting
     * instead of JSON parsing. It returns null when the post fails or no piece mentions connectID.
     * If the text after the matching colon has no double quote, indexing the split result throws
     * ArrayIndexOutOfBoundsException. It reads curSpk_IP directly, so unlike the JsonCompose_
     * methods it does not depend on setDevInfo.
     */
    public String getConnectID(String localIP) {
        String devURL = PHILIPS_UI.curSpk_IP;
        String http_port = PHILIPS_UI.http_port;
        String postURL = PHILIPS_UI.getConnectId;
        String jsonurl;
        String senddata;
        String conID_res = null;
        String conID = null;
        jsonurl = "http://" + devURL + ":" + http_port + postURL;
        String strLIP = localIP;
        // The body is form-style text, pageName=<localIP>, even though postRequest labels every
        // entity application/json.
        senddata = "pageName=" + strLIP;
        conID = postRequest(jsonurl, senddata);

        if (conID != null) {
            // Splitting on ':' turns a reply such as {"connectID":"abc"} into the pieces
            // {"connectID" and "abc"}; the value therefore sits in the piece after the one that
            // names the key.
            String[] conRes = conID.split(":");
            for (int i = 0; i < conRes.length; i++) {
                // The bound check stops a reply whose last piece names connectID from reading past
                // the array; the first matching piece wins if the key text appears more than once.
                if (conRes[i].contains("connectID") && i + 1 < conRes.length) {
                    conID_res = conRes[i + 1];
                    break;
                }
            }

            if (conID_res == null) {
                Log.e(TAG, "getConnectID connectID not found");
                return null;
            }
            // Continuing the example, "abc"} split on the double quote gives "", abc and }, so
            // index 1 is the text between the first pair of quotes.
            conID_res = conID_res.split("\"")[1];
            return conID_res;
        }
        Log.e(TAG, "getConnectID conID==null");
        return null;
    }

    /**
     * Builds an HTTP/1.1 client that registers only the plain http scheme, using a thread-safe
     * connection manager with UTF-8 content charset and 2000 ms connect and socket timeouts. Port
     * 80 applies only to URLs without a port; every URL built here carries http_port. If any step
     * throws, the method falls back to a DefaultHttpClient with library defaults, so callers
     * always get a client.
     */
    private static HttpClient getNewHttpClient() {
        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);
            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
            int timeout = 2000;
            // With both timeouts at 2000 ms, a speaker that accepts no connection within 2 s, or
            // goes 2 s without sending data, makes execute throw; postRequest turns that into
            // null.
            params.setParameter("http.connection.timeout", timeout);
            params.setParameter("http.socket.timeout", timeout);
            return new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            // The fallback client has none of the settings above, including the 2000 ms timeouts.
            return new DefaultHttpClient();
        }
    }

    /**
     * Returns Response.DATA_STR.RES_ITEMS.RES_VALUE, or null when resStr is null, is not JSON, or
     * lacks an object on that path. For example,
     * {"Response":{"DATA_STR":{"RES_ITEMS":{"RES_VALUE":"yes"}}}} gives "yes". Every setter here
     * compares this value against what it sent, and the download-progress reader parses it as a
     * number.
     */
    public String getResString(String resStr) {
        String strRES_VALUE = null;

        if (resStr == null) {
            Log.e(TAG, "getResString resStr==null");
            return strRES_VALUE;
        }

        try {
            JSONObject jsonObjResponse = new JSONObject(resStr);

            // getJSONObject throws JSONException when a key is missing or holds a non-object, so a
            // missing level at any depth lands in the catch and ends in null rather than an
            // exception.
            JSONObject jsonObjDataStr = jsonObjResponse.getJSONObject("Response").getJSONObject("DATA_STR");

            JSONObject jsonObjResItems = jsonObjDataStr.getJSONObject("RES_ITEMS");
            strRES_VALUE = jsonObjResItems.getString("RES_VALUE");
            return strRES_VALUE;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Reads RES_RESULT directly under DATA_STR, one level shallower than the RES_STATUS.RES_RESULT
     * path used by getResStringRES_STATUS. The two shapes are not interchangeable: the USB and
     * network upgrade starters use this one, and a reply with only the nested form gives null
     * here. It returns null on null input or any JSON error.
     */
    public String getResStringRES_RESULT(String resStr) {
        String strRES_RESULT = null;

        if (resStr == null) {
            Log.e(TAG, "getResString resStr==null");
            return strRES_RESULT;
        }
        try {
            JSONObject jsonObjResponse = new JSONObject(resStr);

            JSONObject jsonObjDataStr = jsonObjResponse.getJSONObject("Response").getJSONObject("DATA_STR");
            strRES_RESULT = jsonObjDataStr.getString("RES_RESULT");

            return strRES_RESULT;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns the status word at Response.DATA_STR.RES_STATUS.RES_RESULT, or null when the input
     * is null or any level is missing; JsonCompose_get_download_progress_net uses it to decide
     * whether to read the progress value.
     */
    public String getResStringRES_STATUS(String resStr) {
        String strRES_RESULT = null;

        if (resStr == null) {
            Log.e(TAG, "getResString resStr==null");
            return strRES_RESULT;
        }
        try {
            JSONObject jsonObjResponse = new JSONObject(resStr);

            JSONObject jsonObjDataStr = jsonObjResponse.getJSONObject("Response").getJSONObject("DATA_STR");
            JSONObject jsonObjStatus = jsonObjDataStr.getJSONObject("RES_STATUS");
            strRES_RESULT = jsonObjStatus.getString("RES_RESULT");

            return strRES_RESULT;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Maps a network-upgrade availability reply to a code. RES_VALUE "yes" under status "OK" gives
     * 1, and "no" gives 0. Null input gives -1, status "NG" gives -3, and any other status word or
     * value gives -6. Malformed JSON or a missing key gives -5. The comparisons are
     * case-sensitive, so status "ok" or value "Yes" both give -6. Example:
     * {"Response":{"DATA_STR":{"RES_STATUS":{"RES_RESULT":"OK"},"RES_ITEMS":{"RES_VALUE":"yes"}}}}
     * returns 1.
     */
    public int getNet_upg_available_STATUS(String resStr) {
        int upg_status = 0;

        if (resStr == null) {
            Log.e(TAG, "getResString resStr==null");
            return -1;
        }
        try {
            String strRES_RESULT = null;
            String strRES_VALUE = null;

            JSONObject jsonObjResponse = new JSONObject(resStr);

            JSONObject jsonObjDataStr = jsonObjResponse.getJSONObject("Response").getJSONObject("DATA_STR");
            JSONObject jsonObjStatus = jsonObjDataStr.getJSONObject("RES_STATUS");
            strRES_RESULT = jsonObjStatus.getString("RES_RESULT");
            if (strRES_RESULT == null)
                return -2;
            else if (strRES_RESULT.equals("NG"))
                return -3;
            else if (strRES_RESULT.equals("OK")) {
                // RES_ITEMS is read only after the status is OK, so an NG reply without RES_ITEMS
                // still yields -3 rather than -5.
                JSONObject jsonObjResItems = jsonObjDataStr.getJSONObject("RES_ITEMS");

                strRES_VALUE = jsonObjResItems.getString("RES_VALUE");
                if (strRES_VALUE == null)
                    return -4;

                if (strRES_VALUE.equals("no"))
                    upg_status = 0;
                else if (strRES_VALUE.equals("yes"))
                    upg_status = 1;
                else
                    return -6;
            } else
                return -6;

            return upg_status;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return -5;
    }

    /**
     * Uses the same reply shape and error codes as getNet_upg_available_STATUS, but maps the OK
     * values to 1 for "yes", 2 for "NO_NEW_VERSION" and 3 for "USB_NO_PLUG_IN". Every branch
     * either sets 1, 2 or 3 or returns early, so 0 is never returned from here.
     */
    public int getUSB_upg_available_STATUS(String resStr) {
        int upg_status = 0;

        if (resStr == null) {
            Log.e(TAG, "getResString resStr==null");
            return -1;
        }
        try {
            String strRES_RESULT = null;
            String strRES_VALUE = null;

            JSONObject jsonObjResponse = new JSONObject(resStr);

            JSONObject jsonObjDataStr = jsonObjResponse.getJSONObject("Response").getJSONObject("DATA_STR");
            JSONObject jsonObjStatus = jsonObjDataStr.getJSONObject("RES_STATUS");
            strRES_RESULT = jsonObjStatus.getString("RES_RESULT");
            if (strRES_RESULT == null)
                return -2;
            else if (strRES_RESULT.equals("NG"))
                return -3;
            else if (strRES_RESULT.equals("OK")) {
                JSONObject jsonObjResItems = jsonObjDataStr.getJSONObject("RES_ITEMS");

                strRES_VALUE = jsonObjResItems.getString("RES_VALUE");
                if (strRES_VALUE == null)
                    return -4;

                if (strRES_VALUE.equals("USB_NO_PLUG_IN"))
                    upg_status = 3; //no upg file available
                else if (strRES_VALUE.equals("NO_NEW_VERSION"))
                    upg_status = 2;  //no new version
                else if (strRES_VALUE.equals("yes"))
                    upg_status = 1; //upg file available
                else
                    return -6;
            } else
                return -6;

            return upg_status;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return -5;
    }

    /*
    Returns the numeric RES_VALUE of the response when RES_RESULT is "ok",
    otherwise -1.
     */
    public int getRes_upgrade_progress(String resStr) {
        // Unlike the other parsers, this reads RES_RESULT and RES_VALUE straight off the Response
        // object, with no DATA_STR level. For example,
        // {"Response":{"RES_RESULT":"ok","RES_VALUE":"75"}} gives 75. The same reply with "OK"
        // gives -1, because the comparison is case-sensitive.
        String strRES_RESULT = null;
        String strRES_VALUE = null;
        int ret_val = -1;

        if (resStr == null) {
            Log.e(TAG, "getResString resStr==null");
            return ret_val;
        }
        try {
            JSONObject jsonObjResponse = new JSONObject(resStr);
            JSONObject jsonObjDataStr = jsonObjResponse.getJSONObject("Response");
            strRES_RESULT = jsonObjDataStr.getString("RES_RESULT");
            if (strRES_RESULT == null)
                return ret_val;
            else if (strRES_RESULT.equals("ok")) {     //for JosnComposeGetUpgSTatus this is ok
                //otherwise this is "OK" for JosnComposeSet...
                strRES_VALUE = jsonObjDataStr.getString("RES_VALUE");
                if (strRES_VALUE != null) {
                    // parseInt accepts only an optional sign and digits, so a value such as "75%"
                    // throws NumberFormatException, is caught below, and leaves ret_val at -1.
                    ret_val = Integer.parseInt(strRES_VALUE);
                }
            }
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }

        return ret_val;
    }

    /**
     * Reads DATA_STR.RES_RESULT, the same path as getResStringRES_RESULT, and returns it, or null
     * on null input or a JSON error; JsonCompose_Modify_FactoryReset compares the result with
     * "OK".
     */
    public String checkFactoryResetResString(String resStr) {
        String strRES_VALUE = null;

        if (resStr == null) {
            Log.e(TAG, "getResString resStr==null");
            return strRES_VALUE;
        }
        try {
            JSONObject jsonObjResponse = new JSONObject(resStr);

            JSONObject jsonObjDataStr = jsonObjResponse.getJSONObject("Response").getJSONObject("DATA_STR");
            strRES_VALUE = jsonObjDataStr.getString("RES_RESULT");
            return strRES_VALUE;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /*-------------------------------------------option set------------------------------
    inout: null
    return 1: successful read
    return -1: error
    throws ParseException when the device info cannot be parsed
     */
    public int JsonCompose_request_oob() throws ParseException {
        // Fetches the whole Deviceinfo list and copies it, slot by slot, into the shared
        // CurDevInfo array at the Pos_ indexes. It then hands a new HCWeSetDevice to
        // DevicesManager, with setHasUpdatedData telling whether the read succeeded. The array is
        // written in place, so earlier slots keep their new values even when a later check throws.
        int ret_val = 0;
        String PostAction = "/action/act_apkRequestAudio";
        final String URISTR_VALUE = "/audio_feature/google_cast/read_write/Deviceinfo";
        String jsonurl;
        String senddata;
        String devInfo;
        HCWeSetDevice hcwesetDev = new HCWeSetDevice();

        jsonurl = "http://" + CONNECT_IP + ":" + PHILIPS_UI.http_port + PostAction;
        senddata = paraFac.buildGetParams(CONNECTID, URISTR_VALUE);
        // Uses the two-argument getRequest with no timeout argument, unlike most of the calls
        // below, which pass an explicit value.
        devInfo = HttpManager.getRequest(jsonurl, senddata);

        // A missing reply returns -1 before any device object reaches DevicesManager, unlike the
        // parse-failure paths below, which register one marked as not updated.
        if (devInfo == null) {
            Log.v(TAG, "JsonCompose_request_oob->Failed->devInfo==null");
            return -1;
        }
        try {
            JSONObject jsonObjResponse = new JSONObject(devInfo);

            JSONObject jsonObjDataStr = jsonObjResponse.getJSONObject("Response").getJSONObject("DATA_STR");
            JSONObject jsonObjResItems = jsonObjDataStr.getJSONObject("RES_ITEMS");
            JSONArray DevInfoList;
            int index;
            DevInfoList = new JSONArray();
            // RES_VALUE must be a JSON array; a missing key or any other type throws JSONException
            // and takes the catch path. The empty JSONArray created just above is simply replaced.
            DevInfoList = jsonObjResItems.getJSONArray("RES_VALUE");

            // optString gives an empty string rather than null for an index past the end of the
            // array, so a reply with fewer entries than expected still fills each of these slots.
            PHILIPS_UI.CurDevInfo[PHILIPS_UI.Pos_TosAccptence] = DevInfoList.optString(PHILIPS_UI.Pos_TosAccptence);
            PHILIPS_UI.CurDevInfo[PHILIPS_UI.Pos_TimeZone] = DevInfoList.optString(PHILIPS_UI.Pos_TimeZone);
            PHILIPS_UI.CurDevInfo[PHILIPS_UI.Pos_AutoTimeZone] = DevInfoList.optString(PHILIPS_UI.Pos_AutoTimeZone);
            PHILIPS_UI.CurDevInfo[PHILIPS_UI.Pos_CastName] = DevInfoList.optString(PHILIPS_UI.Pos_CastName);
            PHILIPS_UI.CurDevInfo[PHILIPS_UI.Pos_TimeFormat] = DevInfoList.optString(PHILIPS_UI.Pos_TimeFormat);
            PHILIPS_UI.CurDevInfo[PHILIPS_UI.Pos_EnableUpdate] = DevInfoList.optString(PHILIPS_UI.Pos_EnableUpdate);
            PHILIPS_UI.CurDevInfo[PHILIPS_UI.Pos_Language] = DevInfoList.optString(PHILIPS_UI.Pos_Language);
            PHILIPS_UI.CurDevInfo[PHILIPS_UI.Pos_IpAddr] = DevInfoList.optString(PHILIPS_UI.Pos_IpAddr);
            PHILIPS_UI.CurDevInfo[PHILIPS_UI.Pos_MacAddr] = DevInfoList.optString(PHILIPS_UI.Pos_MacAddr);
            PHILIPS_UI.CurDevInfo[PHILIPS_UI.Pos_CastVersion] = DevInfoList.optString(PHILIPS_UI.Pos_CastVersion);
            PHILIPS_UI.CurDevInfo[PHILIPS_UI.Pos_SysVersion] = DevInfoList.optString(PHILIPS_UI.Pos_SysVersion);
            PHILIPS_UI.CurDevInfo[PHILIPS_UI.Pos_SSID] = DevInfoList.optString(PHILIPS_UI.Pos_SSID);
            PHILIPS_UI.CurDevInfo[PHILIPS_UI.Pos_EUID] = DevInfoList.optString(PHILIPS_UI.Pos_EUID);
            PHILIPS_UI.CurDevInfo[PHILIPS_UI.Pos_Interfaceid] = DevInfoList.optString(PHILIPS_UI.Pos_Interfaceid);
            PHILIPS_UI.CurDevInfo[PHILIPS_UI.Pos_NetworkType] = DevInfoList.optString(PHILIPS_UI.Pos_NetworkType);
            PHILIPS_UI.CurDevInfo[PHILIPS_UI.Pos_ShareUsageData] = DevInfoList.optString(PHILIPS_UI.Pos_ShareUsageData);

            // Checks every slot up to Pos_Max, including any this method does not write. Because
            // optString never yields null, a null here can only come from a slot left unset
            // elsewhere. That null registers the device as not updated and throws ParseException
            // with error offset 0.
            for (index = 0; index < PHILIPS_UI.Pos_Max; index++) {
                if (PHILIPS_UI.CurDevInfo[index] == null) {
                    Log.e(TAG, " JsonCompose_request_oob->Failed->CurDevInfoField==null:" + index);
                    hcwesetDev.setHasUpdatedData(false);
                    DevicesManager.getInstance().setDeviceCurrentlyControlled(hcwesetDev);
                    throw new ParseException("JsonCompose_request_oob", 0);
                }
            }
            ret_val = 1;

            //declare the device and save the speaker's status
            hcwesetDev.setHasUpdatedData(true);
            // Success and failure both end with setDeviceCurrentlyControlled receiving a new
            // device object; the two differ only in the setHasUpdatedData flag.
            DevicesManager.getInstance().setDeviceCurrentlyControlled(hcwesetDev);

        } catch (JSONException e) {
            // A JSONException becomes a ParseException, so callers handle one checked exception
            // type for every parse failure of the device info.
            Log.e(TAG, " JsonCompose_request_oob->Error->" + e);
            hcwesetDev.setHasUpdatedData(false);
            DevicesManager.getInstance().setDeviceCurrentlyControlled(hcwesetDev);
            throw new ParseException("JsonCompose_request_oob", 0);
        }
        return ret_val;
    }

    /*-------------------------------------------Factory reset------------------------------
    inout: null
    return 1: factory reset succfully
    return 0: fail
    return -1: error
     */
    public int JsonCompose_Modify_FactoryReset() {
        // Sends the FactoryReset URI in a body from buildFactoryReset and reads
        // DATA_STR.RES_RESULT. No reply or no such key gives -1, exactly "OK" gives 1, and any
        // other word, such as "NG" or lower-case "ok", gives 0.
        int ret_val = 0;
        String PostAction = "/action/act_apkRequestAudio";
        final String URISTR_VALUE = "/audio_feature/setting/read_write/Device/FactoryReset";
        String jsonurl;
        String senddata;
        String devInfo = null;
        String devInfoField = null;
        // This local builder shadows the paraFac field; it is a fresh ParamsFactory made on every
        // call.
        ParamsFactory paraFac = new ParamsFactory();

        jsonurl = "http://" + CONNECT_IP + ":" + PHILIPS_UI.http_port + PostAction;
        senddata = paraFac.buildFactoryReset(CONNECTID, URISTR_VALUE);
        devInfo = HttpManager.getRequest(jsonurl, senddata);
        devInfoField = checkFactoryResetResString(devInfo);
        if (devInfoField == null)
            return -1;

        if (devInfoField.equals("OK"))
            ret_val = 1;

        return ret_val;
    }

    /*-------------------------------------------TOS set------------------------------
    return 1: Tos set succfully
    return 0: fail
    return -1: error
     */
    public int JsonCompose_Modify_Tos(String newTos) {
        // Sends a modify request for TosAccptence with newTos under the valueTAG key, using a
        // 15000 timeout argument. Success means the speaker echoes the same value in
        // RES_ITEMS.RES_VALUE: sending "yes" and getting "yes" gives 1, getting "no" gives 0, and
        // no reply or an unreadable one gives -1.
        String PostAction = "/action/act_apkRequestAudio";
        final String URISTR_VALUE = PHILIPS_UI.baseSetUrl + "TosAccptence";
        String jsonurl;
        String senddata;
        String devInfo = null;
        String devInfoField = null;
        HashMap<String, String> value_map = new HashMap<>();
        int ret_number = 0;

        jsonurl = "http://" + CONNECT_IP + ":" + PHILIPS_UI.http_port + PostAction;
        value_map.put(PHILIPS_UI.valueTAG, newTos);
        senddata = paraFac.buildSetParams(CONNECTID, value_map, URISTR_VALUE, PHILIPS_UI.REQUEST_MODIFY);

        devInfo = HttpManager.getRequest(jsonurl, senddata, 15000);

        devInfoField = getResString(devInfo);
        if (devInfoField == null)
            return -1;
        // The match is exact and case-sensitive, and a null newTos makes equals false, so that
        // input can only give 0 or -1.
        if (devInfoField.equals(newTos))
            ret_number = 1;

        return ret_number;
    }

/*-------------------------------------------AES set------------------------------
    return 1: AES set succfully
    return 0: fail
    return -1: error
     */

    public int JsonCompose_Set_AES(String AES_state) {
        // Uses the same echo check as JsonCompose_Modify_Tos, but for WiFi_Info_Encrypt_Support
        // with a 5000 timeout argument; JsonCompose_check_AES_capability reads the same URI.
        String PostAction = "/action/act_apkRequestAudio";
        final String URISTR_VALUE = PHILIPS_UI.baseSetUrl + "WiFi_Info_Encrypt_Support";
        String jsonurl;
        String senddata;
        String devInfo = null;
        String devInfoField = null;
        HashMap<String, String> value_map = new HashMap<>();
        int ret_number = 0;

        jsonurl = "http://" + CONNECT_IP + ":" + PHILIPS_UI.http_port + PostAction;
        value_map.put(PHILIPS_UI.valueTAG, AES_state);
        senddata = paraFac.buildSetParams(CONNECTID, value_map, URISTR_VALUE, PHILIPS_UI.REQUEST_MODIFY);

        devInfo = HttpManager.getRequest(jsonurl, senddata, 5000);

        devInfoField = getResString(devInfo);
        if (devInfoField == null)
            return -1;
        if (devInfoField.equals(AES_state))
            ret_number = 1;

        return ret_number;
    }

/*-------------------------------------------AES capability check------------------------------
    inout: null
    return 1: AES is supported
    return 0: no AES support
    return -1: error
     */

    public int JsonCompose_check_AES_capability() {
        // Reads WiFi_Info_Encrypt_Support with a get body rather than a set body and a 5000
        // timeout argument. Only an exact "yes" in RES_ITEMS.RES_VALUE counts as support, so "YES"
        // or "no" both give 0.
        String PostAction = "/action/act_apkRequestAudio";
        final String URISTR_VALUE = PHILIPS_UI.baseSetUrl + "WiFi_Info_Encrypt_Support";
        String jsonurl;
        String senddata;
        String AES_Info = null;
        String devInfoField = null;
        int ret_value = 0;

        jsonurl = "http://" + CONNECT_IP + ":" + PHILIPS_UI.http_port + PostAction;
        senddata = paraFac.buildGetParams(CONNECTID, URISTR_VALUE);
        AES_Info = HttpManager.getRequest(jsonurl, senddata, 5000);

        // getResString would also return null for a missing reply, so this early return adds only
        // a log entry before the same -1.
        if (AES_Info == null) {
            Log.e(TAG, " JsonCompose_request_oob failed devInfo==null");
            return -1;
        }
        devInfoField = getResString(AES_Info);
        if (devInfoField == null)
            return -1;

        if (devInfoField.equals("yes"))
            ret_value = 1;

        return ret_value;
    }

    /*-------------------------------------------Share Usage Set------------------------------
    return 1: Share Usage set succfully
    return 0: fail
    return -1: error
     */
    public int JsonCompose_Modify_ShareUsageData(String newSetting) {
        // Uses the same echo check as the other setters, for ShareUsageData; like
        // JsonCompose_Modify_CastName, it calls the two-argument getRequest with no timeout
        // argument.
        String PostAction = "/action/act_apkRequestAudio";
        final String URISTR_VALUE = PHILIPS_UI.baseSetUrl + "ShareUsageData";
        String jsonurl;
        String senddata;
        String devInfo = null;
        String devInfoField = null;
        HashMap<String, String> value_map = new HashMap<>();
        int ret_number = 0;

        jsonurl = "http://" + CONNECT_IP + ":" + PHILIPS_UI.http_port + PostAction;
        value_map.put(PHILIPS_UI.valueTAG, newSetting);
        senddata = paraFac.buildSetParams(CONNECTID, value_map, URISTR_VALUE, PHILIPS_UI.REQUEST_MODIFY);

        devInfo = HttpManager.getRequest(jsonurl, senddata);

        devInfoField = getResString(devInfo);
        if (devInfoField == null)
            return -1;
        if (devInfoField.equals(newSetting))
            ret_number = 1;

        return ret_number;
    }

    /*-------------------------------------------Time zone set------------------------------
    return 1: Tz set succfully
    return 0: fail
    return -1: error
     */
    public int JsonCompose_Modify_TimeZone(String newTimeZone) {
        // Sends newTimeZone to the TimeZone URI with a 15000 timeout argument and returns 1 only
        // on an exact echo. A speaker that stores the value in another form, for example with
        // different spacing or case, makes this report 0 even though a change may have happened.
        String PostAction = "/action/act_apkRequestAudio";
        final String URISTR_VALUE = PHILIPS_UI.baseSetUrl + "TimeZone";
        String jsonurl;
        HashMap<String, String> value_map = new HashMap<>();
        String senddata;
        String devInfo = null;
        String devInfoField = null;
        int ret_number = 0;

        jsonurl = "http://" + CONNECT_IP + ":" + PHILIPS_UI.http_port + PostAction;
        value_map.put(PHILIPS_UI.valueTAG, newTimeZone);
        senddata = paraFac.buildSetParams(CONNECTID, value_map, URISTR_VALUE, PHILIPS_UI.REQUEST_MODIFY);

        devInfo = HttpManager.getRequest(jsonurl, senddata, 15000);

        devInfoField = getResString(devInfo);
        if (devInfoField == null)
            return -1;
        if (devInfoField.equals(newTimeZone))
            ret_number = 1;

        return ret_number;
    }

    /*-------------------------------------------AutoTimeZone Set------------------------------
    return 1: AutoTimeZone set succfully
    return 0: fail
    return -1: error
     */
    public int JsonCompose_Modify_AutoTimeZone(String newAutoTimeZone) {
        // Uses the same echo check for AutoTimeZone with a 15000 timeout argument: 1 when
        // RES_VALUE equals newAutoTimeZone, 0 on any other value, and -1 when the reply is missing
        // or unreadable.
        String PostAction = "/action/act_apkRequestAudio";
        final String URISTR_VALUE = PHILIPS_UI.baseSetUrl + "AutoTimeZone";
        String jsonurl;
        HashMap<String, String> value_map = new HashMap<>();
        String senddata;
        String devInfo = null;
        String devInfoField = null;
        int ret_number = 0;

        jsonurl = "http://" + CONNECT_IP + ":" + PHILIPS_UI.http_port + PostAction;
        value_map.put(PHILIPS_UI.valueTAG, newAutoTimeZone);
        senddata = paraFac.buildSetParams(CONNECTID, value_map, URISTR_VALUE, PHILIPS_UI.REQUEST_MODIFY);

        devInfo = HttpManager.getRequest(jsonurl, senddata, 15000);

        devInfoField = getResString(devInfo);
        if (devInfoField == null)
            return -1;
        if (devInfoField.equals(newAutoTimeZone))
            ret_number = 1;

        return ret_number;
    }

    /*-------------------------------------------Cast Name Set------------------------------
    return 1: Cast Name set succfully
    return 0: fail
    return -1: error
     */
    public int JsonCompose_Modify_CastName(String newCastName) {
        // Sets the cast name through the same echo check, calling the two-argument getRequest; the
        // echoed name must match newCastName character for character, including case and
        // surrounding spaces.
        String PostAction = "/action/act_apkRequestAudio";
        final String URISTR_VALUE = PHILIPS_UI.baseSetUrl + "CastName";
        String jsonurl;
        HashMap<String, String> value_map = new HashMap<>();
        String senddata;
        String devInfo = null;
        String devInfoField = null;
        int ret_number = 0;

        jsonurl = "http://" + CONNECT_IP + ":" + PHILIPS_UI.http_port + PostAction;
        value_map.put(PHILIPS_UI.valueTAG, newCastName);
        senddata = paraFac.buildSetParams(CONNECTID, value_map, URISTR_VALUE, PHILIPS_UI.REQUEST_MODIFY);

        devInfo = HttpManager.getRequest(jsonurl, senddata);

        devInfoField = getResString(devInfo);
        if (devInfoField == null)
            return -1;
        if (devInfoField.equals(newCastName))
            ret_number = 1;

        return ret_number;
    }

    /**
     * Composes, without sending, a response-style message: RES_ITEMS, PARAMETER and RES_STATUS sit
     * under DATA_STR, and URI appears at both levels. The text goes into ComposedJsonStr. Every
     * value is fixed, so repeated calls produce the same text except for CONNECTID.
     */
    public void JsonCompose_response_Tos() {
        final String URISTR_VALUE = "/audio_feature/google_cast/read_write/Deviceinfo/TosAcceptence";
        JSONObject finalReq = new JSONObject(), paraReq;
        JSONObject jsObjDataStr = new JSONObject();
        JSONObject reqRsStatu;
        JSONObject reqResItem = new JSONObject();

        try {
            //RES_ITEMS
            reqResItem.put("RES_VALUE", "YES");
            jsObjDataStr.put("RES_ITEMS", reqResItem);

            //PARAM
            paraReq = new JSONObject();
            paraReq.put("REQUEST", "MODIFICATION");
            jsObjDataStr.put("PARAMETER", paraReq);

            //status
            reqRsStatu = new JSONObject();
            reqRsStatu.put("RES_RESULT", "OK");
            reqRsStatu.put("DESCRIPTION", "describe inform");
            jsObjDataStr.put("RES_STATUS", reqRsStatu);

            jsObjDataStr.put("URI", URISTR_VALUE);

            // In the org.json used on Android, put with a null value removes the key instead of
            // storing it, so before setDevInfo has run this message, like every builder here, has
            // no CONNECTID key at all.
            finalReq.put("CONNECTID", CONNECTID);
            finalReq.put("MSGTYPE", "RESTAPI_MSG_RESPONSE_FROM_BDP");
            finalReq.put("URI", URISTR_VALUE);
            finalReq.put("DATA_STR", jsObjDataStr);
        } catch (JSONException e) {
            // A JSONException would leave finalReq partly filled, and ComposedJsonStr is still
            // overwritten below with whatever keys were added before the failure.
            e.printStackTrace();
        }

        ComposedJsonStr = finalReq.toString();
    }

    /**
     * Composes a RESTAPI_MSG_REQUEST_SET message for AutoTimeZone, with a fixed VALUE, CHECKVAL 0
     * and REQUEST MODIFICATION placed directly in DATA_STR, and stores its text in
     * ComposedJsonStr; nothing is sent.
     */
    public void JsonCompose_Modify_Tz() {
        String URISTR_VALUE = "/audio_feature/google_cast/read_write/Deviceinfo/AutoTimeZone";
        JSONObject finalReq = new JSONObject();
        JSONObject jsonObj = new JSONObject();

        try {
            jsonObj.put("VALUE", "UTC +08:00");
            jsonObj.put("CHECKVAL", 0x0);
            jsonObj.put("REQUEST", "MODIFICATION");

            finalReq.put("CONNECTID", CONNECTID);
            finalReq.put("MSGTYPE", "RESTAPI_MSG_REQUEST_SET");
            finalReq.put("URI", URISTR_VALUE);
            finalReq.put("DATA_STR", jsonObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ComposedJsonStr = finalReq.toString();
    }

    /**
     * A get-style message has only CONNECTID, MSGTYPE and URI, with no DATA_STR; it replaces
     * whatever ComposedJsonStr held.
     */
    public void JsonCompose_request_Tz() {
        String URISTR_VALUE = "/audio_feature/google_cast/read_write/Deviceinfo/AutoTimeZone";
        JSONObject finalReq = new JSONObject();

        try {
            finalReq.put("CONNECTID", CONNECTID);
            finalReq.put("MSGTYPE", "RESTAPI_MSG_REQUEST_GET");
            finalReq.put("URI", URISTR_VALUE);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ComposedJsonStr = finalReq.toString();
    }

    /**
     * Uses the same response layout as JsonCompose_response_Tos, for the AutoTimeZone URI, with a
     * fixed RES_VALUE that matches the one JsonCompose_Modify_Tz sets.
     */
    public void JsonCompose_response_Tz() {
        final String URISTR_VALUE = "/audio_feature/google_cast/read_write/Deviceinfo/AutoTimeZone";
        JSONObject finalReq = new JSONObject(), paraReq;
        JSONObject jsObjDataStr = new JSONObject();
        JSONObject reqRsStatu;
        JSONObject reqResItem = new JSONObject();

        try {
            //RES_ITEMS
            reqResItem.put("RES_VALUE", "UTC +08:00");
            jsObjDataStr.put("RES_ITEMS", reqResItem);

            //PARAM
            paraReq = new JSONObject();
            paraReq.put("REQUEST", "MODIFICATION");
            jsObjDataStr.put("PARAMETER", paraReq);

            //status
            reqRsStatu = new JSONObject();
            reqRsStatu.put("RES_RESULT", "OK");
            reqRsStatu.put("DESCRIPTION", "describe inform");
            jsObjDataStr.put("RES_STATUS", reqRsStatu);

            jsObjDataStr.put("URI", URISTR_VALUE);

            finalReq.put("CONNECTID", CONNECTID);
            finalReq.put("MSGTYPE", "RESTAPI_MSG_RESPONSE_FROM_BDP");
            finalReq.put("URI", URISTR_VALUE);
            finalReq.put("DATA_STR", jsObjDataStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ComposedJsonStr = finalReq.toString();
    }

    /**
     * This no-argument overload differs from JsonCompose_Modify_CastName(String): it sends nothing
     * and returns nothing, and only composes a set message with a fixed name into ComposedJsonStr.
     */
    public void JsonCompose_Modify_CastName() {
        String URISTR_VALUE = "/audio_feature/google_cast/read_write/Deviceinfo/CastName";
        JSONObject finalReq = new JSONObject();
        JSONObject jsonObj = new JSONObject();

        try {
            jsonObj.put("REQUEST", "MODIFICATION");
            jsonObj.put("CHECKVAL", 0x0);
            jsonObj.put("VALUE", "living room");

            finalReq.put("CONNECTID", CONNECTID);
            finalReq.put("MSGTYPE", "RESTAPI_MSG_REQUEST_SET");
            finalReq.put("URI", URISTR_VALUE);
            finalReq.put("DATA_STR", jsonObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ComposedJsonStr = finalReq.toString();
    }

    /**
     * Composes a get message for the CastName URI into ComposedJsonStr; it has no DATA_STR and no
     * value.
     */
    public void JsonCompose_request_CastName() {
        String URISTR_VALUE = "/audio_feature/google_cast/read_write/Deviceinfo/CastName";
        JSONObject finalReq = new JSONObject();

        try {
            finalReq.put("CONNECTID", CONNECTID);
            finalReq.put("MSGTYPE", "RESTAPI_MSG_REQUEST_GET");
            finalReq.put("URI", URISTR_VALUE);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ComposedJsonStr = finalReq.toString();
    }

    /**
     * Unlike the other response builders, this message has no DATA_STR object; the fixed name sits
     * in a top-level key spelled Value, with a capital V, so readers that look for DATA_STR will
     * not find it.
     */
    public void JsonCompose_response_CastName() {
        final String URISTR_VALUE = "/audio_feature/google_cast/read_write/Deviceinfo/CastName";
        JSONObject finalReq = new JSONObject();


        try {
            finalReq.put("CONNECTID", CONNECTID);
            finalReq.put("MSGTYPE", "RESTAPI_MSG_RESPONSE_FROM_BDP");
            finalReq.put("URI", URISTR_VALUE);
            finalReq.put("Value", "living room");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        ComposedJsonStr = finalReq.toString();
    }

    /**
     * Composes a set message for TimeFormat with a fixed VALUE and CHECKVAL 0 in DATA_STR and
     * stores it in ComposedJsonStr, replacing any earlier message.
     */
    public void JsonCompose_Modify_TimeFormat() {
        String URISTR_VALUE = "/audio_feature/google_cast/read_write/Deviceinfo/TimeFormat";
        JSONObject finalReq = new JSONObject();
        JSONObject jsonObj = new JSONObject();

        try {
            jsonObj.put("REQUEST", "MODIFICATION");
            jsonObj.put("CHECKVAL", 0x0);
            jsonObj.put("VALUE", "24H");

            finalReq.put("CONNECTID", CONNECTID);
            finalReq.put("MSGTYPE", "RESTAPI_MSG_REQUEST_SET");
            finalReq.put("URI", URISTR_VALUE);
            finalReq.put("DATA_STR", jsonObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ComposedJsonStr = finalReq.toString();
    }

    /**
     * Composes a get message for the TimeFormat URI, holding only CONNECTID, MSGTYPE and URI.
     */
    public void JsonCompose_request_TimeFormate() {
        String URISTR_VALUE = "/audio_feature/google_cast/read_write/Deviceinfo/TimeFormat";
        JSONObject finalReq = new JSONObject();

        try {
            finalReq.put("CONNECTID", CONNECTID);
            finalReq.put("MSGTYPE", "RESTAPI_MSG_REQUEST_GET");
            finalReq.put("URI", URISTR_VALUE);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ComposedJsonStr = finalReq.toString();
    }

    /**
     * Uses the same response layout as the other builders, for TimeFormat, echoing the fixed value
     * that JsonCompose_Modify_TimeFormat sets.
     */
    public void JsonCompose_response_TimeFormat() {
        final String URISTR_VALUE = "/audio_feature/google_cast/read_write/Deviceinfo/TimeFormat";
        JSONObject finalReq = new JSONObject(), paraReq;
        JSONObject jsObjDataStr = new JSONObject();
        JSONObject reqRsStatu;
        JSONObject reqResItem = new JSONObject();

        try {
            //RES_ITEMS
            reqResItem.put("RES_VALUE", "24H");
            jsObjDataStr.put("RES_ITEMS", reqResItem);

            //PARAM
            paraReq = new JSONObject();
            paraReq.put("REQUEST", "MODIFICATION");
            jsObjDataStr.put("PARAMETER", paraReq);

            //status
            reqRsStatu = new JSONObject();
            reqRsStatu.put("RES_RESULT", "OK");
            reqRsStatu.put("DESCRIPTION", "describe inform");
            jsObjDataStr.put("RES_STATUS", reqRsStatu);

            jsObjDataStr.put("URI", URISTR_VALUE);

            finalReq.put("CONNECTID", CONNECTID);
            finalReq.put("MSGTYPE", "RESTAPI_MSG_RESPONSE_FROM_BDP");
            finalReq.put("URI", URISTR_VALUE);
            finalReq.put("DATA_STR", jsObjDataStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ComposedJsonStr = finalReq.toString();
    }

    /**
     * Composes a set message for PreUpdate with a fixed VALUE and CHECKVAL 0 in DATA_STR and
     * stores it in ComposedJsonStr; nothing is sent.
     */
    public void JsonCompose_Modify_PreUpdate() {
        String URISTR_VALUE = "/audio_feature/google_cast/read_write/Deviceinfo/PreUpdate";
        JSONObject finalReq = new JSONObject();
        JSONObject jsonObj = new JSONObject();

        try {
            jsonObj.put("REQUEST", "MODIFICATION");
            jsonObj.put("CHECKVAL", 0x0);
            jsonObj.put("VALUE", "USB");

            finalReq.put("CONNECTID", CONNECTID);
            finalReq.put("MSGTYPE", "RESTAPI_MSG_REQUEST_SET");
            finalReq.put("URI", URISTR_VALUE);
            finalReq.put("DATA_STR", jsonObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ComposedJsonStr = finalReq.toString();
    }

    /**
     * Uses the same response layout, for PreUpdate, with RES_VALUE equal to the value
     * JsonCompose_Modify_PreUpdate sets.
     */
    public void JsonCompose_response_PreUpdate() {
        final String URISTR_VALUE = "/audio_feature/google_cast/read_write/Deviceinfo/PreUpdate";
        JSONObject finalReq = new JSONObject(), paraReq;
        JSONObject jsObjDataStr = new JSONObject();
        JSONObject reqRsStatu;
        JSONObject reqResItem = new JSONObject();

        try {
            //RES_ITEMS
            reqResItem.put("RES_VALUE", "USB");
            jsObjDataStr.put("RES_ITEMS", reqResItem);

            //PARAM
            paraReq = new JSONObject();
            paraReq.put("REQUEST", "MODIFICATION");
            jsObjDataStr.put("PARAMETER", paraReq);

            //status
            reqRsStatu = new JSONObject();
            reqRsStatu.put("RES_RESULT", "OK");
            reqRsStatu.put("DESCRIPTION", "describe inform");
            jsObjDataStr.put("RES_STATUS", reqRsStatu);

            jsObjDataStr.put("URI", URISTR_VALUE);

            finalReq.put("CONNECTID", CONNECTID);
            finalReq.put("MSGTYPE", "RESTAPI_MSG_RESPONSE_FROM_BDP");
            finalReq.put("URI", URISTR_VALUE);
            finalReq.put("DATA_STR", jsObjDataStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ComposedJsonStr = finalReq.toString();
    }

    /**
     * Composes a get message for UpdateStatus into ComposedJsonStr, with no DATA_STR.
     */
    public void JsonCompose_request_UpdateStatus() {
        String URISTR_VALUE = "/audio_feature/google_cast/read_write/Deviceinfo/UpdateStatus";
        JSONObject finalReq = new JSONObject();

        try {
            finalReq.put("CONNECTID", CONNECTID);
            finalReq.put("MSGTYPE", "RESTAPI_MSG_REQUEST_GET");
            finalReq.put("URI", URISTR_VALUE);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        ComposedJsonStr = finalReq.toString();
    }

    /**
     * Uses the same response layout for UpdateStatus. Here RES_VALUE is text ending in a percent
     * sign, not a bare number, so integer parsing of it would throw.
     */
    public void JsonCompose_response_UpdateStatus() {
        final String URISTR_VALUE = "/audio_feature/google_cast/read_write/Deviceinfo/UpdateStatus";
        JSONObject finalReq = new JSONObject(), paraReq;
        JSONObject jsObjDataStr = new JSONObject();
        JSONObject reqRsStatu;
        JSONObject reqResItem = new JSONObject();

        try {
            //RES_ITEMS
            reqResItem.put("RES_VALUE", "50%");
            jsObjDataStr.put("RES_ITEMS", reqResItem);

            //PARAM
            paraReq = new JSONObject();
            paraReq.put("REQUEST", "MODIFICATION");
            jsObjDataStr.put("PARAMETER", paraReq);

            //status
            reqRsStatu = new JSONObject();
            reqRsStatu.put("RES_RESULT", "OK");
            reqRsStatu.put("DESCRIPTION", "describe inform");
            jsObjDataStr.put("RES_STATUS", reqRsStatu);

            jsObjDataStr.put("URI", URISTR_VALUE);

            finalReq.put("CONNECTID", CONNECTID);
            finalReq.put("MSGTYPE", "RESTAPI_MSG_RESPONSE_FROM_BDP");
            finalReq.put("URI", URISTR_VALUE);
            finalReq.put("DATA_STR", jsObjDataStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ComposedJsonStr = finalReq.toString();
    }

    /**
     * Composes a set message for Language. REQUEST is added last here, but the order of keys in a
     * JSON object carries no meaning, so the content matches the other set builders.
     */
    public void JsonCompose_Modify_Language() {
        String URISTR_VALUE = "/audio_feature/google_cast/read_write/Deviceinfo/Language";
        JSONObject finalReq = new JSONObject();
        JSONObject jsonObj = new JSONObject();

        try {
            jsonObj.put("VALUE", "eng");
            jsonObj.put("CHECKVAL", 0x0);
            jsonObj.put("REQUEST", "MODIFICATION");

            finalReq.put("CONNECTID", CONNECTID);
            finalReq.put("MSGTYPE", "RESTAPI_MSG_REQUEST_SET");
            finalReq.put("URI", URISTR_VALUE);
            finalReq.put("DATA_STR", jsonObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ComposedJsonStr = finalReq.toString();
    }

    /**
     * Composes a get message for the Language URI into ComposedJsonStr.
     */
    public void JsonCompose_request_Language() {
        String URISTR_VALUE = "/audio_feature/google_cast/read_write/Deviceinfo/Language";
        JSONObject finalReq = new JSONObject();

        try {
            finalReq.put("CONNECTID", CONNECTID);
            finalReq.put("MSGTYPE", "RESTAPI_MSG_REQUEST_GET");
            finalReq.put("URI", URISTR_VALUE);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ComposedJsonStr = finalReq.toString();
    }

    /**
     * Uses the same response layout for Language, echoing the fixed value that
     * JsonCompose_Modify_Language sets.
     */
    public void JsonCompose_response_Language() {
        final String URISTR_VALUE = "/audio_feature/google_cast/read_write/Deviceinfo/Language";
        JSONObject finalReq = new JSONObject(), paraReq;
        JSONObject jsObjDataStr = new JSONObject();
        JSONObject reqRsStatu;
        JSONObject reqResItem = new JSONObject();

        try {
            //RES_ITEMS
            reqResItem.put("RES_VALUE", "eng");
            jsObjDataStr.put("RES_ITEMS", reqResItem);

            //PARAM
            paraReq = new JSONObject();
            paraReq.put("REQUEST", "MODIFICATION");
            jsObjDataStr.put("PARAMETER", paraReq);

            //status
            reqRsStatu = new JSONObject();
            reqRsStatu.put("RES_RESULT", "OK");
            reqRsStatu.put("DESCRIPTION", "describe inform");
            jsObjDataStr.put("RES_STATUS", reqRsStatu);

            jsObjDataStr.put("URI", URISTR_VALUE);

            finalReq.put("CONNECTID", CONNECTID);
            finalReq.put("MSGTYPE", "RESTAPI_MSG_RESPONSE_FROM_BDP");
            finalReq.put("URI", URISTR_VALUE);
            finalReq.put("DATA_STR", jsObjDataStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ComposedJsonStr = finalReq.toString();
    }

    /**
     * This is the only builder here whose REQUEST is RESET rather than MODIFICATION; MSGTYPE is
     * still RESTAPI_MSG_REQUEST_SET, and VALUE is fixed.
     */
    public void JsonCompose_request_Reset() {
        String URISTR_VALUE = "/audio_feature/google_cast/read_write/Deviceinfo/Reset";
        JSONObject finalReq = new JSONObject();
        JSONObject jsonObj = new JSONObject();

        try {
            jsonObj.put("VALUE", "yes");
            jsonObj.put("CHECKVAL", 0x0);
            jsonObj.put("REQUEST", "RESET");

            finalReq.put("CONNECTID", CONNECTID);
            finalReq.put("MSGTYPE", "RESTAPI_MSG_REQUEST_SET");
            finalReq.put("URI", URISTR_VALUE);
            finalReq.put("DATA_STR", jsonObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ComposedJsonStr = finalReq.toString();
    }

    /**
     * Here RES_VALUE is lower-case "ok" while RES_STATUS.RES_RESULT is upper-case "OK"; code
     * comparing either one must use the matching case.
     */
    public void JsonCompose_response_Reset() {
        final String URISTR_VALUE = "/audio_feature/google_cast/read_write/Deviceinfo/Reset";
        JSONObject finalReq = new JSONObject(), paraReq;
        JSONObject jsObjDataStr = new JSONObject();
        JSONObject reqRsStatu;
        JSONObject reqResItem = new JSONObject();

        try {
            //RES_ITEMS
            reqResItem.put("RES_VALUE", "ok");
            jsObjDataStr.put("RES_ITEMS", reqResItem);

            //PARAM
            paraReq = new JSONObject();
            paraReq.put("REQUEST", "MODIFICATION");
            jsObjDataStr.put("PARAMETER", paraReq);

            //status
            reqRsStatu = new JSONObject();
            reqRsStatu.put("RES_RESULT", "OK");
            reqRsStatu.put("DESCRIPTION", "describe inform");
            jsObjDataStr.put("RES_STATUS", reqRsStatu);

            jsObjDataStr.put("URI", URISTR_VALUE);

            finalReq.put("CONNECTID", CONNECTID);
            finalReq.put("MSGTYPE", "RESTAPI_MSG_RESPONSE_FROM_BDP");
            finalReq.put("URI", URISTR_VALUE);
            finalReq.put("DATA_STR", jsObjDataStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ComposedJsonStr = finalReq.toString();
    }

    /**
     * Composes a get message for CastVersion; like the other get builders, it carries no value.
     */
    public void JsonCompose_request_CastVersion() {
        String URISTR_VALUE = "/audio_feature/google_cast/read_write/Deviceinfo/CastVersion";
        JSONObject finalReq = new JSONObject();

        try {
            finalReq.put("CONNECTID", CONNECTID);
            finalReq.put("MSGTYPE", "RESTAPI_MSG_REQUEST_GET");
            finalReq.put("URI", URISTR_VALUE);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ComposedJsonStr = finalReq.toString();
    }

    /**
     * Uses the same response layout for CastVersion, with a fixed version string in RES_VALUE.
     */
    public void JsonCompose_response_CastVersion() {
        final String URISTR_VALUE = "/audio_feature/google_cast/read_write/Deviceinfo/CastVersion";
        JSONObject finalReq = new JSONObject(), paraReq;
        JSONObject jsObjDataStr = new JSONObject();
        JSONObject reqRsStatu;
        JSONObject reqResItem = new JSONObject();

        try {
            //RES_ITEMS
            reqResItem.put("RES_VALUE", "V1.00.00");
            jsObjDataStr.put("RES_ITEMS", reqResItem);

            //PARAM
            paraReq = new JSONObject();
            paraReq.put("REQUEST", "MODIFICATION");
            jsObjDataStr.put("PARAMETER", paraReq);

            //status
            reqRsStatu = new JSONObject();
            reqRsStatu.put("RES_RESULT", "OK");
            reqRsStatu.put("DESCRIPTION", "describe inform");
            jsObjDataStr.put("RES_STATUS", reqRsStatu);

            jsObjDataStr.put("URI", URISTR_VALUE);

            finalReq.put("CONNECTID", CONNECTID);
            finalReq.put("MSGTYPE", "RESTAPI_MSG_RESPONSE_FROM_BDP");
            finalReq.put("URI", URISTR_VALUE);
            finalReq.put("DATA_STR", jsObjDataStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ComposedJsonStr = finalReq.toString();
    }

    /**
     * Composes a get message for SysVersion into ComposedJsonStr.
     */
    public void JsonCompose_request_SysVersion() {
        String URISTR_VALUE = "/audio_feature/google_cast/read_write/Deviceinfo/SysVersion";
        JSONObject finalReq = new JSONObject();

        try {
            finalReq.put("CONNECTID", CONNECTID);
            finalReq.put("MSGTYPE", "RESTAPI_MSG_REQUEST_GET");
            finalReq.put("URI", URISTR_VALUE);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ComposedJsonStr = finalReq.toString();
    }

    /**
     * Uses the same response layout for SysVersion, with a fixed version string in RES_VALUE.
     */
    public void JsonCompose_response_SysVersion() {
        final String URISTR_VALUE = "/audio_feature/google_cast/read_write/Deviceinfo/SysVersion";
        JSONObject finalReq = new JSONObject(), paraReq;
        JSONObject jsObjDataStr = new JSONObject();
        JSONObject reqRsStatu;
        JSONObject reqResItem = new JSONObject();

        try {
            //RES_ITEMS
            reqResItem.put("RES_VALUE", "V1.00.00");
            jsObjDataStr.put("RES_ITEMS", reqResItem);

            //PARAM
            paraReq = new JSONObject();
            paraReq.put("REQUEST", "MODIFICATION");
            jsObjDataStr.put("PARAMETER", paraReq);

            //status
            reqRsStatu = new JSONObject();
            reqRsStatu.put("RES_RESULT", "OK");
            reqRsStatu.put("DESCRIPTION", "describe inform");
            jsObjDataStr.put("RES_STATUS", reqRsStatu);

            jsObjDataStr.put("URI", URISTR_VALUE);

            finalReq.put("CONNECTID", CONNECTID);
            finalReq.put("MSGTYPE", "RESTAPI_MSG_RESPONSE_FROM_BDP");
            finalReq.put("URI", URISTR_VALUE);
            finalReq.put("DATA_STR", jsObjDataStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ComposedJsonStr = finalReq.toString();
    }

    /**
     * Composes a get message for MacAddr into ComposedJsonStr.
     */
    public void JsonCompose_request_MacAddr() {
        String URISTR_VALUE = "/audio_feature/google_cast/read_write/Deviceinfo/MacAddr";
        JSONObject finalReq = new JSONObject();

        try {
            finalReq.put("CONNECTID", CONNECTID);
            finalReq.put("MSGTYPE", "RESTAPI_MSG_REQUEST_GET");
            finalReq.put("URI", URISTR_VALUE);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ComposedJsonStr = finalReq.toString();
    }

    /**
     * Uses the same response layout for MacAddr, with a fixed RES_VALUE.
     */
    public void JsonCompose_response_MacAddr() {
        final String URISTR_VALUE = "/audio_feature/google_cast/read_write/Deviceinfo/MacAddr";
        JSONObject finalReq = new JSONObject(), paraReq;
        JSONObject jsObjDataStr = new JSONObject();
        JSONObject reqRsStatu;
        JSONObject reqResItem = new JSONObject();

        try {
            //RES_ITEMS
            reqResItem.put("RES_VALUE", "00:01:02:03:04:05");
            jsObjDataStr.put("RES_ITEMS", reqResItem);

            //PARAM
            paraReq = new JSONObject();
            paraReq.put("REQUEST", "MODIFICATION");
            jsObjDataStr.put("PARAMETER", paraReq);

            //status
            reqRsStatu = new JSONObject();
            reqRsStatu.put("RES_RESULT", "OK");
            reqRsStatu.put("DESCRIPTION", "describe inform");
            jsObjDataStr.put("RES_STATUS", reqRsStatu);

            jsObjDataStr.put("URI", URISTR_VALUE);

            finalReq.put("CONNECTID", CONNECTID);
            finalReq.put("MSGTYPE", "RESTAPI_MSG_RESPONSE_FROM_BDP");
            finalReq.put("URI", URISTR_VALUE);
            finalReq.put("DATA_STR", jsObjDataStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ComposedJsonStr = finalReq.toString();
    }

    /**
     * Composes a get message for IpAddr into ComposedJsonStr.
     */
    public void JsonCompose_request_IpAddr() {
        String URISTR_VALUE = "/audio_feature/google_cast/read_write/Deviceinfo/IpAddr";
        JSONObject finalReq = new JSONObject();

        try {
            finalReq.put("CONNECTID", CONNECTID);
            finalReq.put("MSGTYPE", "RESTAPI_MSG_REQUEST_GET");
            finalReq.put("URI", URISTR_VALUE);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ComposedJsonStr = finalReq.toString();
    }

    /**
     * Uses the same response layout for IpAddr, with a fixed RES_VALUE; this method's name ends in
     * an extra n, so a caller must spell it that way.
     */
    public void JsonCompose_response_IpAddrn() {
        final String URISTR_VALUE = "/audio_feature/google_cast/read_write/Deviceinfo/IpAddr";
        JSONObject finalReq = new JSONObject(), paraReq;
        JSONObject jsObjDataStr = new JSONObject();
        JSONObject reqRsStatu;
        JSONObject reqResItem = new JSONObject();

        try {
            //RES_ITEMS
            reqResItem.put("RES_VALUE", "192.168.1.102");
            jsObjDataStr.put("RES_ITEMS", reqResItem);

            //PARAM
            paraReq = new JSONObject();
            paraReq.put("REQUEST", "MODIFICATION");
            jsObjDataStr.put("PARAMETER", paraReq);

            //status
            reqRsStatu = new JSONObject();
            reqRsStatu.put("RES_RESULT", "OK");
            reqRsStatu.put("DESCRIPTION", "describe inform");
            jsObjDataStr.put("RES_STATUS", reqRsStatu);

            jsObjDataStr.put("URI", URISTR_VALUE);

            finalReq.put("CONNECTID", CONNECTID);
            finalReq.put("MSGTYPE", "RESTAPI_MSG_RESPONSE_FROM_BDP");
            finalReq.put("URI", URISTR_VALUE);
            finalReq.put("DATA_STR", jsObjDataStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ComposedJsonStr = finalReq.toString();
    }

    /**
     * Composes a get message whose URI ends in Deviceinfo/Deviceinfo; this path is separate from
     * the one JsonCompose_request_oob sends through paraFac.
     */
    public void JsonCompose_request_Deviceinfo() {
        String URISTR_VALUE = "/audio_feature/google_cast/read_write/Deviceinfo/Deviceinfo";
        JSONObject finalReq = new JSONObject();

        try {
            finalReq.put("CONNECTID", CONNECTID);
            finalReq.put("MSGTYPE", "RESTAPI_MSG_REQUEST_GET");
            finalReq.put("URI", URISTR_VALUE);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ComposedJsonStr = finalReq.toString();
    }

    /**
     * The URI here uses read/Deviceinfo, without read_write, so it differs from the request
     * builder's URI. RES_VALUE is an array of 15 field names in a fixed order.
     * JsonCompose_request_oob reads a reply's array by Pos_ index, so that positional order is
     * what matters to any reader.
     */
    public void JsonCompose_response_Deviceinfo() {
        final String URISTR_VALUE = "/audio_feature/google_cast/read/Deviceinfo";
        JSONObject finalReq = new JSONObject(), paraReq;
        JSONObject jsObjDataStr = new JSONObject();
        JSONObject reqRsStatu;
        JSONObject reqResItem = new JSONObject();
        JSONArray DevInfoList = new JSONArray();

        try {
            DevInfoList.put("CastName");
            DevInfoList.put("TimeZome");
            DevInfoList.put("TimeFormat");
            DevInfoList.put("Language");
            DevInfoList.put("TosAcceptance");
            DevInfoList.put("isEnableUpdate");
            DevInfoList.put("IpAddr");
            DevInfoList.put("MacAddr");
            DevInfoList.put("CastVersion");
            DevInfoList.put("SysVersion");
            DevInfoList.put("AppId");
            DevInfoList.put("SSID");
            DevInfoList.put("UEID");
            DevInfoList.put("Interfaceid");
            DevInfoList.put("NetworkType");

            //RES_ITEMS
            reqResItem.put("RES_VALUE", DevInfoList);
            jsObjDataStr.put("RES_ITEMS", reqResItem);

            //PARAM
            paraReq = new JSONObject();
            paraReq.put("REQUEST", "MODIFICATION");
            jsObjDataStr.put("PARAMETER", paraReq);

            //status
            reqRsStatu = new JSONObject();
            reqRsStatu.put("RES_RESULT", "OK");
            reqRsStatu.put("DESCRIPTION", "describe inform");
            jsObjDataStr.put("RES_STATUS", reqRsStatu);

            jsObjDataStr.put("URI", URISTR_VALUE);

            finalReq.put("CONNECTID", CONNECTID);
            finalReq.put("MSGTYPE", "RESTAPI_MSG_RESPONSE_FROM_BDP");
            finalReq.put("URI", URISTR_VALUE);
            finalReq.put("DATA_STR", jsObjDataStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ComposedJsonStr = finalReq.toString();
    }

    /**
     * Queries UsbStatus with a 10000 timeout argument and returns getUSB_upg_available_STATUS's
     * code unchanged. An OK reply gives 1, 2 or 3, and anything else is negative; a missing reply
     * gives -1, because the parser's null check runs first.
     */
    public int JsonCompose_get_update_USB() {
        String PostAction;
        String URISTR_VALUE;
        String jsonurl;
        String senddata;
        String devInfo;
        int res;

        PostAction = "/action/act_apkRequestAudio";
        URISTR_VALUE = "/audio_feature/setting/read_write/Device/Upgrade/UsbStatus";

        jsonurl = "http://" + CONNECT_IP + ":" + PHILIPS_UI.http_port + PostAction;
        senddata = paraFac.buildGetParams(CONNECTID, URISTR_VALUE);
        devInfo = HttpManager.getRequest(jsonurl, senddata, 10000);

        res = getUSB_upg_available_STATUS(devInfo);

        Log.w(PHILIPS_UI.LOG_TAG, "JsonCompose_get_update_USB res=" + res);
        return res;
    }

    /**
     * Starts an upgrade from FromUsb with a do-action body and a 10000 timeout argument. It
     * returns 1 when DATA_STR.RES_RESULT equals ok in any letter case, 0 for any other word, and
     * -1 when the reply or key is missing.
     */
    public int JsonCompose_set_update_USB() {
        String PostAction;
        String URISTR_VALUE;
        String jsonurl;
        String senddata;
        String devInfoField = null;
        String devInfo;

        PostAction = "/action/act_apkRequestAudio";
        URISTR_VALUE = "/audio_feature/setting/read_write/Device/Upgrade/FromUsb";

        jsonurl = "http://" + CONNECT_IP + ":" + PHILIPS_UI.http_port + PostAction;
        senddata = paraFac.buildSimpleDoactionSetParams(CONNECTID, URISTR_VALUE);
        devInfo = HttpManager.getRequest(jsonurl, senddata, 10000);

        devInfoField = getResStringRES_RESULT(devInfo);
        if (devInfoField == null)
            return -1;

        if (devInfoField.toLowerCase().equals("ok"))
            return 1;

        return 0;
    }

    /*
    Ret_Value:
     -1: query fail
      m value: m% download progress
     */
    public int JsonCompose_get_download_progress_net() {
        // Reads the status with getResStringRES_STATUS, then parses the same reply again for the
        // value. No reply, or no RES_STATUS.RES_RESULT, gives -1. An ok status in any case with no
        // RES_VALUE gives 1. A RES_VALUE such as "42" gives 42, while a non-numeric one such as
        // "42%" gives 0. Any other status word, such as NG, leaves res at 0.
        String PostAction = "/action/act_apkRequestAudio";
        String URISTR_VALUE = "/audio_feature/setting/read_write/Device/Upgrade/Software_Download_Status";
        String jsonurl;
        String senddata;
        String devInfo;
        String download_percentage;
        String status;
        int res = 0;

        jsonurl = "http://" + CONNECT_IP + ":" + PHILIPS_UI.http_port + PostAction;
        senddata = paraFac.buildGetParams(CONNECTID, URISTR_VALUE);
        devInfo = HttpManager.getRequest(jsonurl, senddata, 12000);

        status = getResStringRES_STATUS(devInfo);
        if (status == null) {
            res = -1; //query fail
        } else if (status.toLowerCase().equals("ok")) {
            download_percentage = getResString(devInfo);
            if (download_percentage == null) {
                res = 1;
            } else {
                try {
                    res = Integer.parseInt(download_percentage);
                } catch (NumberFormatException nfe) {
                    Log.e(PHILIPS_UI.LOG_TAG, "network upg progress string to int error:" + nfe);
                    res = 0;
                }
            }
        }
        return res;
    }

    /**
     * Uses its own action path, act_apkGetUpgStatus, and a simple get body. The reply goes to
     * getRes_upgrade_progress, which expects RES_RESULT and RES_VALUE directly under Response and
     * a lower-case ok. A missing reply, a non-ok status and an unreadable value therefore all come
     * back as -1.
     */
    public int JsonCompose_get_upg_progress() {
        String PostAction;
        String URISTR_VALUE;
        String jsonurl;
        String senddata;
        String devInfo;
        int res;

        PostAction = "/action/act_apkGetUpgStatus";
        URISTR_VALUE = "/audio_feature/setting/read_write/Device/Upgrade/Update_Status";

        jsonurl = "http://" + CONNECT_IP + ":" + PHILIPS_UI.http_port + PostAction;
        senddata = paraFac.buildSimpleGetParams(CONNECTID, URISTR_VALUE);
        devInfo = HttpManager.getRequest(jsonurl, senddata, 10000);

        res = getRes_upgrade_progress(devInfo);
        return res;
    }

    /*
    return       1: available
                 0: not available
                -2: no status result
                -3: check update availability fail
                -4: no value
                -5: response could not be parsed
                -6: invalid value
                -7: no response
     */
    public int JsonCompose_get_update_NET() {
        String PostAction;
        String URISTR_VALUE;
        String jsonurl;
        String senddata;
        String devInfo;
        int res;

        PostAction = "/action/act_apkRequestAudio";
        URISTR_VALUE = "/audio_feature/setting/read_write/Device/Upgrade/NetStatus";

        jsonurl = "http://" + CONNECT_IP + ":" + PHILIPS_UI.http_port + PostAction;
        senddata = paraFac.buildGetParams(CONNECTID, URISTR_VALUE);
        devInfo = HttpManager.getRequest(jsonurl, senddata, 10000);

        // This null check runs here so that a missing reply reports -7 instead of the parser's -1;
        // every other code comes unchanged from getNet_upg_available_STATUS.
        if (devInfo != null) {
            res = getNet_upg_available_STATUS(devInfo);
            return res;
        } else {
            return -7;//no response
        }

    }

    /**
     * Mirrors JsonCompose_set_update_USB for the FromNet URI, except that the status must be
     * exactly "OK". A reply of "ok" gives 0 here, while the USB version returns 1 for it.
     */
    public int JsonCompose_set_update_net() {
        String PostAction;
        String URISTR_VALUE;
        String jsonurl;
        String senddata;
        String devInfoField = null;
        String devInfo;

        PostAction = "/action/act_apkRequestAudio";
        URISTR_VALUE = "/audio_feature/setting/read_write/Device/Upgrade/FromNet";

        jsonurl = "http://" + CONNECT_IP + ":" + PHILIPS_UI.http_port + PostAction;
        senddata = paraFac.buildSimpleDoactionSetParams(CONNECTID, URISTR_VALUE);
        devInfo = HttpManager.getRequest(jsonurl, senddata, 10000);

        devInfoField = getResStringRES_RESULT(devInfo);
        if (devInfoField == null)
            return -1;

        if (devInfoField.equals("OK"))
            return 1;

        return 0;

    }

    /**
     * A non-static inner class, so creating one needs an enclosing jsonParser instance. It holds
     * one speaker's settings and converts ten of them to and from a flat JSON object.
     * isInformValid, isConfiged, isWiFi, WiFi_ssid, WiFi_password and country never appear in that
     * JSON.
     */
    public class SpeakerConfigInfo {
        public int isInformValid;
        public int isConfiged; //0, no, 1 yes
        public int isWiFi;
        public int isEnableUPG;
        public int tos;
        public String WiFi_ssid;
        public String WiFi_password;
        public String IP_Addr;
        public String SpeakerMAC;
        public String TimeZone;
        public String country;
        public String CastName;
        public String TimeFormat;
        public String lang;
        public String CastVer;
        public String SysVer;

        /**
         * A void method named like the class, not a constructor, so it runs only when called. It
         * resets every field to 0 or null, the same values Java gives a newly created object.
         */
        public void SpeakerConfigInfo() {
            isInformValid = 0;
            isConfiged = 0;
            isWiFi = 0;
            isEnableUPG = 0;
            tos = 0;
            WiFi_ssid = null;
            WiFi_password = null;
            IP_Addr = null;
            SpeakerMAC = null;
            TimeZone = null;
            country = null;
            CastName = null;
            TimeFormat = null;
            lang = null;
            CastVer = null;
            SysVer = null;
        }

        /**
         * Resets the fields, then reads the ten keys in order. getString and getInt throw on the
         * first missing or mistyped key, and the catch keeps the keys read before it and leaves
         * the rest reset. For example, input lacking lang keeps CastName, TimeZone and TimeFormat
         * but leaves tos, isEnableUPG and every later field at 0 or null.
         */
        public void SpeakerConfigInfo(String inJsonStr) {
            SpeakerConfigInfo();
            try {
                JSONObject jsonObj = new JSONObject(inJsonStr);
                CastName = jsonObj.getString("CastName");
                TimeZone = jsonObj.getString("TimeZone");
                TimeFormat = jsonObj.getString("TimeFormat");
                lang = jsonObj.getString("lang");
                tos = jsonObj.getInt("tos");
                isEnableUPG = jsonObj.getInt("isEnableUPG");
                IP_Addr = jsonObj.getString("IP_Addr");
                SpeakerMAC = jsonObj.getString("SpeakerMAC");
                CastVer = jsonObj.getString("CastVer");
                SysVer = jsonObj.getString("SysVer");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Writes the same ten keys that SpeakerConfigInfo(String) reads. With Android's org.json,
         * put with a null String removes the key, so unset string fields are absent from the
         * output. Reading that output back would then stop at the first absent key.
         */
        public String getJsonStr() {
            JSONObject jsonObj = new JSONObject();
            String resStr = null;

            try {
                jsonObj.put("CastName", CastName);
                jsonObj.put("TimeZone", TimeZone);
                jsonObj.put("TimeFormat", TimeFormat);
                jsonObj.put("lang", lang);
                jsonObj.put("tos", tos);
                jsonObj.put("isEnableUPG", isEnableUPG);
                jsonObj.put("IP_Addr", IP_Addr);
                jsonObj.put("SpeakerMAC", SpeakerMAC);
                jsonObj.put("CastVer", CastVer);
                jsonObj.put("SysVer", SysVer);

                resStr = jsonObj.toString();

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return resStr;
        }
    }
}
