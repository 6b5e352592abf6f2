/*
 * Holds the app's shared setup state as static fields: feature flags, the name prefixes and
 * suffixes used to spot speaker soft-APs and BLE adverts, per-device setting slots, and a
 * fixed-size table of discovered speakers. The helpers parse mDNS PTR record text into speaker
 * names and settings, and map Wi-Fi capability strings to auth codes or WifiConfiguration
 * settings. Others find a saved network by SSID, bind the process to a connected Wi-Fi network by
 * name, and format the phone's IPv4 address. Every member is static, so all callers share one copy
 * of each value. The static activity field must be set before IsExists, send_network_bind or
 * getLocalIp run, because they get their system services through it, and SpkInfo stays null until
 * init or PHILIPS_UI fills it.
 */
package com.syriren.philips.HCWeSet;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import com.syriren.core.logging.ALog;
import com.syriren.philips.HCWeSet.setup.SetupActivity;

import java.util.List;

public class PHILIPS_UI {
    public static Boolean enable_BLE_config = false;
    /**
     * send_network_bind does nothing on devices whose SDK level is below this value; the default
     * is API 23.
     */
    public static int bind_start_sdk = Build.VERSION_CODES.M;


    public static Boolean enable_AES_encrypt = true;

    public static Boolean enable_hide_SSID = true;
    public static Boolean is_hide_SSID = false;
    public static int hide_SSID_auth_mode = WifiConfiguration.AuthAlgorithm.OPEN;

    public static String LOG_TAG = "hcwst";

    public static String philips_spk_query_host = "PHL_SPK_REQ_SEP._griffin._tcp.local";

    /**
     * cur_name_string strips a four-character lead such as this prefix and cuts at the last "_BAR"
     * or "_SPK", matching the suffixes below.
     */
    public static String spkeaker_softAP_name_prefix   = "PHL_";

    public static String spkeaker_softAP_name_surfix_spk      = "_SPK";
    public static String spkeaker_softAP_name_surfix_bar      = "_BAR";

    public static String spkeaker_BLE_SPK_prefix_spk = "E6_";
    public static String spkeaker_BLE_SPK_surfix_spk = "_SPK";

    public static String spkeaker_BLE_HTL_prefix_bar="HTL5160_";
    public static String spkeaker_BLE_HTL_surfix_bar="_BAR";


    public static String spkeaker_softAP_name = "PHL_HTL5160";

    public static String http_port = "9090";

    // Network interface for mDNS (e.g. "lo"); null = the first Wi-Fi or Ethernet interface that is up.
    public static String NET_INTERFACE_NAME = null;

    // Web service that ListSpeakersActivity asks for the phone's country ({"country": ...}).
    public static String COUNTRY_LOOKUP_URL = "https://arcus-geolocation.appspot.com/";

    public static String curSpkSSID = null;
    public static String curSpk_IP  = null;
    public static String curSpk_bSSID = null;
    public static String curSpk_conID = null;

    public enum net_con_type
    {
        CON_TYPE_UNKNOWN,
        CON_TYPE_WIRED,
        CON_TYPE_WIRELESS

    }


    /**
     * Each Pos_ value indexes one setting in CurDevInfo, so the indexes 0 to 15 must stay unique
     * and below Pos_Max.
     */
    public static int Pos_TosAccptence  = 0;
    public static int Pos_TimeZone      = 1;
    public static int Pos_AutoTimeZone  = 2;
    public static int Pos_CastName      = 3;
    public static int Pos_TimeFormat    = 4;
    public static int Pos_EnableUpdate  = 5;
    public static int Pos_Language      = 6;
    public static int Pos_IpAddr        = 7;
    public static int Pos_MacAddr       = 8;
    public static int Pos_CastVersion   = 9;
    public static int Pos_SysVersion    = 10;
    public static int Pos_SSID          = 11;
    public static int Pos_EUID          = 12;
    public static int Pos_Interfaceid   = 13;
    public static int Pos_NetworkType   = 14;
    public static int Pos_ShareUsageData= 15;
    public static int Pos_Max           = 16;
    /**
     * Equals the array length, so it lies outside the valid indexes and makes GetSpeakerInfo or
     * CheckSpeakerItemInfo throw if passed in.
     */
    public static int Pos_oob           = Pos_Max;

    public static int CurDevInited = 0;
    /**
     * Entries start as null; CheckSpeakerItemInfo reports such unset slots as -1.
     */
    public static String [] CurDevInfo = new String [Pos_Max];


    public static String REQUEST_MODIFY= "MODIFICATION";

    public static String valueTAG      = "valueTAG";
    public static String getConnectId  ="/action/act_getConnectID";
    public static String baseSetUrl    ="/audio_feature/google_cast/read_write/Deviceinfo/";

    public static int network_timeout  = 2000;


    public static  String multiLockStr = "GC4A_SPEAKER";

    public static int GOOGLE_TERMS_ACCPETED = 0;
    public static int WELCOME_UI = 1;
    public static int WIFI_UI = 1;
    public static int ACTION_BAR_UI = 1;
    public static int CHECK_SAVED_PARA = 0;
    public static int FRAGMENT_UI = 1;



    public static boolean isFirstTimeRun = true;

    public static int  PreviousState = 0;

    public static boolean App_TOS_accept = false;

    public static String COUNTRY = "SG";

    public static String SPEAKER_TYPE = "BAR";

    public static String PHONE_SSID = "";

    public static net_con_type conType = net_con_type.CON_TYPE_UNKNOWN;

    public static String Web_URL    = "http://www.google.com/cast/apps/";
    public static String Web_Title  = "cast/";




    public static String SpeakerSSIDFilter = "Tenda";

    /**
     * IsExists, send_network_bind and getLocalIp call getSystemService on this; while it is null
     * they throw NullPointerException.
     */
    public static SetupActivity activity = null;


    public static String SpeakerPassWord = "";

    public static int SHUI_no_first_mDNS = 0;



    public static WifiConfiguration orgWiFiInfo = null;

    /**
     * Sets both the SpkInfo array length (in init and PHILIPS_UI) and the bound that getSpkInfo
     * checks, so re-run init after changing it to keep the two equal.
     */
    public static int MAX_SPK_NUM = 100;

    public static SPK_INFO []SpkInfo = null;

    public static int configed_spk_num = 0;

    public static String configed_spk_Name     = "LivingRoom";
    public static String curConfiging_speaker_BSSID  = "0a:0c:43:37:04:d7";




    public static String JoinSSID               = "";
    public static String JoinSSID_Password      = "";
    public static String  JoinSSID_Capability   = "";

    /**
     * Returns null rather than throwing when the table is not built yet or idx is outside 0 to
     * MAX_SPK_NUM-1.
     */
    public static SPK_INFO getSpkInfo(int idx)
    {
        if ((SpkInfo == null)||(idx >= MAX_SPK_NUM)||(idx < 0))
            return null;

        return SpkInfo[idx];
    }

    static public class SPK_INFO
    {
        public String ServiceName  = null;
        public String SpeakerName  = null;
        public String ConnectID    = null;
        public String IP_addr      = null;
    }


    /**
     * A static method, not a constructor, so new PHILIPS_UI() does not run it; it rebuilds the
     * table exactly as init does.
     */
    public static void PHILIPS_UI() {

        SpkInfo = new SPK_INFO [MAX_SPK_NUM];

        for(int i=0;i<MAX_SPK_NUM;i++)
        {
            SpkInfo[i] = new SPK_INFO();
        }
    }


    public static String GetSpeakerInfo(int pos) {
        return CurDevInfo[pos];
    }

    /**
     * Returns -1 when the stored value is null, -2 when compareStr is null, 1 on an exact
     * case-sensitive match and 0 otherwise; a pos outside 0 to 15 throws.
     */
    public static int CheckSpeakerItemInfo(int pos, String compareStr) {
        if (CurDevInfo[pos] == null)
            return  -1;
        if (compareStr == null)
            return  -2;

        if(CurDevInfo[pos].equals(compareStr))
        {
            return 1;
        }
        else
        {
            return 0;
        }
    }



    public static String []auth_mode_info = {"NONE","WPA WPA2 PSK","WEP"};
    public static int get_cfged_num() {
        return configed_spk_num;
    }

    /**
     * Allocates MAX_SPK_NUM fresh entries with all fields null, discarding any speakers stored by
     * an earlier call.
     */
    static public void init(){


        SpkInfo = new SPK_INFO [MAX_SPK_NUM];

        for(int i=0;i<MAX_SPK_NUM;i++)
        {
            SpkInfo[i] = new SPK_INFO();
        }
    }


    /**
     * An interrupt is caught and only printed, so the sleep may end early and callers get no sign
     * of it.
     */
    public static void mySleep(int sleep_ms)
    {
        try {
            Thread.sleep(sleep_ms);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns {name, tos, netSw, type} from the first PTR record, or null on any parse failure,
     * thrown exception or a name over 24 characters.
     */
    public static String[] get_configed_speaker_info(String Descrption)
    {
        String []spk_info = new String[4];
        try {
            int find_start;
            int find_end;

            Log.w(LOG_TAG," speaker Descrption: "+Descrption);
            find_start = Descrption.indexOf("PTR ");
            if (find_start<0)
            {
                Log.e(LOG_TAG, " speaker Descrption: can't find PTR record");
                return null;
            }
            // The record text must end with this service suffix after the "PTR " marker; the name
            // data lies between the two.
            find_end =   Descrption.indexOf("._PHL_SPK_ALRDY_SEP._tcp.local",find_start);
            if(find_end < 0)
            {
                Log.e(LOG_TAG, " speaker Descrption error can't find ._PHL_SPK_ALRDY_SEP._tcp.local");
                return null;
            }
            // The 4 skips "PTR " itself. For example, "PTR
            // Den_ToS_Y_SWA_SPK._PHL_SPK_ALRDY_SEP._tcp.local" yields infoStr "Den_ToS_Y_SWA_SPK".
            String  infoStr = Descrption.substring(find_start + 4, find_end);
            Log.w(LOG_TAG, " speakerinfoStr:"+infoStr);


            // The first "_ToS_" splits the name from the settings, so a speaker name containing
            // "_ToS_" would be cut short.
            find_start  =   infoStr.indexOf("_ToS_");
            if(find_start < 0)
            {
                Log.e(LOG_TAG, " speaker Descrption error can't find _ToS_");
                return null;
            }

            String SpkName      = infoStr.substring(0,find_start);
            String Tos          = infoStr.substring(find_start + 5,infoStr.length());
            String netSw        = "NOSWA";
            String speakerType  = "BAR";

            // Tos part is "<tos>[_<netSw>[_<speakerType>]]"
            String []tmp    = Tos.split("_");

            // Continuing the example, "Y_SWA_SPK" splits into three parts, giving tos "y", netSw
            // "SWA" and type "SPK". With four or more parts the whole string is lowercased and
            // netSw and type keep their defaults.
            if(tmp.length == 3)
            {
                Tos = tmp[0].toLowerCase();
                netSw = tmp[1];
                speakerType = tmp[2];
            }
            else if(tmp.length == 2)
            {
                Tos = tmp[0].toLowerCase();
                netSw = tmp[1];
            }
            else
            {
                Tos = Tos.toLowerCase();
            }

            spk_info[0] = SpkName;
            spk_info[1] = Tos;
            spk_info[2] = netSw;
            spk_info[3] = speakerType;

            if(SpkName.length() > 24)
            {
                Log.w(LOG_TAG, " get_configed_speaker_info error name len="+SpkName.length()+"  name:"+SpkName);
                spk_info = null;
            }

        }catch (Exception e)
        {
            Log.e(LOG_TAG,"get_configed_speaker_info exception:"+e);
            spk_info = null;
        }
        return  spk_info;

    }



    /**
     * Returns the text between "PTR " and "." + checkStr, or null if either marker is missing, an
     * exception is thrown, or the name filter below rejects it.
     */
    public static String check_scan_speaker_info(String Descrption,String checkStr,String SearchName) {
        String speakerinfoStr = null;
        try {
            int find_start;
            int find_end;


            Log.w(LOG_TAG, "Check_scan_speaker_info checkStr->"+checkStr+" SearchName->"+SearchName);
            Log.w(LOG_TAG,"->speaker Description: "+Descrption);
            find_start = Descrption.indexOf("PTR ");
            if (find_start<0)
            {
                Log.e(LOG_TAG, "-->speaker Descrption: can't find PTR record");
                return null;
            }
            find_end =   Descrption.indexOf("."+ checkStr,find_start);
            if (find_end < 0)
            {
                Log.e(LOG_TAG, "-->speaker Descrption error can't find ._PHL_SPK_ALRDY_SEP._tcp.local");
                return null;
            }
            speakerinfoStr = Descrption.substring(find_start + 4, find_end);
            Log.w(LOG_TAG, "->speakerinfoStr:"+ speakerinfoStr);
            // An empty SearchName accepts any name; a null one throws inside the try and the
            // method returns null.
            if(SearchName.isEmpty() == false) {
                if (speakerinfoStr.startsWith(SearchName) == false) {
                    // Names not starting with SearchName are kept only when they match a fixed
                    // word followed by four digits; all others become null.
                    String commonNameFmt = "Wutang\\d{4}.*";
                    if (speakerinfoStr.matches(commonNameFmt)) {
                        Log.w(LOG_TAG, "\t->isInWutangState->youBadBoy");
                    }
                    else
                    {
                        speakerinfoStr = null;
                    }
                }
            }
        }catch (Exception e)
        {
            Log.e(LOG_TAG,"get_configed_speaker_info exception:"+e);
            speakerinfoStr = null;
        }
        return   speakerinfoStr;
    }


    /**
     * For example, "PHL_Kitchen_BAR" finds "_BAR" at index 11 and returns substring(4, 11),
     * "Kitchen". With neither suffix, or a suffix starting before index 4, the name is returned
     * unchanged.
     */
    public static String cur_name_string(String devName) {
        int nameEnd = devName.lastIndexOf("_BAR");
        if (nameEnd < 0)
            nameEnd = devName.lastIndexOf("_SPK");

        if (nameEnd >= 4) {
            devName = new String(devName.substring(4, nameEnd));
        }
        return devName;
    }





    /**
     * Checks run in order, so EAP wins over WEP, which wins over WPA. It returns -1 for EAP, 3 for
     * WEP, OPEN (0) for exactly "[ESS]" or "[WPS][ESS]", 16 for WPA or WPA2, and 0 for anything
     * else.
     */
    public static int translate_auth_mode_from_scanResult(ScanResult scanRes)
    {
        int res = 0;

        String Capability = scanRes.capabilities;

        if (Capability.contains("EAP"))
        {
            res = -1;
        }
        else if (Capability.contains("WEP"))
        {
            res = 3;
        } else if (Capability.equals("[ESS]") ||
                Capability.equals("[WPS][ESS]"))
        {
            res = WifiConfiguration.AuthAlgorithm.OPEN;
        }
        else if (Capability.contains("WPA")||Capability.contains("WPA2"))
        {
            res = 16;
        }

        return  res;

    }

    /**
     * Uses the same mapping as translate_auth_mode_from_scanResult, applied to a string the caller
     * already holds instead of a ScanResult.
     */
    public static int translate_auth_mode_from_AuthMode(String Auth_mode)
    {
        int res = 0;

        String Capability = Auth_mode;

        if (Capability.contains("EAP"))
        {
            res = -1;
        }
        else if (Capability.contains("WEP"))
        {
            res = 3;
        } else if (Capability.equals("[ESS]") ||
                Capability.equals("[WPS][ESS]"))
        {
            res = WifiConfiguration.AuthAlgorithm.OPEN;
        }
        else if (Capability.contains("WPA")||Capability.contains("WPA2"))
        {
            res = 16;
        }

        return  res;

    }

    /**
     * Accepts both upper- and lower-case hex digits; an empty string returns true because the loop
     * never runs.
     */
    public static boolean isHex(String key) {
        for (int i = key.length()-1; i >= 0; i--) {
            final char c = key.charAt(i);
            if (!(c >= '0' && c <= '9' || c >= 'A' && c <= 'F' || c >= 'a' && c <= 'f')) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only strings of length 10, 26 or 58 made entirely of hex digits count as raw hex keys.
     */
    public static boolean isHexWepKey(String wepKey) {
        final int len = wepKey.length();

        if (len != 10 && len != 26 && len != 58) {
            return false;
        }
        return isHex(wepKey);
    }

    /**
     * The first matching branch wins and the others are skipped. Because "WPA2" also contains
     * "WPA", the first branch excludes WPA2 so that strings such as "[WPA2-PSK-CCMP][ESS]" reach
     * the RSN branch. The PSK, TKIP and CCMP branches are reached only when no "WPA" text is
     * present.
     */
    public static void set_join_ssid_WifiConfiguration(WifiConfiguration wc,String capabilities,String password)
    {
        if (capabilities.contains("WPA") && (!capabilities.contains("WPA2"))) {
            wc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            wc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
            wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            wc.status = WifiConfiguration.Status.ENABLED;
        } else if (capabilities.contains("WPA2")) {
            wc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
            wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            wc.status = WifiConfiguration.Status.ENABLED;
        } else if (capabilities.contains("PSK")) {
            wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        } else if (capabilities.contains("TKIP")) {
            wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
        } else if (capabilities.contains("CCMP")) {
            wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        } else if (capabilities.contains("EAP")) {
            wc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.LEAP);
            wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
        } else if (capabilities.contains("WEP")) {
            wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
            wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
            wc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            wc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            // A hex key is stored as is; anything else is wrapped in double quotes, which
            // WifiConfiguration treats as an ASCII key.
            if (isHexWepKey(password)) {
                wc.wepKeys[0] = password;
            } else {
                wc.wepKeys[0] = "\"" + password + "\"";
            }
            wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            wc.wepTxKeyIndex = 0;
        } else if (capabilities.equals("[ESS]")) {
            wc.status = WifiConfiguration.Status.ENABLED;
        } else if(capabilities.equals("")){
            wc.wepKeys[0]="";
            wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            wc.wepTxKeyIndex = 0;
        }
    }

    /**
     * Returns the first saved network whose SSID is this name; null when there is no match or the
     * platform returns no list.
     */
    public static  WifiConfiguration IsExists(String SSID)
    {
        WifiManager wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        List<WifiConfiguration> existingConfigs = wifiManager.getConfiguredNetworks();
        if (existingConfigs == null)
            return null;
        for (WifiConfiguration existingConfig : existingConfigs)
        {
            // Saved SSIDs are compared in quoted form, so the bare name passed in is wrapped in
            // double quotes first.
            if (existingConfig.SSID.equals("\"" + SSID + "\""))
            {
                return existingConfig;
            }
        }

        return null;
    }


    /**
     * A null AP_Name clears any process binding. Otherwise the method binds to the first CONNECTED
     * network whose extra info equals the quoted AP_Name. It stops after the first successful bind
     * and returns quietly if no network matches.
     */
    public static void send_network_bind(String AP_Name)
    {

        int ver = android.os.Build.VERSION.SDK_INT;

        if (AP_Name == null) {
            Log.v(LOG_TAG,"send_network_bind  SDK_VER="+ver + " AP_Name=null");
        }
            else{
            Log.v(LOG_TAG,"send_network_bind  SDK_VER="+ver + " AP_Name="+AP_Name);
        }

        if (ver < bind_start_sdk) {
            Log.v(LOG_TAG,"  |-send_network_bind  lower that bind_start_sdk("+bind_start_sdk+"), no need to bind");
        }
        else {
            ConnectivityManager connectivityManager = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            // With the default bind_start_sdk of M, this is always true here; the
            // setProcessDefaultNetwork branch runs only if bind_start_sdk is lowered.
            if(ver >= Build.VERSION_CODES.M) {
                Log.v(LOG_TAG, "  |-send_network_bind->bindProcessToNetwork->[API>=23]");
                if (AP_Name  == null) {
                    connectivityManager.bindProcessToNetwork(null);
                }
                 else {
                    Network[] networks = connectivityManager.getAllNetworks();
                    for (Network mNetwork : networks)
                    {
                        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(mNetwork);
                        if(networkInfo.getState().equals(NetworkInfo.State.CONNECTED))
                        {
                            try {

                                // Networks that report no extra info throw inside the try; the
                                // exception is logged and the loop moves on to the next network.
                                if (networkInfo.getExtraInfo().equals("\""+AP_Name+"\"")) {

                                    boolean res = connectivityManager.bindProcessToNetwork(mNetwork);
                                    ALog.v(LOG_TAG,"  |-send_network_bind->try->"+networkInfo.getExtraInfo()+"->res"+res);
                                    if (res) {
                                        break;
                                    }
                                }
                            }catch (Exception e)
                            {
                                Log.e(LOG_TAG, "enterSoftAP  bindProcessToNetwork exception:"+e);
                            }
                        }

                    }
                }
            }
            else
            {
                Log.v(LOG_TAG,"  |-send_network_bind->setProcessDefaultNetwork->[API<23]");
                if (AP_Name == null)
                    ConnectivityManager.setProcessDefaultNetwork(null);
                else {
                    Network[] networks = connectivityManager.getAllNetworks();
                    for (Network mNetwork : networks)
                    {
                        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(mNetwork);
                        if(networkInfo.getState().equals(NetworkInfo.State.CONNECTED))
                        {
                            try {
                                networkInfo.getExtraInfo();
                                if (networkInfo.getExtraInfo().equals("\"" + AP_Name + "\"")) {
                                    boolean res = ConnectivityManager.setProcessDefaultNetwork(mNetwork);
                                    if (res) {
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                                Log.e(LOG_TAG, "enterSoftAP  bindProcessToNetwork exception:" + e);
                            }
                        }

                    }
                }
            }
        }

    }


    public static String getLocalIp(){
        WifiManager wifiManager = (WifiManager)activity.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();
        String ip = (ipAddress & 0xFF) + "." +
                ((ipAddress >> 8) & 0xFF) + "." +
                ((ipAddress >> 16) & 0xFF) + "." +
                ((ipAddress >> 24) & 0xFF) ;
        return ip;

    }


}
