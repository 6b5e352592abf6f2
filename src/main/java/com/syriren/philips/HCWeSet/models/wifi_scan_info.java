/*
 * Mutable holder for one Wi-Fi scan result; strings default to null and ints to 0.
 */
package com.syriren.philips.HCWeSet.models;

public class wifi_scan_info {

    public String SSID         =   null;
    public String Capability   =   null;
    public int    level        =   0;
    public int    Auth_mode    =   0;
    public int    frequency    =   0;

}
