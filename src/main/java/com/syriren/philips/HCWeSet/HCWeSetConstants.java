package com.syriren.philips.HCWeSet;

/*
* Class that holds all app related constants
*/

public class HCWeSetConstants
{
    // Constants relating to permissions handling
    public static final int PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE = 100;
    /**
     * Request codes for permission prompts, kept distinct so their results can be told apart.
     */
    public static final int PERMISSION_REQUEST_ACCESS_COARSE_LOCATION = 101;

    // Constant relating to the logging tag to use
    public static String LOG_TAG = "hcwst";


}
