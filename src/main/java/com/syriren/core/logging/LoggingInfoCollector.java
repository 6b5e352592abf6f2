package com.syriren.core.logging;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.syriren.core.utils.AppUtils;

/**
 * Utility class to gather information that can be added to a log file (analytics, etc).
 */
public class LoggingInfoCollector {
    public static final String TAG = "GiLogInfoColl";

    /**
     * Gets app info. Mostly for including in log file.
     *
     * @param context  The application context
     * @return    String containing info about the app instance. Multiline format.
     */
    public static String getAppInfo(Context context) {
        String appInfo = "App-Info:";

        PackageInfo packageInfo = AppUtils.getApplicationPackageInfo(context) ;
        String appName = AppUtils.getApplicationName(context) ;
        String packageName = AppUtils.getApplicationPackageName(context) ;
        String appVersionName = packageInfo.versionName;
        Integer appVersionCode = packageInfo.versionCode;


        // These two values are fixed literals, not read from the build, so they change only when
        // edited here.
        String buildConfig = "->release";
        int buildNumber = 131;

        // Each field goes on its own line, indented by one space, under the "App-Info:" header;
        // sendMailWithLogFile puts this block into the mail body.
        appInfo += "\n packageName: " + packageName;
        appInfo += "\n appName: " + appName;
        appInfo += "\n appVersionName: " + appVersionName;
        appInfo += "\n appVersionCode: " + appVersionCode;
        appInfo += "\n buildNumber: " + buildNumber;
        appInfo += "\n buildConfig: " + buildConfig;

        return appInfo;
    }


    /**
     * Gets device info. Mostly for including in log file.
     *
     * @return    String containing info about the device being used. Multiline format.
     */
    public static String getDeviceInfo() {
        String deviceInfo = "Device-Info:";
        // If any Build access throws, the fields appended so far are kept and the partial text is
        // returned. The error is only visible while ALog is enabled.
        try {

            deviceInfo += "\n RELEASE: " + Build.VERSION.RELEASE;
            deviceInfo += "\n OS API Level: " + Build.VERSION.SDK_INT;
            // Kernel version from the JVM property followed by the incremental build in
            // parentheses, e.g. "4.9.0(1234)".
            deviceInfo += "\n OS Version: "
                    + System.getProperty("os.version")
                    + "("+ Build.VERSION.INCREMENTAL
                    + ")";
            deviceInfo += "\n BRAND: " + Build.BRAND;
            deviceInfo += "\n MANUFACTURER: " + Build.MANUFACTURER;
            deviceInfo += "\n Model (Product): " + Build.MODEL + " (" + Build.PRODUCT + ")";
            deviceInfo += "\n Device: " + Build.DEVICE;
            deviceInfo += "\n HARDWARE: " + Build.HARDWARE;
            deviceInfo += "\n Build ID: " + Build.ID;
            deviceInfo += "\n SERIAL: " + Build.SERIAL;
            deviceInfo += "\n USER: " + Build.USER;
            deviceInfo += "\n HOST: " + Build.HOST;
        } catch (Exception ex) {
            ALog.e(TAG, "Error getting Device Info");
        }

        return deviceInfo;
    }


}
