/*
 * Holds one Wi-Fi network's SSID, id, security type code, WPS flags and connection flag, and turns
 * them into short text labels for display.
 */
package com.syriren.wifi.models;

public class WifiNetwork {

    

    /**
     * securityType starts at 0, so a new network reads as NONE until it is set.
     */
    public static final int SECURITYTYPE_NONE = 0;
    public static final int SECURITYTYPE_WEP = 1;
    public static final int SECURITYTYPE_WPA = 2;
    public static final int SECURITYTYPE_OTHER = 3;

    private String Ssid;
    private int Id;
    private int securityType;
    private boolean wpsEnabled = false;
    private boolean wpsButtonPressed = false;
    private boolean connected = false;

    public WifiNetwork(String ssid, int id) {
        Ssid = ssid;
        Id = id;
    }

    public String getSsid() {
        return Ssid;
    }

    public void setSsid(String ssid) {
        Ssid = ssid;
    }

    public int getSecurityType() {
        return securityType;
    }

    /**
     * SECURITYTYPE_OTHER and any other unlisted code both give "UNKNOW".
     */
    public String getSecurityString() {
        if (securityType == SECURITYTYPE_WPA)
            return "WPA";
        else if (securityType == SECURITYTYPE_WEP)
            return "WEP";
        else if (securityType == SECURITYTYPE_NONE)
            return "NONE";
        else
            return "UNKNOW";
    }

    public void setSecurityType(int securityType) {
        this.securityType = securityType;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public String getConnectionInfo() {
        return connected ? "connected" : "unconnected";
    }

    public boolean isWpsEnabled() {
        // An open network never reports WPS, even if wpsEnabled was set.
        return securityType != SECURITYTYPE_NONE ? wpsEnabled : false;
    }

    public void setWpsEnabled(boolean wpsEnabled) {
        this.wpsEnabled = wpsEnabled;
    }

    public boolean isWpsButtonPressed() {
        return wpsButtonPressed;
    }

    public void setWpsButtonPressed(boolean wpsButtonPressed) {
        this.wpsButtonPressed = wpsButtonPressed;
    }

    /**
     * For example, WPA with WPS enabled and the button pressed gives "WPA     WPS     BUTTON";
     * BUTTON is added regardless of the security type.
     */
    public String getCapabilities() {
        String returnString= getSecurityString();
        if (isWpsEnabled())
            returnString+="     WPS";
        if (wpsButtonPressed)
            returnString+="     BUTTON";
        return returnString;
    }

    public int getNetworkId() {
        return Id;
    }
}
