/*
 * Keeps one shared instance that wraps the platform Wi-Fi and connectivity services, builds a list
 * of WifiNetwork entries from scan results and stored configurations, and joins, switches and
 * returns between networks. A background thread started by startScan issues a scan every
 * timeBetweenScans milliseconds, broadcasts SCAN_UPDATE_ACTION and rebuilds wifiNetworks; when no
 * such thread runs, getConnectedWifiNetwork rebuilds the list itself. connectToWifiNetwork finds
 * the target in that list, adds an open configuration when the SSID has no stored id, raises its
 * priority above every stored one, enables it and polls until connected, and can fall back to the
 * network connected before. Busy flags and abortAllPendingConnections are shared between callers
 * and the polling loops, so resetWifiConnectionManager can end pending waits and then reconnect to
 * defaultWifiNetworkSsid. keepAlive holds a Wi-Fi lock, a multicast lock and a state receiver
 * until releaseLocks frees them.
 */
package com.syriren.wifi;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.syriren.core.logging.ALog;
import com.syriren.wifi.models.WifiNetwork;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

/**
 * Many public methods here block the calling thread in sleep loops: one-second polls for up to
 * connectionTimeout seconds, or fixed five-second pauses when turning the radio on or off.
 */
public class CustomWifiManager {

    /**
     * Log tag for updateWifiInformation messages.
     */
    private static final String UPDATE = "Update";
    /**
     * Log tag for connection, switching and scanning messages.
     */
    private static final String DEBUG = "Debug";

    /*
     * Broadcast action sent after every scan cycle
     */
    public static final String SCAN_UPDATE_ACTION = "com.philips.assistedsetup2.activities.scanupdate";
    /**
     * Matched case-insensitively as substrings of the connected SSID by the install-network check
     * near the end of this class.
     */
    public static final String[] ACCESPOINT_NAMES = new String[]{"Headless_", "Philips Setup"};
    /**
     * Created lazily by getInstance and never reset in this class, so the instance lives for the
     * whole process.
     */
    protected static CustomWifiManager mInstance = null;

    private WifiManager myWifiManager;
    private ConnectivityManager myConnectivityManager;
    /**
     * The context of the first getInstance call, used for broadcasts, receivers, settings and
     * system services for the lifetime of the instance.
     */
    private Context myContext;

    /**
     * Only ever set to true, by checkWifiConnectionIsAvailable; nothing in this class clears it
     * again.
     */
    private boolean wifiActivated;
    /**
     * Recomputed on every updateWifiInformation; a scan entry is marked connected only while this
     * is true.
     */
    private boolean wifiConnectionAvailable;

    /**
     * Overwritten for each non-loopback address on each interface, so it holds the last one
     * enumerated, which may be an IPv6 address or belong to a non-Wi-Fi interface.
     */
    private String deviceIp;
    /**
     * SSID connected when the instance was built, or else the first network reached by a
     * successful connect; resetWifiConnectionManager reconnects to it.
     */
    private String defaultWifiNetworkSsid;
    /**
     * Saved by switchToWifiNetwork just before it connects, and used by undoSwitchToWifiNetwork as
     * the target to return to.
     */
    private String previousWifiNetworkSsid;

    /**
     * Replaced by a new list on every update rather than changed in place; readers that iterate it
     * take mWifiNetworksLock first.
     */
    private ArrayList<WifiNetwork> wifiNetworks = new ArrayList<>();

    /**
     * Pause in milliseconds before each scan cycle of the background thread.
     */
    private int timeBetweenScans = 2000;

    /**
     * Volatile because the scan thread reads it as its loop condition while other threads set and
     * clear it.
     */
    private volatile boolean scanningEnabled = false;
    /**
     * Handshake with the scan thread: stopScan sets it, the thread clears it once its loop ends,
     * and startScan refuses to start a new thread while it is still set.
     */
    private boolean stopScanRequested = false;

    /**
     * Attempts per connectToWifiNetwork call, each followed by a wait of up to connectionTimeout
     * seconds.
     */
    private int numberOfConnectionAttempts = 3;
    /**
     * Seconds; both wait methods turn it into a deadline, e.g. 22 gives now + 22000 ms.
     */
    private int connectionTimeout = 22;

    /**
     * True after a successful switchToWifiNetwork and until an undo succeeds;
     * undoSwitchToWifiNetwork does nothing while it is false.
     */
    private boolean switchedWifiNetwork = false;
    /**
     * Together with the two flags below, resetWifiConnectionManager waits until all three are
     * false before reconnecting.
     */
    private boolean connectingToWifiNetwork = false;
    private boolean switchingToWifiNetwork = false;
    private boolean undoingSwitchingToWifiNetwork = false;

    /**
     * Checked by the polling loops in switchToWifiNetwork and both wait methods; setting it makes
     * them end early and report failure.
     */
    private boolean abortAllPendingConnections = false;

    /**
     * Created and registered by keepAlive, unregistered and cleared by releaseLocks.
     */
    private AirWIFIReceiver mWIFIReceiver = null;
	/**
	 * Wi-Fi lock and multicast lock owned by keepAlive and released by releaseLocks.
	 */
	private WifiManager.WifiLock mWifiLock = null;
    private WifiManager.MulticastLock mcLock = null;

    /**
     * Separate from the instance monitor so that code reading or replacing wifiNetworks shares one
     * lock.
     */
    private Object mWifiNetworksLock = new Object();

    /**
     * Filled by the two range checks with the matching SSIDs in list order; connectToWifiNetwork
     * uses its first element as the target.
     */
    private ArrayList<String> availableWifisInRange = new ArrayList<>();

    @SuppressLint("NewApi")
    protected CustomWifiManager(WifiManager wifiManager, ConnectivityManager connMgr, Context ctx) {
        myWifiManager = wifiManager;
        myConnectivityManager = connMgr;
        myContext = ctx;

        myWifiManager.setWifiEnabled(true);
        myWifiManager.startScan();

        // The request keeps the Wi-Fi transport but drops the internet capability, so Wi-Fi
        // networks without internet access also match.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            NetworkRequest request = new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .build();

            // Binds the whole process to each matching network when it becomes available and
            // removes the binding when it is lost, so the app's sockets use that Wi-Fi network
            // even without internet access.
            ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {

                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);

                    // API 21 and 22 use the static setProcessDefaultNetwork; API 23 and later use
                    // bindProcessToNetwork on the service instance.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        ConnectivityManager.setProcessDefaultNetwork(network);
                        Log.v(DEBUG,"connectToWifiNetwork() setProcessDefaultNetwork(network) = " + network.toString());
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        myConnectivityManager.bindProcessToNetwork(network);
                        Log.v(DEBUG,"connectToWifiNetwork() setProcessDefaultNetwork(network) = " + network.toString());
                    }


                    NetworkInfo info = myConnectivityManager.getNetworkInfo(network);
                    if (info != null) {
                        info.getTypeName();
                    }

                    myConnectivityManager.isDefaultNetworkActive();
                    Log.v(DEBUG,"connectToWifiNetwork() setProcessDefaultNetwork");
                }

                @Override
                public void onLost(Network network) {
                    super.onLost(network);
                    // Passing null clears the binding and returns the process to the system
                    // default network.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        ConnectivityManager.setProcessDefaultNetwork(null);
                        Log.v(DEBUG,"connectToWifiNetwork() setProcessDefaultNetwork(null)");
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        myConnectivityManager.bindProcessToNetwork(null);
                        Log.v(DEBUG,"connectToWifiNetwork() setProcessDefaultNetwork(null)");
                    }
                }

            };

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                myConnectivityManager.registerNetworkCallback(request, networkCallback);
            }
        }

        // Scanning is not running yet, so this call runs updateWifiInformation first; when nothing
        // is connected it returns null, getSsid throws, and the default is left null.
        WifiNetwork defaultWifiNetwork = this.getConnectedWifiNetwork();
        try {
            defaultWifiNetworkSsid = defaultWifiNetwork.getSsid();
            Log.v(DEBUG,"Default network set to " +"\""+ defaultWifiNetworkSsid +"\"");
        } catch (Exception e) {
            defaultWifiNetworkSsid = null;
        }

    }

    /**
     * Synchronized on the class so only one instance is ever built; later calls ignore their
     * context and return the first instance.
     */
    public static synchronized CustomWifiManager getInstance(Context ctx){
        if(mInstance == null){
            WifiManager wm = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
            ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            mInstance = new CustomWifiManager(wm, cm, ctx);
        }

       return  mInstance;
    }

    @SuppressLint("NewApi")
    private boolean checkWifiConnectionIsAvailable() {
        boolean status = false;
        Log.v(DEBUG,"checkWifiConnectionIsAvailable invoked");

        if (myWifiManager != null) {
            WifiInfo myWifiInfo = myWifiManager.getConnectionInfo();
            if (myWifiInfo != null) {
                String connectedNetwork = this.getSafeSSID(myWifiInfo.getSSID());

                NetworkInfo netInfo = null;

                if (myConnectivityManager != null) {

	                	// On API 23+ the network bound to the process, set by the constructor's
	                	// callback, is asked first; the Wi-Fi type is the fallback when that gives
	                	// no info.
	                	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
		                    Network activeNetwork = myConnectivityManager.getBoundNetworkForProcess();
		                    netInfo = myConnectivityManager.getNetworkInfo(activeNetwork);	
	                	}
	                
	                    if(netInfo == null){
	                    	netInfo = myConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);	
	                    }
                }
                    
                boolean connected;
                    
                // From Lollipop on a connecting state also counts; older releases need a completed
                // connection.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                		connected = netInfo.isConnectedOrConnecting();		
                } else {
                		connected = netInfo.isConnected();
                }
                Log.v(DEBUG,"checkWifiConnectionIsAvailable connected="+connected+", connectedNetwork="+connectedNetwork);
                if (connected && connectedNetwork != null) {
                    Log.v(DEBUG,"checkWifiConnectionIsAvailable returning true");
                    wifiActivated = true;
                    status = true;

                } else {
                    Log.v(DEBUG,"checkWifiConnectionIsAvailable returning false");
                }
            }
        }
        
        return status;
    }

    /**
     * Update our Wifi Information
     */
    private synchronized void updateWifiInformation() {

        Log.v(UPDATE, "updateWifiInformation() invoked");

        WifiInfo myWifiInfo = myWifiManager.getConnectionInfo();
        if (myWifiInfo != null) {

            Log.v(UPDATE, "updateWifiInformation() state:" + myWifiInfo.getSupplicantState());
            SupplicantState myState = myWifiInfo.getSupplicantState();
            Log.v(UPDATE, "updateWifiInformation() detailedState:" + WifiInfo.getDetailedStateOf(myState));
            Log.v(UPDATE, "updateWifiInformation() macAddress of connected network=" + myWifiInfo.getMacAddress());

            // Kept to mark the matching scan entry as connected further down.
            String connectedNetwork = this.getSafeSSID(myWifiInfo.getSSID());

            if (checkWifiConnectionIsAvailable()) {
                wifiConnectionAvailable = true;
            } else {
                wifiConnectionAvailable = false;
            }
            Log.v(DEBUG,"updateWifiInformation():WifiConnection available: "+wifiConnectionAvailable);

            /*
             * The device IP is the last non-loopback address found on any interface
             */
            try {
                // Walks every address of every interface; see the deviceIp field for which one
                // wins.
                for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                    NetworkInterface intf = en.nextElement();
                    for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        if (!inetAddress.isLoopbackAddress()) {
                            deviceIp = inetAddress.getHostAddress().toString();
                        }
                    }
                }
            } catch (SocketException ex) {
                Log.v(DEBUG, ex.toString());
                // With the SSID cleared, no scan entry can be marked connected in this pass.
                connectedNetwork = null;
            }

            // The list is replaced and filled under this lock, so readers that take it see either
            // the old list or the fully built new one.
            synchronized (this.mWifiNetworksLock) {
            this.wifiNetworks = new ArrayList<WifiNetwork>();   
            try {
                List<ScanResult> networkList = myWifiManager.getScanResults();
                ALog.d("WIFISetup", "updateWifiInformation::getScanResults() networkList = " + networkList);
                // An empty result re-enables Wi-Fi and asks for a new scan; the entries will
                // appear on a later update once that scan has finished.
                if(networkList == null || networkList.size() == 0){
                    ALog.d("WIFISetup", "Scan found no WIFI networks");
                    myWifiManager.setWifiEnabled(true);
                    myWifiManager.startScan();
                }else{
                    ALog.d("WIFISetup", "WIFI networks found in scan");
                }
                // Stored configurations are matched to scan entries by unquoted SSID to find each
                // entry's networkId, which stays -1 when none matches.
                List<WifiConfiguration> configuredNetworkList = myWifiManager.getConfiguredNetworks();

                // A null scan result list throws here and is caught below, leaving wifiNetworks
                // empty until the next update.
                for (ScanResult network : networkList) {
                    ALog.d("WIFISetup", "updateWifiInformation::scanResult, ssid: " + network.SSID + ", BSSID: " + network.BSSID + ", network: " + network.toString());
                    int netId = -1;

                    for (WifiConfiguration configNet : configuredNetworkList) {
                        try {
                            // A configuration whose SSID makes this comparison throw is logged and
                            // skipped, and the search goes on with the next one.
                            String safeStr = getSafeSSID(configNet.SSID);

                            if (safeStr.equals(getSafeSSID(network.SSID))) {
                                netId = configNet.networkId;
                                break;
                            }
                        } catch (Exception e){
                            ALog.e("WIFISetup", "updateWifiInformation() networkConfiguration error: " + e.getMessage());
                        }

                    }
                    
                    // One entry per scan result, so an SSID heard from several access points
                    // appears several times with the same id.
                    WifiNetwork nextWifiNetwork = new WifiNetwork(getSafeSSID(network.SSID), netId);
                    
                    String capabilities = network.capabilities;

                    // Capability strings hold bracketed tags, e.g. "[WPA2-PSK-CCMP][WPS][ESS]"
                    // sets WPS enabled and, below, security WPA.
                    if (capabilities.contains("[WPS]")) {
                        nextWifiNetwork.setWpsEnabled(true);
                    }

                    if (capabilities.contains("[WPS-PBC]")) {
                        nextWifiNetwork.setWpsEnabled(true);
                        nextWifiNetwork.setWpsButtonPressed(true);
                    }

                    ALog.d("WIFISetup", "updateWifiInformation::ssid: " + network.SSID + ", connectedNetwork=" + connectedNetwork + ", nextWifiNetwork=" + nextWifiNetwork.getSsid());

                    // Marked connected only when the SSID matches and the connection check passed;
                    // every entry sharing that SSID is marked.
                    if (getSafeSSID(network.SSID).equals(getSafeSSID(connectedNetwork)) && wifiConnectionAvailable) {
                        nextWifiNetwork.setConnected(true);
                        ALog.d("WIFISetup", "updateWifiInformation::ssid setConnected(true) nextWifiNetwork=" + nextWifiNetwork.getSsid());
                    }

                    // Security type: 2 = WPA, 1 = WEP, 0 = open
                    if (capabilities.contains("WPA")) {
                        // The "WPA" test also matches WPA2 tags and runs first, so a network
                        // listing both WPA and WEP is classed as WPA.
                        nextWifiNetwork.setSecurityType(WifiNetwork.SECURITYTYPE_WPA);
                    } else if (capabilities.contains("WEP")) {
                        nextWifiNetwork.setSecurityType(WifiNetwork.SECURITYTYPE_WEP);
                    } else {
                        nextWifiNetwork.setSecurityType(WifiNetwork.SECURITYTYPE_NONE);
                    }
                    wifiNetworks.add(nextWifiNetwork);

                }
            } catch (Exception e){
                // An error part-way leaves the entries built so far in the new list.
                ALog.e("WIFISetup", "updateWifiInformation() error: " + e.getMessage());
            }

            } //synchronized mWifiNetworksLock

        } //if (myWifiInfo != null)
    } //updateWifiInformation()

    public boolean isWifiActivated() {
        // Never reset to false here; see the field.
        return wifiActivated;
    }

    public boolean isWifiConnectionAvailable() {
        // Value from the last updateWifiInformation, not a fresh check.
        return this.wifiConnectionAvailable;
    }


    /**
     * Does the given wild card present WIFI Network is in The range of
     * Devices Wifi
     *
     * @param wifiSsid
     * @return true if WIFI Network in the range, if not false
     */
    private synchronized boolean isWifiNetworkInRangeWildcard(String... wifiSsid) {
        boolean isRange = false;
        // Cleared on each call so candidates from an earlier check do not carry over.
        this.availableWifisInRange.clear();

        synchronized (this.mWifiNetworksLock) {
                for (int i = 0; i < this.wifiNetworks.size(); i++) {
                    for (String singleSsid : wifiSsid) {
                        if (getSafeSSID(this.wifiNetworks.get(i).getSsid()).contains(getSafeSSID(singleSsid))) {
                            isRange = true;
                            ALog.d("WIFISetup", "Wifi available: " + this.wifiNetworks.get(i).getSsid());
                            this.availableWifisInRange.add(getSafeSSID(this.wifiNetworks.get(i).getSsid()));
                            // Stops at the first pattern that matches this entry, so each entry is
                            // recorded at most once, though duplicate SSIDs from several access
                            // points are each recorded.
                            break;
                        }
                    }
                }
        }
        return isRange;
    }

    /**
     * Does the given absolute present WIFI Network is in The range of
     * Devices Wifi
     *
     * @param wifiSsid
     * @return true if WIFI Network in the range, if not false
     */
    private synchronized boolean isWifiNetworkInRange(String... wifiSsid) {
        boolean isRange = false;
        this.availableWifisInRange.clear();

        synchronized (this.mWifiNetworksLock) {
                for (int i = 0; i < this.wifiNetworks.size(); i++) {
                    for (String singleSsid : wifiSsid) {
                        if (getSafeSSID(this.wifiNetworks.get(i).getSsid()).equals(getSafeSSID(singleSsid))) {
                            isRange = true;
                            ALog.d("WIFISetup", "Wifi available: " + this.wifiNetworks.get(i).getSsid());
                            this.availableWifisInRange.add(getSafeSSID(this.wifiNetworks.get(i).getSsid()));
                            break;
                        }
                    }
                }
        }

        return isRange;
    }

    public boolean connectToWifiNetworksWithWildcardName(String... ssidNetworks) {
        // Targets are substrings; the first scanned SSID containing any of them is joined.
        return connectToWifiNetwork(true, ssidNetworks);
    }

    public boolean connectToWifiNetworks(String... ssidNetworks) {
        // Targets are exact SSIDs; the first scanned one matching any of them is joined.
        return connectToWifiNetwork(false, ssidNetworks);
    }

    /**
     * General Method to connect to the defined SSID Networks
     *
     * @param isWildcard
     * @param nextWifiSsidArray
     * @return true if connection is made to WIFI Network, false suggests
     * connection cannot be made
     */
    @SuppressLint("NewApi")
    protected boolean connectToWifiNetwork(boolean isWildcard, String... nextWifiSsidArray) {

        // Read by resetWifiConnectionManager, which waits for this call to finish.
        connectingToWifiNetwork = true;
        boolean connectionSuccess = false;

        // Only logs each requested SSID; the array is passed on to the range check as given.
        for (String nextWifiSsid : nextWifiSsidArray) {
            nextWifiSsid = getSafeSSID(nextWifiSsid);
            Log.v(DEBUG, "Trying to connect to \"" + nextWifiSsid + "\"");
        }

        boolean scanEnabled = false;

        // waitForConnectionToBeMade returns false at once unless the scan thread runs, so one is
        // started here and a refresh is done now; scanEnabled makes endConnecting stop it again.
        if (!scanningEnabled) {
            Log.v(DEBUG, "Scanning is not enabled. Enabling wifiManager scanning now.");
            this.startScan();
            updateWifiInformation();
            scanEnabled = true;
        }

        String previousWifiSsid = "";
        boolean isWifiNetworkInRange = false;

        if(isWildcard){
            isWifiNetworkInRange = isWifiNetworkInRangeWildcard(nextWifiSsidArray);
        }else{
            isWifiNetworkInRange = isWifiNetworkInRange(nextWifiSsidArray);
        }

        if (isWifiNetworkInRange) {
            // Candidates come in scan order, so with several matches the one scanned first is
            // chosen.
            String nextWifiSsid = this.availableWifisInRange.get(0); //only connnect to first available network from the list

            for (int i = 0; i < numberOfConnectionAttempts; i++) {

                Log.v(DEBUG, "Connection attempt number: " + (i + 1));

                // Read again on every attempt, so the fallback targets whatever was connected just
                // before the last attempt.
                WifiNetwork previousWifiNetwork = this.getConnectedWifiNetwork();
                if (previousWifiNetwork != null) {
                    previousWifiSsid = this.getSafeSSID(previousWifiNetwork.getSsid());
                } else {
                    previousWifiSsid = null;
                }

                // The id comes from the scan list, so a network added here still reads -1 until
                // the next update has rebuilt that list.
                if (this.getWifiNetworkId(nextWifiSsid) == -1) {
                    this.configureNewOpenWifiNetwork(nextWifiSsid);
                }

                WifiConfiguration wifiConfig = this.getWifiNetworkConfiguration(nextWifiSsid);

                // No stored configuration yet: this attempt is skipped and the next one starts.
                if(wifiConfig == null){
                    continue;
                }

                int maxPriority = this.getMaxWififNetworkPriority();
                // A result of 1 means no stored network has a positive priority, and the whole
                // call ends with failure; a network just added here has priority 40, so that case
                // needs none to have been added.
                int newPriority = maxPriority + 1; // Set highest priority to this configured network

                if (wifiConfig == null || newPriority == 1) {
                    return endConnecting(scanEnabled, false);
                }

                wifiConfig.priority = newPriority;

                // updateNetwork returns -1 on failure, in which case the id from the scan list is
                // used instead.
                int wifiId = myWifiManager.updateNetwork(wifiConfig);

                if (wifiId == -1) {
                    ALog.d("WIFI", "connectToWifiNetwork() wifiId=" + wifiId);
                    wifiId = getWifiNetworkId(nextWifiSsid);
                }

                // Enables the network without touching the others, saves, then reads the stored
                // configuration again and uses its networkId for the final enable.
                myWifiManager.enableNetwork(wifiId, false);
                myWifiManager.saveConfiguration();
                WifiConfiguration tmpWifiConfig = this.getWifiNetworkConfiguration(nextWifiSsid);

                if(tmpWifiConfig == null) {
                    continue;
                }

                wifiId = tmpWifiConfig.networkId;

                // Enabling with true disables every other configured network so the device must
                // join this one, and reassociate makes it act on that now.
                myWifiManager.enableNetwork(wifiId, true);
                myWifiManager.reassociate();

                // Polls once a second for up to connectionTimeout seconds; a success skips the
                // remaining attempts.
                connectionSuccess = waitForConnectionToBeMade(nextWifiSsid);

                if (connectionSuccess) {
                    break;
                }

            }

            if (connectionSuccess) {
                Log.v(DEBUG, "Successfully connected to \"" + nextWifiSsid + "\"");
            } else {
                Log.v(DEBUG, "Failed to connect to \"" + nextWifiSsid + "\"");
            }

            // Only when the target failed and some network was connected before the last attempt;
            // the same configure, raise-priority, enable and wait steps run for that SSID.
            if (!connectionSuccess && previousWifiSsid != null) {
                // Reconnect to initial wifinetwork
                Log.v(DEBUG, "Couldn`t connect to \"" + nextWifiSsid + "\". Reconnecting to \"" + previousWifiSsid + "\". ");

                if (this.getWifiNetworkId(previousWifiSsid) == -1) {
                    this.configureNewOpenWifiNetwork(previousWifiSsid);
                }

                WifiConfiguration wifiConfig = this.getWifiNetworkConfiguration(previousWifiSsid);
                int maxPriority = this.getMaxWififNetworkPriority();
                int newPriority = maxPriority + 1; // Set highest priority to this configured network

                // Same rule as in the loop: no configuration or no positive priority ends the call
                // with failure.
                if (wifiConfig == null || newPriority == 1) {
                    return endConnecting(scanEnabled, false);
                }

                wifiConfig.priority = newPriority;
                int wifiId = myWifiManager.updateNetwork(wifiConfig);

                if (wifiId == -1) {
                    ALog.d("WIFI", "connectToWifiNetwork() wifiId="+wifiId);
                    wifiId = getWifiNetworkId(previousWifiSsid);
                }

                myWifiManager.enableNetwork(wifiId, false);
                myWifiManager.saveConfiguration();
                WifiConfiguration tmpConfig = this.getWifiNetworkConfiguration(previousWifiSsid);

                if(tmpConfig == null){
                    return endConnecting(scanEnabled, false);
                }

                wifiId = tmpConfig.networkId;

                myWifiManager.enableNetwork(wifiId, true);
                myWifiManager.reassociate();

                // The result of this fallback only goes to the log; the call still returns false.
                if (this.waitForConnectionToBeMade(previousWifiSsid)) {
                    Log.v(DEBUG, "Successfully connected to \"" + previousWifiSsid + "\"");
                } else {
                    Log.v(DEBUG, "Couldn`t connect to \"" + previousWifiSsid +"\". WARNING! Smartphone is not connected to any network");
                }
            }

        }else {
            // No candidate in range, so nothing is configured or enabled.
            Log.v(DEBUG, "Couldn`t connect to \"" + Arrays.toString(nextWifiSsidArray) +"\", because the network is not in range");
            connectionSuccess = false;
        }

        // Only the first successful connect sets a default, and only when none was recorded at
        // construction.
        if(connectionSuccess && defaultWifiNetworkSsid == null){
            defaultWifiNetworkSsid = this.availableWifisInRange.get(0); //only connnect to first available network from the list
            Log.v(DEBUG,"Default network set to " +"\""+ defaultWifiNetworkSsid +"\"");
        }

        return endConnecting(scanEnabled, connectionSuccess);
    }

    /**
     * Ends a connectToWifiNetwork call: stops scanning if that call started it, clears the
     * connecting flag and returns the given result.
     */
    private boolean endConnecting(boolean scanEnabled, boolean connectionSuccess) {
        // stopScan blocks until the scan thread has left its loop.
        if (scanEnabled) {
            this.stopScan();
        }

        // Cleared before returning so resetWifiConnectionManager can stop waiting.
        connectingToWifiNetwork = false;

        return connectionSuccess;
    }

    /**
     * Waits until the requested SSID Network is in range or the timeout
     * expires, then connects to it and remembers the previously connected
     * network so the switch can be undone
     *
     * @param wifiNetwork
     * @param switchTimeout timeout in seconds
     * @return true if connection is made to WIFI Network, false suggests
     * connection cannot be made
     */
    public boolean switchToWifiNetwork(String wifiNetwork, int switchTimeout) {

        boolean connectionSuccess = false;

        // Read by resetWifiConnectionManager, which waits while it is set.
        switchingToWifiNetwork = true;

        String nextWifiSsid = getSafeSSID(wifiNetwork);

        // The product is computed in int, so switchTimeout has to stay below 2147483 seconds; e.g.
        // 30 gives a deadline of now + 30000 ms.
        long timeoutTime = System.currentTimeMillis() + switchTimeout * 1000;

        Log.v(DEBUG, "Trying to switch to \"" + nextWifiSsid + "\"");

        WifiNetwork previousWifiNetwork = this.getConnectedWifiNetwork();
        // Without a current network there is nothing to undo later, so the call returns false
        // without changing anything.
        if (previousWifiNetwork == null) {
            Log.v(DEBUG, "Not connected to a wifiNetwork, cannot switch networks");
            switchingToWifiNetwork = false;

        } else {
            previousWifiNetwork = this.getConnectedWifiNetwork();

            boolean scanEnabled = false;

            // Starts scanning so the list keeps refreshing while this method polls below; the
            // first range check uses the list as it is now.
            if (!scanningEnabled) {
                Log.v(DEBUG, "Scanning is not enabled. Enabling wifiManager scanning now.");
                this.startScan();
                scanEnabled = true;
            }

            boolean isWifiNetworkInRange = isWifiNetworkInRange(nextWifiSsid);

            // Checks once a second until the SSID shows up, the deadline passes, or a reset sets
            // the abort flag.
            while ((System.currentTimeMillis() < timeoutTime) && !isWifiNetworkInRange && !this.abortAllPendingConnections) {
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {

                }

                isWifiNetworkInRange = isWifiNetworkInRange(nextWifiSsid);
            }

            if (isWifiNetworkInRange) {
                // Read again after the wait and kept only when not null, so the SSID saved for
                // undo is the most recent one seen.
                WifiNetwork newPreviousWifiNetwork = this.getConnectedWifiNetwork();
                if (newPreviousWifiNetwork != null) {
                    previousWifiNetwork = newPreviousWifiNetwork;
                }
                previousWifiNetworkSsid = getSafeSSID(previousWifiNetwork.getSsid());
                // A failed connect leaves switchedWifiNetwork false, so undo has nothing to return
                // to.
                connectionSuccess = this.connectToWifiNetwork(false, nextWifiSsid);
                switchedWifiNetwork = connectionSuccess;
            } else {
                Log.v(DEBUG, "Couldn`t connect to \"" + nextWifiSsid + "\", because the network is not in range");
                switchedWifiNetwork = false;
                connectionSuccess = false;
            }

            if (connectionSuccess) {
                Log.v(DEBUG, "Successfully switched to \"" + nextWifiSsid + "\"");
            } else {
                Log.v(DEBUG, "Couldn`t switch to \"" + nextWifiSsid + "\"");
            }

            switchingToWifiNetwork = false;

            // Stops only a scan thread this call started; any that connectToWifiNetwork started
            // has already been stopped by it.
            if (scanEnabled) {
                this.stopScan();
            } //if
        } //else

        return connectionSuccess;
    } //switchToWifiNetwork(String wifiNetwork, int switchTimeout)


	/**
	 * Undoes the last switch by reconnecting to the network that was
	 * connected before it
	 * 
	 * @return true if connection is made to WIFI Network, false suggests
	 *         connection cannot be made
	 */
	public boolean undoSwitchToWifiNetwork() {
		// Starts as true, so the call reports success when no switch is pending.
		boolean connectionSuccess = true;
		undoingSwitchingToWifiNetwork = true;

		Log.v(DEBUG, "Trying to undo the wifinetwork switching");

		if (switchedWifiNetwork) {
			connectionSuccess = this.connectToWifiNetwork(false, previousWifiNetworkSsid);
			// Stays true after a failed undo, so undo can be tried again later.
			switchedWifiNetwork = !connectionSuccess;

			if (connectionSuccess) {
				Log.v(DEBUG, "Succesfully undid the wifinetwork switching.");
			} else {
				Log.v(DEBUG, "Couldn`t undo the wifinetwork switching.");
			}
		} else {
			Log.v(DEBUG, "Couldn`t undo the wifinetwork switching, because no previous switch was made");
		}

		undoingSwitchingToWifiNetwork = false;
		return connectionSuccess;
	}

    /**
     * Builds an open configuration, adds it and returns the new network id, or -1 when adding
     * fails.
     */
    private int configureNewOpenWifiNetwork(String wifiNetwork) {
        Log.v(DEBUG, "Configuring the wifinetwork \"" + wifiNetwork + "\"");

        WifiConfiguration wc = new WifiConfiguration();
        // The platform expects a plain-text SSID wrapped in double quotes.
        wc.SSID = "\"" + wifiNetwork + "\"";
        wc.status = WifiConfiguration.Status.DISABLED;
        wc.priority = 40;
        // KeyMgmt NONE means no key exchange, so the entry only works for open networks whatever
        // protocols and ciphers are set after it.
        wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        wc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
        wc.allowedAuthAlgorithms.clear();
        wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
        wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
        wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
        wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
        wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);

        int wifiId = myWifiManager.addNetwork(wc);

        if (wifiId == -1) {
            Log.v(DEBUG, "Failed to configure the wifinetwork \"" + wifiNetwork + "\"");

        } else {
            Log.v(DEBUG, "Succesfully configured the wifinetwork \"" + wifiNetwork + "\"");
        }

        return wifiId;
    }

	/**
	 * Returns the Wifi ID of the Specified SSID
	 * 
	 * @param ssid
	 * @return id if ssid is found in wifiNetworks, if not -1
	 */
	private synchronized int getWifiNetworkId(String ssid) {
        int wifiNetworkId = -1;
        synchronized (mWifiNetworksLock) {
            for (int i = 0; i < this.wifiNetworks.size(); i++) {
                if (getSafeSSID(this.wifiNetworks.get(i).getSsid()).equals(getSafeSSID(ssid))) {
                    wifiNetworkId = this.wifiNetworks.get(i).getNetworkId();
                }
            }
        }
        return wifiNetworkId;
	}

	/**
	 * Looks up the stored configuration of the Specified SSID
	 * 
	 * @param ssid
	 * @return WifiConfiguration of the Specified SSID, or null if none is stored
	 */
	private synchronized WifiConfiguration getWifiNetworkConfiguration(String ssid) {
		// Compares the stored SSID, with one pair of quotes removed, against ssid exactly; no
		// break, so with several matches the last one wins, and it is null when nothing is stored.
		WifiConfiguration wifiNetworkConfiguration = null;

		List<WifiConfiguration> ls = myWifiManager.getConfiguredNetworks();
		if(ls != null && ls.size()>0) {
			for (int i = 0; i < ls.size(); i++) {
				String ssidName = ls.get(i).SSID;
				// Only a leading quote is checked, and the last character is then dropped as its
				// closing pair.
				if(ssidName.startsWith("\""))
				{
					ssidName = ssidName.substring(1, ssidName.length()-1);
				}
				if (ssidName.equals(ssid)) {
					wifiNetworkConfiguration = ls.get(i);
				}
			}
		}

		return wifiNetworkConfiguration;
	}

	/**
	 * @return 0 if no wifinetwork has a positive priority, else: the maximum
	 *         priority number of the configured wifinetworks
	 */
	private synchronized int getMaxWififNetworkPriority() {
		// Starts from 0 so negative priorities never count; stored priorities 40, 7 and -1 give
		// 40.
		List<WifiConfiguration> ls = myWifiManager.getConfiguredNetworks();
		int maxPriority = 0;
		for (int i = 0; i < ls.size(); i++) {
			if (ls.get(i).priority > maxPriority) {
				maxPriority = ls.get(i).priority;
			}
		}

		return maxPriority;
	}

	/**
	 * Waits until the device has connected to a Wifi network
	 * 
	 * @param wifiNetworkSsid
	 * @return true if connection is made to WIFI Network, false suggests
	 *         connection cannot be made, timeout if network cannot be accessed
	 */
	@SuppressLint("NewApi")
	private boolean waitForConnectionToBeMade(String wifiNetworkSsid) {
		long timeoutTime = System.currentTimeMillis() + connectionTimeout * 1000;

		// Runs only while the scan thread is on, since that thread refreshes the list this loop
		// reads.
		if (scanningEnabled) {
			while (!this.abortAllPendingConnections) {
				try {
					Thread.sleep(1000);
					// The deadline is checked after each sleep, so with 22 seconds there are about
					// 22 polls.
					if (System.currentTimeMillis() > timeoutTime) {
						Log.v(DEBUG, "Connection timeout");
						return false;
					}

					// When nothing is connected this is null and getSsid throws; the catch below
					// swallows it and the loop polls again.
					WifiNetwork connectedWifiNetwork = this.getConnectedWifiNetwork();
					String connectedNetworkSsid = connectedWifiNetwork.getSsid();
					if (getSafeSSID(connectedNetworkSsid).equals(getSafeSSID(wifiNetworkSsid))) {
						
						ConnectivityManager myConnManager = (ConnectivityManager) myContext.getSystemService(Context.CONNECTIVITY_SERVICE);
						NetworkInfo netInfo = null;
						
						if (myConnManager != null) {
							
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			                    Network activeNetwork = myConnManager.getBoundNetworkForProcess();
			                    netInfo = myConnManager.getNetworkInfo(activeNetwork);	
		                	}
							
							if(netInfo == null){
				                	netInfo = myConnManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);	
				            }

							// Once the SSID matches, polling goes on until the connection-state
							// check passes. On API 23+ the network bound
							// to the process is preferred, with the Wi-Fi type as the fallback.
							if (netInfo.isConnected()) {
								return true;
							}
							
						}
					}

				} catch (Exception e) {

				}
			}
		} else {
			Log.v(DEBUG, "FATAL ERROR! No sense to wait for a connection if scanning is disabled.");
		}
		return false;
	}

    @SuppressLint("NewApi")
    public boolean waitForIsWifiConnectedToANetwork(String selectedNetworkSSID) {

        // Deadline of connectionTimeout seconds, e.g. now + 22000 ms for the default.
        long timeoutTime = System.currentTimeMillis() + ((connectionTimeout) * 1000);

        while (!this.abortAllPendingConnections) {
            try {
                Thread.sleep(1000);

                if(System.currentTimeMillis() > timeoutTime){
                    Log.v(DEBUG, "Connection timeout");
                    return false;
                }


                WifiNetwork connectedWifiNetwork = this.getConnectedWifiNetwork();

                String connectedNetworkSsid = connectedWifiNetwork.getSsid();
                Log.v(DEBUG, "getConnectedWifiNetwork().getSsid()");

                // The SSID match alone is not enough; the network state below must also report
                // connected.
                if (getSafeSSID(connectedNetworkSsid).equals(getSafeSSID(selectedNetworkSSID))) {

                    ConnectivityManager myConnManager = (ConnectivityManager) myContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo netInfo = null;

                    if (myConnManager != null) {

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            Network activeNetwork = myConnManager.getBoundNetworkForProcess();
                            netInfo = myConnManager.getNetworkInfo(activeNetwork);
                        }

                        if (netInfo == null) {
                            netInfo = myConnManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                        }

                        if (netInfo.isConnected()) {
                            return true;
                        }

                    }
                }

               } catch(Exception e){

            }
        } //while
        return false;
    } //waitForIsWifiConnectedToANetwork()


    /**
	 * @return a list of the currently visible wifinetworks which should be
	 *         static throughout the usage of the app
	 */
	public synchronized ArrayList<WifiNetwork> getWifiNetworks() {
		if (wifiNetworks == null) {
			synchronized (this.mWifiNetworksLock) {
				wifiNetworks = new ArrayList<WifiNetwork>();
			}
		}
		return wifiNetworks;
	}

	/**
     * @return the currently connected wifinetwork.
     */
    public synchronized WifiNetwork getConnectedWifiNetwork() {
        if(!scanningEnabled){
            updateWifiInformation();
        }

        synchronized (this.mWifiNetworksLock){
            ALog.d("WIFISetup", "getConnectedWifiNetwork() wifiNetworks="+wifiNetworks.size());
            for (int i = 0; i < this.wifiNetworks.size(); i++) {
                if (this.wifiNetworks.get(i).isConnected()) {
                    return this.wifiNetworks.get(i);
                }
            }
        }

        ALog.d("WIFISetup", "getConnectedWifiNetwork() returning null");

        return null;
    }

    public String getDeviceIp() {
        // Last value found by updateWifiInformation; null until one has run.
        return this.deviceIp;
    }

	/**
	 * Starts scanning permanently for access points and update them into
	 * wifiNetworks
	 */
	public void startScan() {

		// Refuses to start while a stop is pending, so an old thread and a new one never overlap.
		if (!scanningEnabled && !stopScanRequested) {
			scanningEnabled = true;

			Thread scanThread = new Thread() {
				@Override
				public void run() {
					Log.v(DEBUG, "Wifimanager started scanning for networks");
					Intent scanUpdateIntent = new Intent();
					scanUpdateIntent.setAction(SCAN_UPDATE_ACTION);
					do {
						try {
							Thread.sleep(timeBetweenScans);
                            ALog.d("WIFISetup", "startScan() issue scan of wifi networks");
							myWifiManager.startScan();
							myContext.sendBroadcast(scanUpdateIntent);
							updateWifiInformation();
						} catch (Exception e) {
                            ALog.e("WIFISetup", "startScan() error: " + e.getMessage());
						}
					} while (scanningEnabled);

					// Clearing this releases the waiting stopScan call.
					stopScanRequested = false;
					Log.v(DEBUG, "Wifimanager stopped scanning for networks");
				}
			};

			scanThread.start();
		}
	}

	/**
	 * Blocks, checking every 100 ms, until the scan thread has finished its current cycle and left
	 * the loop; that can take up to timeBetweenScans plus one update.
	 */
	public void stopScan() {

		if (scanningEnabled) {
			stopScanRequested = true;
			scanningEnabled = false;
            ALog.d("WIFISetup", "stopScan()");
			while (stopScanRequested) {
				try {
					Thread.sleep(100);
				} catch (Exception e) {

				}
			}
		}
	}

	public boolean isScanningEnabled() {
		return scanningEnabled;
	}

	/**
	 * Sets the abort flag so pending polls end, waits for the connect, switch and undo calls to
	 * finish, clears the flag, then reconnects to defaultWifiNetworkSsid.
	 */
	public void resetWifiConnectionManager() {

		this.abortAllPendingConnections = true;
		Log.v(DEBUG, "Aborting all the current networking activities");

		// Checked every 500 ms; the abort flag stays set all this time, so any new connect started
		// meanwhile also ends early.
		while (connectingToWifiNetwork || switchingToWifiNetwork
				|| undoingSwitchingToWifiNetwork) {
			try {
				Thread.sleep(500);
			} catch (Exception e) {

			}
		}

        // Cleared before reconnecting, otherwise the wait inside the connect below would stop at
        // once.
        this.abortAllPendingConnections = false;

		this.connectToWifiNetwork(false, this.defaultWifiNetworkSsid);

		Log.v(DEBUG, "Successfully aborted all the current networking activities");
	}

	public void keepAlive() {

		// Prevent wifi from going to sleep
		int wifiLockMode;
		// High-performance Wi-Fi lock mode exists from API 12; older releases use the full mode.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			wifiLockMode = WifiManager.WIFI_MODE_FULL_HIGH_PERF;
		} else {
			wifiLockMode = WifiManager.WIFI_MODE_FULL;
		}

		// Frees the locks and receiver of an earlier call before new ones are made.
		releaseLocks();
		mWifiLock = myWifiManager.createWifiLock(wifiLockMode, "SSDPKeepWifiUp");
		mWifiLock.acquire();

		// Multicast locks are necessary for multicast packets (such as those
		// UPnP devices use to advertise themselves) to be received.
		mcLock = myWifiManager.createMulticastLock("SSDPMulticast");
		mcLock.acquire();

        // A new receiver each time; releaseLocks has just unregistered the previous one.
        mWIFIReceiver = new AirWIFIReceiver();

        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);

        // Each call first releases the locks and receiver of an earlier call. releaseLocks
        // releases the locks and unregisters the receiver.
        myContext.registerReceiver(mWIFIReceiver, intentFilter);
	}

	/**
	 * All steps share one try, so an exception in one skips the steps after it, and errors are
	 * ignored.
	 */
	public void releaseLocks() {
		try {
			if (mWIFIReceiver != null) {
				myContext.unregisterReceiver(mWIFIReceiver);
				mWIFIReceiver = null;
			}
			if (mWifiLock != null)
				mWifiLock.release();
			if (mcLock != null)
				mcLock.release();
		} catch (Exception e) {
		}
	}

	/**
	 * False when there is no WifiManager, otherwise the platform's enabled state.
	 */
	public boolean isWifiOn() {
        if(myWifiManager == null){
            ALog.d("WIFI", "  |-isWifiOn()->return->" + false + "->myWifiManager == null");
            return false;
        }
		else {
            boolean enabled = myWifiManager.isWifiEnabled();
            ALog.d("WIFI", "  |-isWifiOn()->return->"+enabled);
            return enabled;
        }
	}

	/**
	 * @return true if the device is connected to a WLAN network at this moment.
	 */
	public boolean isWifiConnectedToANetwork() {
		if(myConnectivityManager == null){
            ALog.d("WIFI", "  |-isWifiConnectedToANetwork() returning false - myConnectivityManager == null");
            return false;
        }

        NetworkInfo netInfo;
        // On API 23+ an active Wi-Fi network decides the answer. The Wi-Fi checks below run when
        // there is no active network or it is of another type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            netInfo = myConnectivityManager.getActiveNetworkInfo();
            if (netInfo != null && netInfo.getType() == ConnectivityManager.TYPE_WIFI)
                return netInfo.isConnected();
        }
        // The Wi-Fi type info is the fallback for API 23+ and the only source before that.
        netInfo = myConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if(netInfo == null) {
		    ALog.d("WIFI", "  |-isWifiConnectedToANetwork() returning false - networkInfo == null");
		    return false;
		}

        if(myWifiManager == null){
            ALog.d("WIFI", "  |-isWifiConnectedToANetwork() returning false - myWifiManager == null");
            return false;
        }

        WifiInfo myWifiInfo = myWifiManager.getConnectionInfo();

        if(myWifiInfo == null) {
            ALog.d("WIFI", "  |-isWifiConnectedToANetwork() returning false - myWifiInfo == null");
            return false;
        }

        String connectedNetwork = this.getSafeSSID(myWifiInfo.getSSID());

        // Null, empty and the placeholder values listed here all count as no network.
        if (connectedNetwork == null || connectedNetwork.equals("") || connectedNetwork.equals("0x") || connectedNetwork.equals("<unknown ssid>")) {
            connectedNetwork = null;
        }

        ALog.d("WIFI", "  |-isWifiConnectedToANetwork()->connectedNetwork->"+connectedNetwork);

        boolean connected;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            connected = netInfo.isConnectedOrConnecting();
        else
            connected = netInfo.isConnected();

        if (connected && connectedNetwork != null) {
            ALog.d("WIFI", "  |-isWifiConnectedToANetwork->return->true");
            return true;
        } else {
            ALog.d("WIFI", "  |-isWifiConnectedToANetwork->return->false");
            return false;
        }

	}
	
    @SuppressLint("DefaultLocale")
	public boolean isConnectedToPhilipsInstallNetwork() {
		if(null != this.myWifiManager) {
			WifiInfo wi = myWifiManager.getConnectionInfo();
			if(wi != null) {
				String connectedSSID = this.getSafeSSID(wi.getSSID());
                if(connectedSSID ==null || connectedSSID.equals("") || connectedSSID.equals("0x") || connectedSSID.equals("<unknown ssid>")) {
					ALog.d("WIFISetup", "Warning, Not connected to a Wifi Network");
				}else{
					for (String netName : ACCESPOINT_NAMES) {
						if(connectedSSID.toLowerCase().contains(netName.toLowerCase())){
							ALog.d("WIFISetup", "Connected to Philips_Install: " + netName);
							return true;
						}
					}
				}
			}
		}
		return false;
	}

    /**
     * True only when scan results show the connected SSID above 5000 MHz and never below 3000 MHz;
     * an SSID heard on 2412 and 5180 MHz gives false, and frequencies in between are ignored.
     */
    public boolean isConnectedTo5GhzNetwork() {
        if(null == this.myWifiManager) {
            return false;
        } else {

            String SSID = this.getSsidOfConnectedNetwork();
            List<ScanResult> scanResultList = myWifiManager.getScanResults();

            boolean bFound24 = false;
            boolean bFound5 = false;

            for (int i = 0; i < scanResultList.size(); i++) {
                // Compared against the raw scan SSID, which has no quotes, while the connected
                // SSID has had its quotes stripped.
                if (SSID.equals(scanResultList.get(i).SSID)) {
                    if (scanResultList.get(i).frequency > 5000) {
                        bFound5 = true;
                    } else if (scanResultList.get(i).frequency < 3000) {
                        bFound24 = true;
                    } //else
                } //if
            } //for

            if (bFound24 == true) {
                return false;
            } else {
                return bFound5;
            }
        } //else
    } //isConnectedTo5GhzNetwork


	@SuppressLint("NewApi")
	public boolean isPoorNetworkAvoidanceEnabled() {
		int result=-1;
		boolean enabled = false;

		ContentResolver cr = myContext.getContentResolver();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // Android
																		// 5.0
																		// code
			enabled = false;
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			result = Settings.Global.getInt(cr,"wifi_watchdog_poor_network_test_enabled", -1);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			result = Settings.Secure.getInt(cr,"wifi_watchdog_poor_network_test_enabled", -1);
		} else {
			return false;
		}

		// -1 means the setting is absent; only API 17 and 18 then read the platform's default by
		// reflection, any failure leaving false.
		if (result != -1) {
			return (result == 1);
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1	&& Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				try {
					Class<?> wifiWatchdogClass = Class.forName("android.net.wifi.WifiWatchdogStateMachine");
					Field f = wifiWatchdogClass.getField("DEFAULT_POOR_NETWORK_AVOIDANCE_ENABLED");

					if (!f.isAccessible()) {
						f.setAccessible(true);
					}

					enabled = f.getBoolean(null);
				} catch (IllegalArgumentException e) {

				} catch (IllegalAccessException e) {

				} catch (NoSuchFieldException e) {

				} catch (ClassNotFoundException e) {

				}
			} else {
				enabled = false;
			}
		}

		return enabled;
	}


	/**
	 * Strips one pair of surrounding double quotes, e.g. "\"Home\"" becomes "Home"; null and
	 * unquoted names come back unchanged.
	 */
	public static String getSafeSSID(String ssid) {
		if (ssid != null && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			ssid = ssid.substring(1, ssid.length()-1);
		}
		return ssid;
	}

    /**
     * Get the SSID of the current network connection.
     * @return
     */
	public String getSsidOfConnectedNetwork() {
        String connectedSSID = null;

        if(null != this.myWifiManager) {
            WifiInfo wi = myWifiManager.getConnectionInfo();
            if(wi != null) {
                connectedSSID = this.getSafeSSID(wi.getSSID());
            }
        }

        return connectedSSID;
    }

    /**
     * Get the BSSID of the current network connection, or null.
     * @return
     */
    public String getMacOfConnectedNetwork() {
        String BSSID = null;

        if(null != this.myWifiManager) {
            WifiInfo wi = myWifiManager.getConnectionInfo();
            if(wi != null) {
                BSSID = wi.getBSSID();
            }
        }

        return BSSID;
    }

    /**
     * Get the MAC address of the device/phone.
     * @return
     */
    public String getMacOfAndroidDevice() {
        String macAddr = null;

        if(null != this.myWifiManager) {
            WifiInfo wi = myWifiManager.getConnectionInfo();
            if(wi != null) {
                macAddr = wi.getMacAddress();
            }
        }

        return macAddr;
    }

    /**
     * Requests Wi-Fi on, then blocks for five seconds; errors are only logged.
     */
    public void turnOnWifi() {
        try {
            ALog.d("WIFISetup", "turnOnWifi() invoked...");
            myWifiManager.setWifiEnabled(true);
            Thread.sleep(5000);
        } catch (Exception e) {
            ALog.d("WIFISetup", "turnOnWifi() error: " + e.getMessage());
        }
    }

    /**
     * Disconnects first, then turns Wi-Fi off and blocks for five seconds; errors are only logged.
     */
    public void turnOffWifi() {
        try {
            ALog.d("WIFISetup", "turnOffWifi() invoked...");
            myWifiManager.disconnect();
            myWifiManager.setWifiEnabled(false);
            Thread.sleep(5000);
        } catch (Exception e) {
            ALog.d("WIFISetup", "turnOffWifi() error: " + e.getMessage());
        }
    }


    /**
     * Registered by keepAlive; most actions are only logged, and only a scan-results broadcast
     * rebuilds the network list.
     */
    private class AirWIFIReceiver extends BroadcastReceiver {

        @SuppressLint("InlinedApi")
        @Override
        public void onReceive(Context arg0, Intent intent) {
            String action = intent.getAction();
            ALog.d("WIFI", "AirWIFIReceiver->onReceive->"+action);
            // Called for its log line; the result is not used.
            isWifiOn();
            if (action.equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION) ||
                    action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION) ||
                    action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION) ||
                    action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION) ||
                    action.equals(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)) {

                if (action.equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
                    ALog.d("WIFI", " |-AirWIFIReceiver: detected supplicant state change ("+isWifiConnectedToANetwork()+") - ignoring for now");

                    // Missing extras make these log lines throw; the exception is swallowed so the
                    // receiver goes on.
                    try {
                        SupplicantState state = (SupplicantState) intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
                        ALog.d("WIFI", "   New state: " + state.toString() + "     -     Supplicant error: " + intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0));
                        ALog.d("WIFI", "   -> " + intent.toString());
                        ALog.d("WIFI", "   -> " + intent.getExtras().toString());
                    } catch (Exception e) {}
                } else if (action.equals(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)) {
                    ALog.d("WIFI", " |-AirWIFIReceiver: detected supplicant connection change ("+isWifiConnectedToANetwork()+")");

                    try {
                        SupplicantState state = (SupplicantState) intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
                        ALog.d("WIFI", "   New state: " + state.toString() + "     -     Supplicant error: " + intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0));
                        ALog.d("WIFI", "   -> " + intent.toString());
                        ALog.d("WIFI", "   -> " + intent.getExtras().toString());
                    } catch (Exception e) {}
                } else if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                    ALog.d("WIFI", " |-AirWIFIReceiver: detected wifi state change ("+isWifiConnectedToANetwork()+")");

                    try {
                        ALog.d("WIFI", "   Previous state: " + intent.getIntExtra(WifiManager.EXTRA_PREVIOUS_WIFI_STATE, -1) +
                                "     -     Current state: " + intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1));
                        ALog.d("WIFI", "   -> " + intent.toString());
                        ALog.d("WIFI", "   -> " + intent.getExtras().toString());
                    } catch (Exception e) {}
                } else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                    ALog.d("WIFI", " |-AirWIFIReceiver: detected network state change ("+isWifiConnectedToANetwork()+")");

                    try {
                        WifiInfo info = (WifiInfo) intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                        ALog.d("WIFI", "   SSID: " + info.getSSID() + "    IP:" + info.getIpAddress());
                        ALog.d("WIFI", "   -> " + intent.toString());
                        ALog.d("WIFI", "   -> " + intent.getExtras().toString());
                    } catch (Exception e) {}
                } else if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                    ALog.d("WIFI", " |-AirWIFIReceiver: scan results available");
                    // Runs on the thread that delivers the broadcast and can wait for the instance
                    // monitor held by a running update.
                    updateWifiInformation();
                }
            }

        }
    }


}
