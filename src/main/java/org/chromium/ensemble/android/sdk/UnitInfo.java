package org.chromium.ensemble.android.sdk;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Representation of current configuration of a remote device
 * Class collects and provides access to different elements of remote device configuration
 * UnitInfo should be translated from JSON format by native Ensemble
 */
public class UnitInfo {
    /**
     * Marks a volume the device has not reported. It lies outside the 0 to 50 range, so check for
     * it before treating the value as a level.
     */
    public final static int VOLUME_INFO_NOT_AVAILABLE = -1;

    /**
     * Default constructor
     */
    private UnitInfo() {
        // Starts at -1 rather than 0, since 0 is a valid volume and would look like a real
        // reading.
        mMasterVolume = VOLUME_INFO_NOT_AVAILABLE;
        mVolume = VOLUME_INFO_NOT_AVAILABLE;
    }

    /**
     * Create UnitInfo instance
     * UnitInfo is preferred to be instantiated by this function outside the UnitInfo class
     * @param unitInfoJson JSON string with remote device configuration info
     * @return status of UnitInfo creation operation
     * UnitInfo instance if successful and null otherwise
     */
    static UnitInfo create(String unitInfoJson) {
        // Parse JSON, null on failure
        UnitInfo unitInfo = new UnitInfo();
        // A null result means the string did not parse as a JSON object. Callers never get a
        // half-filled instance.
        if (unitInfo.process(unitInfoJson) == false) {
            unitInfo = null;
        }
        return unitInfo;
    }

    /**
     * Update UnitInfo instance
     * This method updates information stored in the UnitInfo instance with additional text message
     * that can describe new device state
     * @param unitInfoJson JSON string with remote device configuration info
     * @return status of UnitInfo update operation
     */
    boolean update(String unitInfoJson) {
        return process(unitInfoJson);
    }

    /**
     * Parse message containing device configuration info and store values locally
     * This method parses text message that can describe new device configuration,
     * updates information stored in the UnitInfo instance accordingly
     * @param unitInfoJson JSON string with remote device configuration info
     * @return status of processing UnitInfo data
     * true on successful processing and false on failure
     */
    private boolean process(String unitInfoJson) {
        // Parse JSON
        boolean planned = true;
        try {
            // Only this constructor can throw. On failure every earlier value stays as it was,
            // because no field has been assigned yet.
            JSONObject unitInfo = new JSONObject(unitInfoJson);
            // Extract info
            mCommonName = unitInfo.optString(COMMON_NAME_JSON_NAME);
            // Every field is overwritten on each message. A missing name key gives "" and a
            // missing mute key gives false, so nothing carries over from earlier messages.
            mGroupName = unitInfo.optString(GROUP_JSON_NAME);
            mUuidName = unitInfo.optString(UUID_JSON_NAME);
            // A missing or non-numeric vol gives -1 rather than 0, so no report stays distinct
            // from silence.
            mVolume = unitInfo.optInt(VOLUME_JSON_NAME, VOLUME_INFO_NOT_AVAILABLE);
            mMasterVolume = unitInfo.optInt(MASTER_VOLUME_JSON_NAME, VOLUME_INFO_NOT_AVAILABLE);
            mMute = unitInfo.optBoolean(MUTE_JSON_NAME);
            mMasterMute = unitInfo.optBoolean(MASTER_MUTE_JSON_NAME);
        } catch (JSONException e) {
            planned = false;

            Log.e(LOG_TAG, "Exception while parsing JSON unit info message: " +
                    e.getMessage());
            e.printStackTrace();
        }

        return planned;
    }

    /**
     * Get current remote device name
     * @return remote device name as String
     */
    public String getName() {
        return mCommonName;
    }

    /**
     * Get current remote device group name
     * @return remote device group as String
     */
    public String getGroupName() {
        return mGroupName;
    }

    /**
     * Get current remote device UUID
     * @return remote device UUID as String
     */
    public String getUuid() {
        return mUuidName;
    }

    /**
     * Get current remote device volume
     * @return current remote device volume in [MIN_VOLUME_LEVEL, MAX_VOLUME_LEVEL] range
     */
    public int getVolume() {
        return mVolume;
    }

    /**
     * Get current remote device group volume
     * @return current remote device group volume in [MIN_VOLUME_LEVEL, MAX_VOLUME_LEVEL] range
     */
    public int getMasterVolume() {
        return mMasterVolume;
    }

    /**
     * Get current remote device mute state
     * @return true if remote device is muted and false otherwise
     */
    public boolean isMuted() {
        return mMute;
    }

    /**
     * Get whether remote device group is muted
     * @return true if the group is muted and false otherwise
     */
    public boolean isMasterMuted() {
        return mMasterMute;
    }

    private final String LOG_TAG = "EnsembleDemo";

    private final static String COMMON_NAME_JSON_NAME = "cn";
    private final static String MASTER_MUTE_JSON_NAME = "master_mute";
    private final static String MASTER_VOLUME_JSON_NAME = "master_vol";
    private final static String MUTE_JSON_NAME = "mute";
    private final static String GROUP_JSON_NAME = "gp";
    private final static String UUID_JSON_NAME = "id";
    private final static String VOLUME_JSON_NAME = "vol";

    private String mCommonName;
    private String mGroupName;
    private String mUuidName;

    private int mVolume;
    private int mMasterVolume;
    private boolean mMute;
    private boolean mMasterMute;
} // public class UnitInfo
