package com.syriren.core.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Facts about the running application.
 */
public class AppUtils {

    private AppUtils() { }

    /**
     * The package info of this application; an empty PackageInfo if the package manager does not
     * know it, so the result is never null.
     */
    public static PackageInfo getApplicationPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return new PackageInfo();
        }
    }

    /**
     * The application label, as the launcher shows it.
     */
    public static String getApplicationName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getApplicationPackageName(Context context) {
        return context.getPackageName();
    }
}
