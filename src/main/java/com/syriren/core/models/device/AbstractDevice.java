package com.syriren.core.models.device;

import com.syriren.core.models.interfaces.IFriendlyName;

/**
 * Abstract base class for devices being added to the HomeControl installation.
 */
public abstract class AbstractDevice implements IFriendlyName {

    /** Friendly name */
    private String mFriendlyName;

    /**
     * Assigned only through the private setter from the constructor, so it never changes after
     * construction.
     */
    private int mUniqueID;


    /** Whether the device has sent updated data at least once. */
    private boolean hasUpdatedData = false;




    /**
     * Constructor
     * @param aUniqueID  The unique identifier used to identify the device.
     */
    public AbstractDevice(int aUniqueID) {
        setUniqueID(aUniqueID);
    }

    private void setUniqueID(int aUniqueId) {
        mUniqueID = aUniqueId;
    }

    public int getUniqueID() {
        return mUniqueID;
    }



    //
    // IFriendlyName Implementation
    //
    //region IFriendlyName implementation
    /**
     * Gets the friendly Name of the device. e.g. "My HCWeSet Product"
     *
     * @return String - the friendly name
     */
    @Override
    public String getFriendlyName() {
        // Returns null until setFriendlyName is called; toString then prints name='null'.
        return mFriendlyName;
    }

    /**
     * Sets the friendly Name of the device. e.g. "My HCWeSet Product"
     *
     * @param aFriendlyName The new friendly name.
     */
    @Override
    public void setFriendlyName(String aFriendlyName) {
        mFriendlyName = aFriendlyName;
    }
    //endregion IFriendlyName


    /**
     * Gets boolean indicating if the device has been sent updated data.
     * Meaning "device has sent at least one update" for at least one characteristic in the
     * lifetime of the instance.
     * @return boolean    'true' if the device has sent updated data, otherwise false.
     */
    public boolean hasUpdatedData() {
        // Starts false; this class never sets it itself, and the setter can turn it back to false.
        return hasUpdatedData;
    }

    /**
     * Sets boolean indicating if the device has updated data at least once.
     * @param newHasUpdatedData       {@code true} if the device has sent an update, otherwise false.
     */
    public void setHasUpdatedData(boolean newHasUpdatedData) { hasUpdatedData = newHasUpdatedData; }


    //
    // Overrides
    //

    //region Overrides
    @Override
    public String toString() {
        // Example: id 42, name "Kitchen", no update gives
        // "AbstractDevice{42|name='Kitchen'|hasUpdatedData=false}". Subclasses inherit the same
        // literal prefix.
        String string = "AbstractDevice{" +
                getUniqueID() +
                "|name='" + getFriendlyName() + '\'' +
                "|hasUpdatedData=" + hasUpdatedData() +
                '}';
        return string;
    }
    //endregion Overrides
}
