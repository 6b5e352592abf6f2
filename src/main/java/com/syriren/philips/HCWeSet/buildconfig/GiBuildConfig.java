/*
 * Static final build switches; all four boolean flags are set to false in this build.
 */
package com.syriren.philips.HCWeSet.buildconfig;

public class GiBuildConfig {

    public static final boolean USE_AMA_DEV_SERVER_ID = false;

    public static final boolean LOGGING=false;
    public static final boolean LOGGING_TO_FILE=false;
    public static final boolean USE_FABRIC_CRASHLYTICS=false;

    // Short description of this build
    public static final String BUILDCONFIGSTRING = "";
}
