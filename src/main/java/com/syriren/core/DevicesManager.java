package com.syriren.core;

import com.syriren.core.logging.ALog;
import com.syriren.core.models.device.AbstractDevice;
import com.syriren.philips.HCWeSet.HCWeSetConstants;

/**
 * Offers centralized access to devices added to the homecontrol installation.
 */
public class DevicesManager {

    /**
     * Output under this tag goes through ALog, so it only appears once logging has been enabled.
     */
    private static final String TAG = HCWeSetConstants.LOG_TAG + "-DevMan";

    /** Singleton instance of {@link DevicesManager}*/
    private static final DevicesManager ourInstance = new DevicesManager();

    /** Currently selected device/ product within the app. e.g. by selecting a certain tile. */
    private AbstractDevice devCurrentlyControlled;




    /**
     * Returns the singleton instance.
     * @return   The singleton instance
     */
    public static DevicesManager getInstance() {
        // Created eagerly when the class loads, so every caller shares one selection.
        return ourInstance;
    }


    /** Singleton constructor, used to create the single instance returned by {@link #getInstance()} */
    private DevicesManager() {
    }




    /**
     * Gets the current device controlled by the user.
     * @return    The current device controlled by the user.
     *            {@code null} means a device has not yet been added
     *            or a device is not selected.
     */
    public AbstractDevice getDeviceCurrentlyControlled() {
        return devCurrentlyControlled;
    }


    /**
     * Sets the device currently controlled/interacting with by the user.
     * @param  newCurrentDev  The currently controlled device
     */
    public void setDeviceCurrentlyControlled(final AbstractDevice newCurrentDev ) {
        ALog.v(TAG, "setDeviceCurrentlyControlled");
        // Replaces any previous selection without touching it; passing null has the same effect as
        // resetDeviceCurrentlyControlled apart from the log message.
        devCurrentlyControlled = newCurrentDev;
    }




    /**
     * Checks if a device is currently controlled by the user.
     * @return    {@code true} if a device/product is currently marked as selected. {@code false} otherwise
     */
    public boolean hasDeviceCurrentlyControlled() {
        return devCurrentlyControlled != null;
    }


    /**
     * Removes the mapping for to the current device.
     * Characteristics of {@code devCurrentlyControlled} were not affected.
     */
    public void resetDeviceCurrentlyControlled() {
        ALog.v(TAG, "resetDeviceCurrentlyControlled");
        // Only the reference is cleared, so hasDeviceCurrentlyControlled returns false afterwards.
        devCurrentlyControlled = null;
    }


}
