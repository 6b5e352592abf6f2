package org.chromium.ensemble.android.sdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Remote control media player based on native Ensemble implementation
 * RemoteMediaPlayer allows communication with other devices on local Wi-Fi network to control media
 * playback as well as inform about the state of media playback
 */
public class RemoteMediaPlayer {
    static private final String LOG_TAG = "EnsembleSDK";

    static {
        // Load the native library
        try {
            // Runs in the static initializer, so the library is loaded before any native method of
            // this class can be called. On Android the name "ensemble" resolves to libensemble.so.
            System.loadLibrary("ensemble");
        } catch (Exception | UnsatisfiedLinkError e) {
            Log.e(LOG_TAG, "Error: Load library" + "failure: " + e.getMessage());
        }
    };

    /**
     * The OnSourceInfoUpdateListener interface is a callback to be notified about changes in current
     * playback state of a remote device the RemoteMediaPlayer is connected to
     */
    public interface OnSourceInfoUpdateListener {

        /**
         * The onSourceInfoUpdated method is called each time playback state of a remote device called.
         * @param sourceInfo object containing source info on a remote device
         */
        public void onSourceInfoUpdated(SourceInfo sourceInfo);
    }

    /**
     * The OnUnitInfoUpdateListener interface is a callback to be notified about changes in current
     * playback state of a remote device the RemoteMediaPlayer is connected to
     */
    public interface OnUnitInfoUpdateListener {

        /**
         * The onUnitInfoUpdated method is called each time playback state of a remote device called.
         * @param unitInfo object containing unit info on a remote device
         */
        void onUnitInfoUpdated(UnitInfo unitInfo);
    }

    /**
     * Receives connection state changes. Calls arrive on the main thread through mHandler.
     */
    public interface Listener {

        /**
         * The onConnectionStatusChanged method is called each time a connection status with a remote
         * device changes
         * @param connected true when RemoteMediaPlayer is successfully connected to a remote device
         *                  false otherwise
         */
        void onConnectionStatusChanged(boolean connected);
    }

    /**
     * Bounds are inclusive and are enforced by setVolume. For example, 0 and 50 are accepted,
     * while -1 and 51 throw.
     */
    public static final int MIN_VOLUME_LEVEL = 0;
    public static final int MAX_VOLUME_LEVEL = 50;

    /**
     * The flag is static, so native initialization runs once per process for all instances. A
     * later init call ignores its loadPath, even if that path differs.
     */
    private static boolean sIsInitialized = false;

    private Handler mHandler;

    private SourceInfo mSourceInfo;
    private OnSourceInfoUpdateListener mOnSourceInfoUpdateListener;

    private UnitInfo mUnitInfo;
    private OnUnitInfoUpdateListener mOnUnitInfoUpdateListener;

    private Listener mListener;

    public RemoteMediaPlayer() {
        // Binds the handler to the main looper. Every listener callback then runs on the UI
        // thread, whatever thread the native side calls from.
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Initialize the RemoteMediaPlayer
     * RemoteMediaPlayer initialize does the following:
     * 1) loads necessary libraries from provided path
     * 2) creates a callback channel back to the client registering for status updates through a JNI
     * wrapper
     * 3) Starts network discovery to find remote devices on local network.
     * @param loadPath full path to folders containing necessary libraries required for RemoteMediaPlayer
     *                 to function correctly
     */
    public void init(String loadPath) {
        // The flag is set only after initialize returns. If initialize throws, a later init call
        // tries again.
        if (!sIsInitialized) {
            initialize(loadPath);
            sIsInitialized = true;
        }
    }

    /**
     * Set callback to be notified about connected remote device playback status updates
     * Callback interface must implement OnSourceInfoUpdateListener
     * @see org.chromium.ensemble.android.sdk.RemoteMediaPlayer.OnSourceInfoUpdateListener
     * @param listener object implementing OnSourceInfoUpdateListener
     * @see org.chromium.ensemble.android.sdk.RemoteMediaPlayer.OnSourceInfoUpdateListener
     */
    public void setOnSourceInfoUpdateListener(OnSourceInfoUpdateListener listener) {
        mOnSourceInfoUpdateListener = listener;
    }

    /**
     * Remove registered by setOnSourceInfoUpdateListener() callback
     */
    public void resetOnSourceInfoUpdateListener() {
        mOnSourceInfoUpdateListener = null;
        // Dropping the cached state makes the next update after a new registration build a fresh
        // SourceInfo through create. Without it, the update would merge into values from the old
        // session.
        mSourceInfo = null;
    }

    /**
     * Set callback to be notified about connected remote device setup change updates
     * Callback interface must implement OnUnitInfoUpdateListener
     * @see org.chromium.ensemble.android.sdk.RemoteMediaPlayer.OnUnitInfoUpdateListener
     * @param listener object implementing OnUnitInfoUpdateListener
     * @see org.chromium.ensemble.android.sdk.RemoteMediaPlayer.OnUnitInfoUpdateListener
     */
    public void setOnUnitInfoUpdateListener(OnUnitInfoUpdateListener listener) {
        mOnUnitInfoUpdateListener = listener;
    }

    /**
     * Remove registered by setOnUnitInfoUpdateListener() callback
     */
    public void resetOnUnitInfoUpdateListener() {
        mOnUnitInfoUpdateListener = null;
        // Dropping the cached state makes the next update build a fresh UnitInfo instead of
        // merging into old values.
        mUnitInfo = null;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void resetListener() {
        // Callbacks already posted still run, but they find no listener and deliver nothing.
        mListener = null;
    }

    /**
     * Set volume on a remote device the RemoteMediaPlayer is currently connected to
     * This function sends volume change command to a remote device
     * @see org.chromium.ensemble.android.sdk.RemoteMediaPlayer#MAX_VOLUME_LEVEL
     * @see org.chromium.ensemble.android.sdk.RemoteMediaPlayer#MIN_VOLUME_LEVEL
     * @param volume new value for a remote device volume [MIN_VOLUME_LEVEL, MAX_VOLUME_LEVEL]
     * @throws java.lang.IllegalArgumentException when volume is outside of allowed range of values
     */
    public void setVolume(int volume) throws IllegalArgumentException {
        // Both bounds are inclusive.
        if (volume < MIN_VOLUME_LEVEL || volume > MAX_VOLUME_LEVEL) {
            throw new IllegalArgumentException("Volume out of bounds [" + MIN_VOLUME_LEVEL +
                    "-" + MAX_VOLUME_LEVEL + "]: " + volume);
        }

        // Reached only with a value inside the range. adjustVolume does no checking of its own.
        adjustVolume(volume);
    }

    /**
     * Connect to a remote device
     * Connection to a remote device is asynchronous. It uses backoffPeriod to determine
     * the length of time between establishing connection attempts
     * @param backoffPeriodMs period in milliseconds
     */
    public native void connect(String backoffPeriodMs);

    /**
     * Disconnect from a remote device
     */
    public native void disconnect();

    /**
     * Stop playback on a remote device
     * This function can temporarily stop playback on a device and reposition play-head to the playlist
     * start. The stop operation package at the  remote device level effectively boils down to pause +
     * seek start of a playlist. The stopped state is also remembered on the remote device and any
     * consecutive play command from the RemoteMediaPlayer will trigger the whole playlist to play
     */
    public native void stop();

    /**
     * Play playback on a remote device
     * The play request can be used to continue playback from paused state or start a playlist if the
     * playlist was stopped.
     */
    public native void play();

    /**
     * Pause playback on a remote device
     * This function pauses the playback on a remote device with preserving the playhead position and
     * play queue information.
     * Pause followed by a play command should deliver exactly the same state as immediately before
     * the pause point with one exception - the song might be restarted to a beginning of the last
     * loaded buffer from network
     */
    public native void pause();

    /**
     * Change playback source to a next or previous one
     * Skip operation is closely related to stop as in some cases it will stop the playback on a
     * remote device, change the queued up playback source and will automatically initiate new playback
     * with a newly selected source (seek at 0:0:0)
     * @param forward true for next source change, false for a previous one
     */
    public native void skip(boolean forward);

    /**
     * Change device sound level
     * This function adjusts the volume at a remote device. All parameters to this function must
     * be validated and checked by caller prior to operation invocation
     * @param volume integer between MIN_VOLUME_LEVEL and MAX_VOLUME_LEVEL for a remote device volume
     */
    private native void adjustVolume(int volume);

    /**
     * Change device sound mute state
     * @param mute true for mute, false for unmute
     */
    public native void mute(boolean mute);

    /**
     * Change remote device group name
     * @param deviceId ID of the device for which to change name
     * @param groupName new group name
     */
    public native void setGroupName(String deviceId, String groupName);

    /**
     * Change remote device name
     * @param deviceId ID of the device for which to change name
     * @param name new  name
     */
    public native void setName(String deviceId, String name);

    /**
     * Send a request to remote device to update its current playback state
     * This operation will notify registered OnSourceInfoUpdateListener about playback information
     * on a remote device after the request is serviced
     */
    public native void getSourceInfo();

    /**
     * Send a request to remote device to update its current configuration state
     * This operation will notify registered OnUnitInfoUpdateListener
     * about configuration information on a remote device after the request is serviced
     */
    public native void getUnitInfo();

    /**
     * Load native library
     * RemoteMediaPlayer initialize does the following:
     * 1) loads necessary libraries from provided path
     * 2) creates a callback channel back to the client registering for status updates through a JNI
     * wrapper
     * 3) Starts network discovery to find remote devices on local network.
     * @param loadPath full path to folders containing necessary libraries required for
     * RemoteMediaPlayer to function correctly
     */
    private native void initialize(String loadPath);

    /**
     * Unload native library
     */
    private native void terminate();

    /**
     * Notify registered slot about successful/failed connection to a remote device.
     * This function is called from native only.
     * This callback will notify the callback registered via setListener() about changes of connection to a remote device
     * @see org.chromium.ensemble.android.sdk.RemoteMediaPlayer#setListener(Listener)
     * @param connected true if successfully connected to a  remote device false otherwise
     */
    public void onConnectionStatusChanged(final boolean connected) {
        // Moves delivery to the main thread. The runnable reads mListener when it runs, not when
        // it is posted.
        mHandler.post(new RemoteMediaPlayer.ConnectionStatusChangedRunnable(connected));
    }

    /**
     * Notify registered slot about playback change
     * This function is called from native only.
     * This callback will notify the callback registered via setOnSourceInfoUpdateListener() about
     * changes with playback on a remote device
     * @see org.chromium.ensemble.android.sdk.RemoteMediaPlayer#setOnSourceInfoUpdateListener(OnSourceInfoUpdateListener)
     * @param sourceInfoJson JSON string containing updated playback state on a remote device
     */
    public void onSourceInfoUpdated(final String sourceInfoJson) {
        // Parsing happens in the runnable on the main thread, not on the calling native thread.
        mHandler.post(new RemoteMediaPlayer.SourceInfoRunnable(sourceInfoJson));
    }

    /**
     * Notify registered slot about remote device configuration change
     * This function is called from native only.
     * This callback will notify the callback registered via setOnUnitInfoUpdateListener() about
     * changes in configuration information on a remote device
     * @see org.chromium.ensemble.android.sdk.RemoteMediaPlayer#setOnUnitInfoUpdateListener(OnUnitInfoUpdateListener)
     * @param unitInfoJson JSON string containing updated configuration information on a remote
     *                     device
     */
    public void onUnitInfoUpdated(final String unitInfoJson) {
        // Parsing happens in the runnable on the main thread, not on the calling native thread.
        mHandler.post(new RemoteMediaPlayer.UnitInfoRunnable(unitInfoJson));
    }

    /**
     * SourceInfoRunnable stores updated source information and notifies registered callback
     * @see org.chromium.ensemble.android.sdk.RemoteMediaPlayer#setOnSourceInfoUpdateListener(OnSourceInfoUpdateListener)
     */
    private class SourceInfoRunnable implements Runnable {

        final String mSourceInfoJson;

        SourceInfoRunnable(String sourceInfoJson) {
            mSourceInfoJson = sourceInfoJson;
        }

        @Override
        public void run() {
            // Messages that arrive while no listener is set are dropped without parsing, so the
            // cached state does not reflect them.
            if (mOnSourceInfoUpdateListener != null) {
                boolean planned = false;

                // The first message builds the cached object. Later messages merge into it, so
                // values missing from a message keep what earlier messages set.
                if (mSourceInfo == null) {
                    // Parse JSON AS SourceInfo
                    mSourceInfo = SourceInfo.create(mSourceInfoJson);
                    // create returns null when the JSON does not parse. The listener is then
                    // skipped, and the next message tries create again.
                    if (mSourceInfo != null) {
                        planned = true;
                    }
                } else {
                    // Update existing SourceInfo
                    planned = mSourceInfo.update(mSourceInfoJson);
                }

                // The listener always gets the same cached instance, which later updates change in
                // place. Copy any values that must stay fixed.
                if (planned) {
                    mOnSourceInfoUpdateListener.onSourceInfoUpdated(
                            mSourceInfo);
                }
            }
        }
    };

    /**
     * UnitInfoRunnable stores updated unit information and notifies registered callback
     * @see org.chromium.ensemble.android.sdk.RemoteMediaPlayer#setOnUnitInfoUpdateListener(OnUnitInfoUpdateListener)
     */
    private class UnitInfoRunnable implements Runnable {

        final String mUnitInfoJson;

        UnitInfoRunnable(String unitInfoJson) {
            mUnitInfoJson = unitInfoJson;
        }

        @Override
        public void run() {
            if (mOnUnitInfoUpdateListener != null) {
                boolean planned = false;

                // The first message builds the cached object, and later ones update it in place.
                if (mUnitInfo == null) {
                    // Parse JSON AS UnitInfo
                    mUnitInfo = UnitInfo.create(mUnitInfoJson);
                    // A null result from create means a parse failure. No callback is made, and
                    // the next message tries create again.
                    if (mUnitInfo != null) {
                        planned = true;
                    }
                } else {
                    // Update existing UnitInfo
                    planned = mUnitInfo.update(mUnitInfoJson);
                }

                // The listener always gets the same cached instance, which later updates change in
                // place.
                if (planned) {
                    mOnUnitInfoUpdateListener.onUnitInfoUpdated(
                            mUnitInfo);
                }
            }
        }
    };

    /**
     * ConnectionStatusChangedRunnable stores updated connection status information and notifies registered callback
     * @see org.chromium.ensemble.android.sdk.RemoteMediaPlayer#setListener(Listener)
     */
    private class ConnectionStatusChangedRunnable implements Runnable {

        /**
         * True when connected, false otherwise. The value is fixed when the native callback posts
         * it.
         */
        final boolean mUp;

        ConnectionStatusChangedRunnable(boolean up) {
            mUp = up;
        }

        @Override
        public void run() {
            // Checked when the runnable runs, so a listener reset after posting receives nothing.
            if (mListener != null) {
                mListener.onConnectionStatusChanged(mUp);
            }
        }
    }
}
