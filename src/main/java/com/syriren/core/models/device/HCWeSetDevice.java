package com.syriren.core.models.device;

/**
 * A specific device being supported.
 */
public class HCWeSetDevice extends AbstractDevice {


    //
    // Constructors
    //

    /**
     * Constructor for a new HCWeSet device
     * @param aUniqueID   The unique identifier used to identify the device.
     */
    public HCWeSetDevice(int aUniqueID) {
        super(aUniqueID);
    }

    /**
     * Constructor for a new HCWeSet device with a default identifier
     */
    public HCWeSetDevice() {
        // Every instance made through this constructor shares id 123456789, so the id alone does
        // not tell them apart.
        this(123456789);
    }

}
