/*
 * Finds Privet devices in two ways: it scans Wi-Fi SSIDs that match a Privet pattern, and it
 * browses mDNS for _privet._tcp.local. services while connected to Wi-Fi. Matching SSIDs go
 * straight into the WIFI_DEVICES table. Each resolved mDNS service first gets a Privet info HTTP
 * request, and its row goes into LOCAL_DEVICES only if that request succeeds. The discoveryStarted
 * flag remembers a client's request across connectivity changes, so the receiver can stop mDNS and
 * later restart it. Clients bind to get DiscoveryServiceBinder and call start or stop through it.
 */
package com.google.android.apps.gcd.discovery.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.google.android.apps.gcd.discovery.data.Constants;
import com.google.android.apps.gcd.discovery.data.PrivetDevice;
import com.google.android.apps.gcd.discovery.data.PrivetError;
import com.google.android.apps.gcd.discovery.data.PrivetInfo;
import com.google.android.apps.gcd.discovery.data.WifiPrivetDevice;
import com.google.android.apps.gcd.discovery.data.responses.Response;
import com.google.android.apps.gcd.discovery.db.base.DbColumn;
import com.google.android.apps.gcd.discovery.db.base.DbTable;
import com.google.android.apps.gcd.discovery.db.converters.Converter;
import com.google.android.apps.gcd.discovery.db.converters.PrivetDeviceConverter;
import com.google.android.apps.gcd.discovery.db.converters.WifiPrivetDeviceConverter;
import com.google.android.apps.gcd.discovery.db.tables.TableDao;
import com.google.android.apps.gcd.discovery.db.tables.TableQuery;
import com.google.android.apps.gcd.discovery.mocks.Mocks;
import com.google.android.apps.gcd.discovery.net.converters.JsonResponseConverter;
import com.google.android.apps.gcd.discovery.net.http.HttpRequestFactory;
import com.google.android.apps.gcd.discovery.utils.DnsDiscoveryManager;
import com.google.android.apps.gcd.discovery.utils.IpUtils;
import com.google.android.apps.gcd.discovery.utils.WifiDiscoveryManager;
import com.google.android.apps.gcd.discovery.utils.conversion.PrivetErrorToGcdErrorConverter;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.net.Inet4Address;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;

import javax.jmdns.ServiceInfo;

/**
 * Will discover wifi enabled Privet devices as well as those on the local Wi-Fi
 * network(s)
 */
public class DiscoveryService extends Service implements DiscoveryServiceBinderInterface,
    DnsDiscoveryManager.DnsDiscoveryCallback,
    WifiDiscoveryManager.WifiDiscoveryCallback {

  private static final String TAG = DiscoveryService.class.getCanonicalName();

  /**
   * Action of the broadcast sent when mDNS discovery starts or stops. The extra under
   * DISCOVERY_RUNNING_KEY carries the new boolean state.
   */
  public static final String DISCOVERY_STATE_CHANGE_ACTION 
      = DiscoveryService.class.getCanonicalName() + "discoveryStateChange";
  
  public static final String DISCOVERY_RUNNING_KEY  
      = DiscoveryService.class.getCanonicalName() + "discoveryRunningKey";

  private DnsDiscoveryManager dnsDiscoveryManager;
  private WifiDiscoveryManager wifiDiscoveryManager;
  private ConnectivityStateChangeReceiver connectivityStateChangeReceiver;

  /**
   * Set when a client asks for discovery. The connectivity receiver reads it to restart mDNS after
   * Wi-Fi reconnects and restores it after its own stop.
   */
  private boolean discoveryStarted = false;
  
  /**
   * The DAO and both converters are shared by the found/lost callbacks and PrivetInfoCallback to
   * turn devices into table rows.
   */
  private final TableDao tableDao = new TableDao();
  private final Converter<PrivetDevice> privetDeviceConverter = new PrivetDeviceConverter();
  private final Converter<WifiPrivetDevice> wifiPrivetDeviceConverter = new WifiPrivetDeviceConverter();

  
  @Override
  public boolean isDiscoveryRunning() {
    // Reflects only whether an mDNS manager exists. SSID scanning can be active while this is
    // false. When called from the main thread, the manager binds on a worker thread, so it may not
    // be bound yet.
    return dnsDiscoveryManager != null;
  }

  @Override
  public synchronized void startDiscovery() {
    // Does nothing while an mDNS manager exists. If only SSID scanning is running, the call still
    // goes through, and the null check below keeps it from creating a second WifiDiscoveryManager.
    if (!isDiscoveryRunning()) {
      discoveryStarted = true;
      
      if (isWifiEnabled()) {
        if (wifiDiscoveryManager == null) {
          wifiDiscoveryManager = new WifiDiscoveryManager(getApplicationContext(),
              Constants.PRIVET_WIFI_SSID_PATTERN, this);
          wifiDiscoveryManager.startDiscovery();
        }

        // mDNS needs a connected Wi-Fi address. If Wi-Fi is enabled but not connected, only SSID
        // scanning starts, and discoveryStarted stays true so the receiver can add mDNS later.
        if (isConnectedToWiFi()) {
          dnsDiscoveryManager = new DnsDiscoveryManager("_privet._tcp.local.", this);
          try {      
            dnsDiscoveryManager.startDiscovery(IpUtils.getInetAddress(getApplicationContext()));
          } catch (UnknownHostException unknownHostException) {
            // Without a local address, everything this call set up is torn down and
            // discoveryStarted is cleared, so a later reconnect does not retry.
            Log.e(TAG, "Could not start mDNS discovery", unknownHostException);
            discoveryStarted = false;
            dnsDiscoveryManager = null;
            wifiDiscoveryManager.stopDiscovery();
            wifiDiscoveryManager = null;
            return;
          }
        }
      }
      // Runs on every call where mDNS was not running, including when Wi-Fi is off and each time
      // the receiver restarts discovery.
      Mocks.addFakeUnregisteredDevices(getContentResolver(), tableDao, privetDeviceConverter);
    }
  }
  
  @Override
  public synchronized void stopDiscovery() {
    // Does nothing unless an mDNS or Wi-Fi discovery manager exists.
    if (isDiscoveryRunning() || wifiDiscoveryManager != null) {
      discoveryStarted = false;
      if (dnsDiscoveryManager != null) {
        dnsDiscoveryManager.stopDiscovery();
        dnsDiscoveryManager = null;
      }
      
      wifiDiscoveryManager.stopDiscovery();
      wifiDiscoveryManager = null;
      
      // Both tables are emptied after the managers stop, so no stale devices stay listed. Rows
      // return only through new found callbacks.
      tableDao.delete(getContentResolver(), new TableQuery(DbTable.LOCAL_DEVICES));
      tableDao.delete(getContentResolver(), new TableQuery(DbTable.WIFI_DEVICES));
    }
  }
  
  @Override
  public void onDnsDiscoveryStarted() {
    broadcastRunningStateChange(true);
  }

  @Override
  public void onDnsDiscoveryStopped() {
    broadcastRunningStateChange(false);
  }
  
  @Override
  public void onDnsServiceFound(final ServiceInfo serviceInfo) {
    // jmDNS calls back on its own threads, so the same ServiceInfo is posted to the main looper
    // and handled there. The HTTP request runner is then created on the main thread.
    if (!Looper.getMainLooper().equals(Looper.myLooper())) {
      Handler handler = new Handler(Looper.getMainLooper());
      handler.post(new Runnable() {
        @Override
        public void run() {
          onDnsServiceFound(serviceInfo);
        }
      });

      return;
    }
    
    Inet4Address[] inetAddresses = serviceInfo.getInet4Addresses();
    // Only the first IPv4 address is used. A service with no IPv4 address is logged and dropped.
    if (inetAddresses != null && inetAddresses.length != 0) {
      PrivetDevice privetDevice = new PrivetDevice(serviceInfo.getName(),
          inetAddresses[0].getHostAddress(), serviceInfo.getPort());

      HttpRequestFactory httpRequestFactory = HttpRequestFactory.getInstance();

      // No row is written here. PrivetInfoCallback inserts the device only after the info request
      // succeeds, so a failed request leaves nothing in the table.
      httpRequestFactory.createAsyncTaskRequestRunner(
          httpRequestFactory.createPrivetInfoDescription(privetDevice), 
          new JsonResponseConverter<>(PrivetInfo.class, PrivetError.class, 
              new PrivetErrorToGcdErrorConverter()),
          new PrivetInfoCallback(privetDevice))
          .execute();
    } else {
      Log.e(TAG, "Service has no IPv4 address, privet device will not be created");
    }
  }
  
  @Override
  public void onDnsServiceLost(ServiceInfo serviceInfo) {
    // Deletes by service name, the same name given to PrivetDevice in onDnsServiceFound.
    tableDao.delete(getContentResolver(),
        new TableQuery(DbTable.LOCAL_DEVICES).with(DbColumn.PRIVET_SERVICE_NAME,
            serviceInfo.getName()));
  }
  
  @Override
  public void onWifiNetworksFound(Set<String> ssids) {
    // SSIDs that don't match the Privet pattern are dropped. An empty result skips the database
    // call.
    List<WifiPrivetDevice> wifiPrivetDevices = getWifiPrivetDevices(ssids);
    
    if (!wifiPrivetDevices.isEmpty()) {
      tableDao.bulkInsert(getContentResolver(), new TableQuery(DbTable.WIFI_DEVICES),
          wifiPrivetDeviceConverter, wifiPrivetDevices);
    }
  }
  
  @Override
  public void onWifiNetworksLost(Set<String> ssids) {
    List<WifiPrivetDevice> wifiPrivetDevices = getWifiPrivetDevices(ssids);
    
    if (!wifiPrivetDevices.isEmpty()) {
      // Removes rows that match the converted devices for the lost SSIDs.
      tableDao.delete(getContentResolver(), new TableQuery(DbTable.WIFI_DEVICES),
          wifiPrivetDeviceConverter, wifiPrivetDevices);
    }
  }
  
  @Override
  public void onCreate() {
    super.onCreate();

    connectivityStateChangeReceiver = new ConnectivityStateChangeReceiver();
    // Registered on the application context. onDestroy unregisters it on that same context.
    getApplicationContext().registerReceiver(connectivityStateChangeReceiver,
        new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
  }

  @Override
  public IBinder onBind(Intent intent) {
    // A new local binder is returned on each bind. It hands back this service object, so it only
    // works within the same process.
    return new DiscoveryServiceBinder();
  }

  @Override
  public void onDestroy() {
    // Unregistering first means a connectivity broadcast cannot restart discovery during teardown.
    getApplicationContext().unregisterReceiver(connectivityStateChangeReceiver);
    stopDiscovery();
    super.onDestroy();
  }

  /**
   * Restarts discovery when Wi-Fi connects if it had been requested, and stops it on disconnect
   * while remembering whether it had been requested.
   */
  private class ConnectivityStateChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (isConnectedToWiFi()) {
        // Runs on every connectivity broadcast while connected. startDiscovery returns at once if
        // mDNS already exists, so repeats are harmless.
        if (discoveryStarted) {
          startDiscovery();
        }
      } else {
        // stopDiscovery clears discoveryStarted, stops SSID scanning and empties both tables.
        // Saving and restoring the flag keeps the client's request alive for the next reconnect.
        boolean wasStarted = discoveryStarted;
        // SSID scanning alone needs no connected network, so it goes on when mDNS is not running.
        if (isDiscoveryRunning()) {
          stopDiscovery();
        }
        discoveryStarted = wasStarted;
      }
    }
  }

  public boolean isConnectedToWiFi() {
    ConnectivityManager connectivityManager 
        = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
    // True only when the active network is Wi-Fi. For example, Wi-Fi enabled with cellular active
    // gives false.
    return networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
  }
  
  public boolean isWifiEnabled() {
    WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    return wifiManager.isWifiEnabled();
  }
  
  private List<WifiPrivetDevice> getWifiPrivetDevices(Set<String> ssids) {
    List<WifiPrivetDevice> wifiPrivetDevices = new ArrayList<>();
    for (String wifiSsid : ssids) {
      // matches() needs the whole SSID to fit the pattern. Capture group 1 becomes the device name
      // and group 2 its type.
      Matcher matcher = Constants.PRIVET_WIFI_SSID_PATTERN.matcher(wifiSsid);
      if (matcher.matches()) {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(wifiSsid));
        WifiPrivetDevice wifiPrivetDevice = new WifiPrivetDevice();
        wifiPrivetDevice.setSsid(wifiSsid);
        wifiPrivetDevice.setName(matcher.group(1));
        wifiPrivetDevice.setType(matcher.group(2));
        wifiPrivetDevices.add(wifiPrivetDevice);
      }
    }
    return wifiPrivetDevices;
  }
  
  /**
   * Carries the device built from the mDNS record. On success it attaches the parsed PrivetInfo
   * and inserts the device into LOCAL_DEVICES. Error responses are ignored.
   */
  private class PrivetInfoCallback implements Response.Callback<PrivetInfo> {

    private final PrivetDevice privetDevice;

    public PrivetInfoCallback(PrivetDevice privetDevice) {
      this.privetDevice = Preconditions.checkNotNull(privetDevice);
    }

    @Override
    public void onResult(Response<PrivetInfo> result) {
      if (result.isSuccess()) {
        privetDevice.setPrivetInfo(result.getSuccess());

        tableDao.insert(getContentResolver(), new TableQuery(DbTable.LOCAL_DEVICES),
                        privetDeviceConverter, privetDevice);
      }
    }
  }

  private void broadcastRunningStateChange(boolean runningState) {
    Intent intent = new Intent(DISCOVERY_STATE_CHANGE_ACTION);
    intent.putExtra(DISCOVERY_RUNNING_KEY, runningState);
    // Sent with sendBroadcast from the application context. Receivers listen for
    // DISCOVERY_STATE_CHANGE_ACTION.
    getApplicationContext().sendBroadcast(intent);
  }
  
  /**
   * Local binder for interacting with this service
   */
  public class DiscoveryServiceBinder extends Binder {
    /**
     * Exposes only the three interface methods. Same-package code can call getService for the full
     * service object.
     */
    public DiscoveryServiceBinderInterface getServiceInterface() {
      return DiscoveryService.this;
    }
    
    DiscoveryService getService() {
      return DiscoveryService.this;
    }
  }
}
