/*
 * Controls the app's log output: logging is switched on or off through the static switch in ALog,
 * and file logging starts a logcat process that writes the system log into a file under the public
 * Downloads folder. enableFileLogging is the entry point: it fills in default names, builds the
 * File objects, prepares the folder, deletes an old file and starts the redirect. The methods that
 * read mLogFile need it to have run first. The singleton keeps the one logcat process so a restart
 * or disableFileLogging can destroy it, and sendMailWithLogFile attaches the same file to an
 * email.
 */
package com.syriren.core.logging;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.syriren.core.logging.interfaces.ILoggingControl;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

/**
 * Facilitates issue logging (e.g. to file)
 */
public class LoggingManager implements ILoggingControl {


    private static final String TAG = "GiLogsMan";

    /**
     * Defaults used by enableFileLogging when no name was set; the folder name is appended to the
     * Downloads path and the file is resolved inside that folder.
     */
    public static final String LOG_FILE_NAME_DEFAULT = "/GiLogs.log";
    public static final String LOG_FOLDER_NAME_DEFAULT = "/GILogs/";


    // Singleton Instance
    private static LoggingManager _instance;


    private String mFolderName; // relative to the Downloads folder
    private String mFileName;

    // Locals
    File mFolder;
    /**
     * Both are set only in enableFileLogging and are null until then.
     */
    File mLogFile;
    /**
     * The running logcat child process, or null when none was started or the last start failed; it
     * is kept so it can be destroyed on a restart or cancel.
     */
    Process mProcLogcatRedirect;



    /**
     * Singleton Constructor
     */
    private LoggingManager() {
    }

    //
    // Singleton instance access.
    //

    /**
     * Get singleton instance, creating it if needed
     * @return LoggingManager
     */
    public static LoggingManager instance() {
        // Created on the first call; later calls return the same object, so every caller shares
        // the names, files and process.
        if (_instance == null) {
            _instance = new LoggingManager();
        }
        return _instance;
    }


    //
    // implementation of Logging Setup
    //

    ////////////////////////////////////////////////////////////////////////////////
    //region Logging Setup
    ////////////////////////////////////////////////////////////////////////////////

    @Override
    public  void enableLogging() {
        // ALog is switched on before the verbose call because ALog drops every message while it is
        // off.
        ALog.enableLogging();
        ALog.v(TAG, "enableLogging");
    }

    @Override
    public void disableLogging() {
        ALog.disableLogging();
    }

    @Override
    public boolean isLoggingEnabled() {
        return(ALog.isLoggingEnabled());
    }

    /**
     * The folder and file names take effect only on the next enableFileLogging, which replaces a
     * null name with the default.
     */
    public void setLogFolderName(String aFolderName) {
        this.mFolderName = aFolderName;
    }

    public String getLogFolderName() {
        return this.mFolderName;
    }

    public void setLogFileName(String aFileName) {
        this.mFileName = aFileName;
    }

    public String getLogFileName() {
        return this.mFileName;
    }




    ////////////////////////////////////////////////////////////////////////////////
    //endregion Logging Setup
    ////////////////////////////////////////////////////////////////////////////////



    //
    // File Management
    //

    ////////////////////////////////////////////////////////////////////////////////
    //region File Management
    ////////////////////////////////////////////////////////////////////////////////

    public void enableFileLogging() {

        // ALog is switched on first; otherwise none of the app's ALog messages reach logcat or the
        // file.
        if (!isLoggingEnabled()) {
            enableLogging();
        }

        ALog.v(TAG, "enableFileLogging");

        if (mFolderName == null) {
            mFolderName = LOG_FOLDER_NAME_DEFAULT;
        }
        if (mFileName == null) {
            mFileName = LOG_FILE_NAME_DEFAULT;
        }

        // The folder path is the Downloads directory joined as a string with mFolderName, so the
        // default gives Downloads followed by "/GILogs/".
        mFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + mFolderName);
        mLogFile = new File(mFolder, mFileName);

        // Storage and the folder are prepared before the existence check below, and that check
        // decides whether logcat is started.
        configureFileLogging();

        if (mFolder.exists()) {
            // Any earlier file is removed so each run starts with a fresh log.
            deleteLogFile();
            executeFileLogging();
        } else {
            ALog.e(TAG, " |- Could not start logging to file" + mLogFile.getAbsolutePath());
        }
    }

    public void disableFileLogging() {
        cancelFileLogging();
    }

    public void cleanUpFileLogging() {
        deleteLogFile();
    }




    private void configureFileLogging() {
        // When external storage is not mounted, the thread only waits one second and then goes on
        // to the folder step.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            ALog.e(TAG, "  |-Could not mount external storage");
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            ALog.v(TAG, "  |-External storage was mounted");
        }

        // Make folder if needed.
        if (!mFolder.exists()) {
            mFolder.mkdirs();
            ALog.v(TAG, "  |-Create folder " + mFolder.getAbsolutePath());

            // The result of mkdirs is ignored; this check decides whether the folder was made.
            if (!mFolder.exists() || !mFolder.isDirectory()) {
                ALog.e(TAG, "    |-Could not create folder " + mFolder.getAbsolutePath());
                // wait a bit, blocking the calling thread
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // now try again
                createLogFolder();
            }
        }
    }

    /**
     * This is the second and last attempt to create the folder, made after the one-second pause. A
     * failure is only logged, and enableFileLogging then finds no folder and does not start
     * logcat.
     */
    private void createLogFolder() {
        if (!mFolder.exists()) {
            mFolder.mkdirs();
            ALog.v(TAG, "  |-Create folder " + mFolder.getAbsolutePath());

            if (!mFolder.exists() || !mFolder.isDirectory()) {
                ALog.e(TAG, "    |-Could not create folder " + mFolder.getAbsolutePath());
            }
        }
    }



    private void executeFileLogging() {
        // "-v threadtime" prefixes each line with date, time, process id and thread id, and "-f"
        // sends the output to the path built by joining the folder and file-name strings.
        String cmd = "logcat -v threadtime -f " + mFolder + mFileName;

        // A redirect started earlier is stopped first, so only one logcat process writes the file.
        if (mProcLogcatRedirect != null) {
            mProcLogcatRedirect.destroy();
        }

        try {
            mProcLogcatRedirect = Runtime.getRuntime().exec(cmd);
            ALog.d(TAG, "  |-Redirecting logcat to file " + mLogFile.getAbsolutePath());
        } catch (IOException e) {
            // The redirect message is logged only when the process started.
            mProcLogcatRedirect = null;
            e.printStackTrace();
            ALog.e(TAG, " |- Could not start logging to file" + mLogFile.getAbsolutePath());
        }
    }

    private void cancelFileLogging() {
        ALog.d(TAG, "  |-cancelFileLogging");
        // Only the process is stopped; the field keeps its old reference and the file stays on
        // disk until cleanUpFileLogging.
        if (mProcLogcatRedirect != null) {
            mProcLogcatRedirect.destroy();
        }
    }


    public void deleteLogFolder() {
    }

    public void deleteLogFile() {
        // The size is read for the message before the file is deleted.
        if (mLogFile.exists()) {
            ALog.v(TAG, "Deleting log file " + mLogFile.getAbsolutePath() + " (" + getLogFileSizePrettyString() + ")");
            mLogFile.delete();
        }
    }

    public long getLogFileSize() {
        // File.length returns 0 when the file does not exist.
        return mLogFile.length();
    }

    public String getLogFileSizePrettyString() {
        // Example: 3,145,728 bytes is 3072 KB, which is above 1024, so the result is "3.00MB".
        // 512,000 bytes gives "500.00KB". Exactly 1,048,576 bytes gives "1024.00KB", since the
        // test is strictly greater.
        double sizeKb = getLogFileSize() / 1024.0;
        String hrSize;

        DecimalFormat dec = new DecimalFormat("0.00");

        if (sizeKb > 1024) {
            hrSize = dec.format(sizeKb / 1024).concat("MB");
        } else {
            hrSize = dec.format(sizeKb).concat("KB");
        }

        return hrSize.toString();
    }

    ////////////////////////////////////////////////////////////////////////////////
    //endregion File Management
    ////////////////////////////////////////////////////////////////////////////////




    //
    // Generle Logging Utilities
    //

    ////////////////////////////////////////////////////////////////////////////////
    //region Logging Utils
    ////////////////////////////////////////////////////////////////////////////////

    /**
     * Sends an Email with the file as an attachement. This will invoke phone's mail client.
     *
     * @param context
     */
    public void sendMailWithLogFile(Context context) {
        ALog.v(TAG, "sendMailWithLogFile");

        // The file URI is attached as EXTRA_STREAM, and the app and device summaries go into the
        // body text between the separator lines.
        Uri path = Uri.fromFile(mLogFile);

        String appInfo = "\n" + LoggingInfoCollector.getAppInfo(context);
        String deviceInfo = "\n" + LoggingInfoCollector.getDeviceInfo();

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("vnd.android.cursor.dir/email");
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "HCWeSet Logs");
        emailIntent.putExtra(Intent.EXTRA_TEXT,
                "Please enter more description on the issue you encountered: " +
                        "(Actions, etc..).\nAdditionally please add this issue" +
                        " to a new or existing issue in Pangolin (bug tracking system)\n\n"
                        + " --> Overwrite Me <-- \n\n\n" +
                        "----------DO NOT ALTER INFO BELOW -----------" +
                        appInfo +
                        "\n---------------------------------------------" +
                        deviceInfo +
                        "\n-------------------EOM-----------------------");
        emailIntent.putExtra(Intent.EXTRA_STREAM, path);

        // The chooser shows the user a list of apps that handle ACTION_SEND instead of opening one
        // directly.
        context.startActivity(Intent.createChooser(emailIntent, "Send email..."));
    }

    ////////////////////////////////////////////////////////////////////////////////
    //endregion Logging Utils
    ////////////////////////////////////////////////////////////////////////////////

}
