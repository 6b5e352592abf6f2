/*
 * Manages the Wi-Fi multicast lock and finds the network interface that carries the Wi-Fi address.
 * getWifiNetworkInterface uses byteArrayToInt to compare each local interface address with the int
 * that WifiManager reports.
 */
package com.syriren.philips.HCWeSet.setup;

import android.net.wifi.WifiManager;
import android.util.Log;

import com.syriren.philips.HCWeSet.PHILIPS_UI;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import javax.jmdns.JmDNS;

/**
 * Thread named "net". run() only takes a multicast lock and returns, leaving the lock held until
 * the starter calls stopScan().
 */
public class NSD_mDNS extends Thread
{
    public static String TAG = PHILIPS_UI.LOG_TAG;
    private static final byte[] MDNS_ADDR = { (byte) 224, 0, 0, (byte) 251 };
    private static final int MDNS_PORT = 5353;
    private static final int BUFFER_SIZE = 4096;

    private JmDNS jmdns;
    final String SERVICE_TYPE = "_PHL_SPK_REQ_SEP._tcp.local";
    boolean     isDiscovering;
    private SetupActivity activity;
    private WifiManager.MulticastLock multicastLock;

    WifiManager   wm;
    InetAddress   bindingAddress;

    public NSD_mDNS(SetupActivity activity) {
        super("net");

        this.activity = activity;
        TAG = PHILIPS_UI.LOG_TAG;
    }

    public void run() {
        try {
            Log.w(TAG, "Starting Mutlicast Lock...");            
            
            WifiManager wifi = (WifiManager) activity.getSystemService(android.content.Context.WIFI_SERVICE);
            // The reported int is turned into its minimal two's-complement bytes and passed to
            // getByAddress, and the result is not kept. If getByAddress throws, the IOException is
            // logged and the lock is not acquired.
            int intaddr = wifi.getConnectionInfo().getIpAddress();
            byte[] byteaddr = BigInteger.valueOf(intaddr).toByteArray();
            InetAddress.getByAddress(byteaddr);
            this.multicastLock = wifi.createMulticastLock(getClass().getName());
            // Because the lock is reference-counted, each acquire must be matched by one release
            // before the lock is let go. stopScan makes that release.
            this.multicastLock.setReferenceCounted(true);
            this.multicastLock.acquire();
            
            Log.w(TAG, "Starting ZeroConf probe....");
        } catch (IOException ex) {
            Log.e(TAG, ex.getMessage(), ex);
        }
        Log.w(TAG, "Started ZeroConf probe....");
    } // run

    /**
     * Returns null when the interfaces cannot be listed, or when none has an address equal to the
     * Wi-Fi address in either byte order.
     */
    public NetworkInterface getWifiNetworkInterface(WifiManager manager) {
        NetworkInterface rv = null;

        Enumeration<NetworkInterface> list = null;
        int wifiIP;
        int reverseWifiIP;
        try {
            list = NetworkInterface.getNetworkInterfaces();
        } catch (SocketException e) {
            return rv;
        }

        Enumeration<NetworkInterface> netInterfacesEnum = list;
        wifiIP = manager.getConnectionInfo().getIpAddress();
        reverseWifiIP = Integer.reverseBytes(wifiIP);

        while(netInterfacesEnum.hasMoreElements()) {
            NetworkInterface netif = netInterfacesEnum.nextElement();
            Enumeration<InetAddress> inetAdressesEnum = netif.getInetAddresses();

            while(inetAdressesEnum.hasMoreElements()) {
                InetAddress inetAddress =  inetAdressesEnum.nextElement();

                // IPv6 addresses are 16 bytes long, so only their first four bytes are compared.
                int ifAddrInt = this.byteArrayToInt(inetAddress.getAddress(), 0);

                // the wifi address may be reported in either byte order
                if ((ifAddrInt == wifiIP || ifAddrInt == reverseWifiIP)) {
                    return netif;
                }
            }
        }

        return rv;
    }

    /**
     * Reads four bytes from offset as a big-endian int, with the first byte highest. It returns -1
     * for a null array or for fewer than four bytes past offset. For example, {192,168,1,10} gives
     * 0xC0A8010A, which is negative as an int.
     */
    public int byteArrayToInt(byte[] arr, int offset) {

        if (arr == null || arr.length - offset < 4)
            return -1;

        int r0 = (arr[offset] & 0xFF) << 24;
        int r1 = (arr[offset + 1] & 0xFF) << 16;
        int r2 = (arr[offset + 2] & 0xFF) << 8;
        int r3 = arr[offset + 3] & 0xFF;
        return r0 + r1 + r2 + r3;
    }

    /**
     * Closes JmDNS first, then releases the lock. Each field is nulled after use, so a second call
     * does nothing. Any exception is logged rather than thrown.
     */
    public void stopScan() {
        try {
            if (jmdns!=null) {
                Log.w(TAG, "Stopping ZeroConf probe....");
                jmdns.close();
                jmdns = null;
            }

            if (multicastLock!=null) {
                Log.w(TAG, "Releasing Mutlicast Lock...");
                multicastLock.release();
                multicastLock = null;
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);
        }
    }
   
}// class
