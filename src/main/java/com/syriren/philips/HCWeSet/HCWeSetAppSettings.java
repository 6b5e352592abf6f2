package com.syriren.philips.HCWeSet;

import com.syriren.core.logging.ALog;
import com.syriren.core.logging.LoggingManager;

/*
* Singleton class to store Applications settings
*/

public class HCWeSetAppSettings
{
    // Private static member that holds the singleton instance of this class
    private static HCWeSetAppSettings _instance;
    // Tag to be used for logging
    public static String TAG="AppSett";
    // Constants relating to the way logging is handled on this app
    public static String LOG_FOLDER="/HCLogs/";
    /**
     * Used together with LOG_FOLDER both here and in ListSpeakersActivity when file logging is on.
     */
    public static String LOG_FILE="/HCLogs.log";
    // Name of shared preferences file used for app
    private final String SHARED_PREFS_FILE_NAME="HcWeset";

    // Private constructor to prevent outside instantiation
    private HCWeSetAppSettings() {

    }

    // Private member to keep track whether logging is enabled
    private boolean mLoggingEnabled = false;
    // Private member to keep track whether logging to file is enabled
    private boolean mLogsToFile = false;


    // Private member to keep track whether ama development server is to be used
    private boolean mUseAmaDevServerID = false;
    // Private member to keep track if fabric crashlytics is to be used
    private boolean mUseFabricCrashlytics = false;
    // Private member to keep track of whether app is in developer mode
    private boolean mIsInAppDeveloperMode = false;
    // Private member to keep track of whether this is first app run
    private boolean mIsFirstRunOfApp = true;

    /*
     * Method to get singleton instance of class
     */
    public static HCWeSetAppSettings instance() {
        // Created lazily on the first call, and every later call returns that same instance.
        if (_instance==null) {
            _instance=new HCWeSetAppSettings();
        }
        return _instance;
    }

    /*
     * Method to set logging enabled on this app
     */
    public void setLoggingEnabled(boolean aLoggingEnabled)
    {
        mLoggingEnabled = aLoggingEnabled;
    }


    /*
    * Method to determine if logging is enabled on this app
    */
    public boolean isLoggingEnabled()
    {
        return mLoggingEnabled;
    }



    /*
    * Method to set whether logging to file
    */
    public void setLoggingToFile(boolean aLogsToFile)
    {
        mLogsToFile = aLogsToFile;
    }


    /*
    * Method to determine if logging to file is enabled on this app
    */
    public boolean isLoggingToFileEnabled()
    {
        return mLogsToFile;
    }


    /*
    * Method to determine if fabric crashlytics is to be used
    */
    public boolean useFabricCrashlytics()
    {
        return mUseFabricCrashlytics;
    }

    /*
    * Method to set whether this is first run of application
    */
    public void setIsFirstRunOfApp(boolean aIsFirstRunOfApp) { mIsFirstRunOfApp = aIsFirstRunOfApp;}

    /*
   * Method to determine if this is the first run of application
   */
    public boolean isFirstRunOfApp()
    {
        return mIsFirstRunOfApp;
    }

    /*
      * Method to determine if application is in developer mode
      * (developer mode is tied to logging to file)
      */
    public boolean isInAppDeveloperMode()
    {
        // Developer mode is read from the file logging flag rather than mIsInAppDeveloperMode, so
        // setLoggingToFile alone also switches it on or off.
        return isLoggingToFileEnabled();
    }

    /*
      * Method to set whether application is in developer mode
      */
    private void setIsInAppDeveloperMode(boolean aIsInAppDeveloperMode)
    {
        mIsInAppDeveloperMode = aIsInAppDeveloperMode;
    }


    /**
     * Turns on developer mode and does nothing if file logging is already on. Log folder and file
     * names are set before logging and file logging are enabled.
     */
    public void enableAppDeveloperMode()
    {
        if (!isInAppDeveloperMode()) {
            ALog.v(TAG,"enableAppDeveloperMode");
            setIsInAppDeveloperMode(true);
            LoggingManager.instance().setLogFolderName(LOG_FOLDER);
            LoggingManager.instance().setLogFileName(LOG_FILE);
            setLoggingEnabled(true);
            LoggingManager.instance().enableLogging();
            setLoggingToFile(true);
            LoggingManager.instance().enableFileLogging();
        }
    }


    /**
     * Undoes enableAppDeveloperMode, file logging first and then general logging. Only acts while
     * file logging is on.
     */
    public void disableAppDeveloperMode()
    {
        if (isInAppDeveloperMode()) {
            setIsInAppDeveloperMode(false);
            setLoggingToFile(false);
            LoggingManager.instance().disableFileLogging();
            setLoggingEnabled(false);
            LoggingManager.instance().disableLogging();
        }
    }

}
