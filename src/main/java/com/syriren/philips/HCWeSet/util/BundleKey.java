/*
 * Holds the string keys that code uses both when putting values into Android Bundles and when
 * reading them back, so both sides use the same names; the private constructor prevents instances.
 */
package com.syriren.philips.HCWeSet.util;

public class BundleKey {
    public static final String WIFI_PASSWORD_KEY = "wifi_password";
    public static final String WIFI_SSID_KEY = "wifi_ssid";
    public static final String DATA_COLLECTION_KEY = "data_collection";
    public static final String PHILIPS_DEVICE_KEY = "philips_device";
    public static final String DEVICE_KEY = "device";
    public static final String NAME_KEY = "name";
    public static final String ACCOUNT_KEY = "account";

    private BundleKey() { }
}
