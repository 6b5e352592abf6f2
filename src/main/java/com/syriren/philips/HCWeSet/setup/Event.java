package com.syriren.philips.HCWeSet.setup;

/**
 * Constants that define a set of events that can occur in the set up fragment.
 * Anything extending AbstractSetupFragment should call Delegate.onEvent() with one of these constants.
 */
public class Event {
    public static final int NEXT = 1;
    public static final int SKIP=2;
    public static final int SUCCESSFUL=3;
    public static final int FAILED=4;
    public static final int SETUP=5;
    public static final int BACK=6;

    /**
     * One above the largest event value; a new event needs a value below it, or MAX must move.
     */
    public static final int MAX=7;

    private Event() {}
}
