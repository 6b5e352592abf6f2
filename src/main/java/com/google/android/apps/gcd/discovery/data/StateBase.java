package com.google.android.apps.gcd.discovery.data;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Base device state kept as a raw map. The typed getters read it by the fixed keys below.
 */
public class StateBase extends HashMap<String, Object> {
    public static final String TAG = StateBase.class.getName();

    private static final String SERIAL_NUMBER = "serialNumber";
    private static final String MANUFACTURER  = "manufacturer";
    private static final String MODEL = "model";
    private static final String FIRMWARE_VERSION = "firmwareVersion";
    private static final String SUPPORT_URL = "supportUrl";
    private static final String UPDATE_URL = "updateUrl";
    private static final String LOCAL_DISCOVERY_ENABLED = "localDiscoveryEnabled";
    private static final String IS_PROXIMITY_TOKEN_REQUIRED = "isProximityTokenRequired";

    /**
     * Creates a new {@code StateBase}.
     */
    public StateBase() {
    }

    /**
     * Creates a new {@code StateBase}.
     * @param map The map to be copied to this map.
     */
    public StateBase(Map<? extends String, ? extends Object> map) {
        super(map);
    }

    /**
     * Returns the serial number.
     * @return the serial number.
     */
    public String getSerialNumber() {
        return getStringValue(SERIAL_NUMBER);
    }

    /**
     * Returns the manufacturer.
     * @return the manufacturer.
     */
    public String getManufacturer() {
        return getStringValue(MANUFACTURER);
    }

    /**
     * Returns the model.
     * @return the model.
     */
    public String getModel() {
        return getStringValue(MODEL);
    }

    /**
     * Returns the firmware version.
     * @return the firmware version.
     */
    public String getFirmwareVersion() {
        return getStringValue(FIRMWARE_VERSION);
    }

    /**
     * Returns the support URL.
     * @return the support URL.
     */
    public String getSupportUrl() {
        return getStringValue(SUPPORT_URL);
    }

    /**
     * Returns the update URL.
     * @return the update URL.
     */
    public String getUpdateUrl() {
        return getStringValue(UPDATE_URL);
    }

    /**
     * Returns the local discovery flag.
     * @return the local discovery flag.
     */
    public boolean isLocalDiscoveryEnabled() {
        return getBooleanValue(LOCAL_DISCOVERY_ENABLED);
    }

    /**
     * Returns the proximity token required flag.
     * @return the proximity token required flag.
     */
    public boolean isProximityTokenRequired() {
        return getBooleanValue(IS_PROXIMITY_TOKEN_REQUIRED);
    }

    /**
     * Gives null when the key is absent. A value that is not a String, such as a number, is logged
     * and also gives null.
     */
    private String getStringValue(String key) {
        String result = null;
        try {
            result = (String) get(key);
        } catch (ClassCastException e) {
            // The StringBuilder capacity is only a sizing hint and does not affect the message.
            Log.e(TAG, new StringBuilder(String.valueOf(key).length() + 31)
                    .append("Could not cast ").append(key)
                    .append(" value to string").toString(), e);
        }

        return result;
    }

    private boolean getBooleanValue(String key) {
        boolean result = false;
        try {
            // Compares references, so the result is true only when the stored value is the
            // Boolean.TRUE instance itself. A missing key, false, or the string "true" all give
            // false.
            result = get(key) == Boolean.TRUE;
        } catch (ClassCastException e) {
            Log.e(TAG, new StringBuilder(String.valueOf(key).length() + 32)
                    .append("Could not cast ").append(key)
                    .append(" value to boolean").toString(), e);
        }

        return result;
    }
}
