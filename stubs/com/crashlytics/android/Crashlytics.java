// Stand-in for the Crashlytics crash-reporting kit, not the real library: it reports nothing.
package com.crashlytics.android;

/**
 * A crash-reporting kit handed to Fabric.with. This stand-in sends no reports.
 */
public class Crashlytics {

    public Crashlytics() {
    }
}
