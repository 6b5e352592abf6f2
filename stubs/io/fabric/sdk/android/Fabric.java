// Stand-in for the Fabric SDK entry point, not the real library: it starts no kit.
package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

/**
 * Entry point that starts the crash-reporting kit of the process.
 */
public class Fabric {

    private Fabric() {
    }

    /**
     * Starts Fabric with the kit. This stand-in keeps nothing, as the kit reports nothing.
     */
    public static void with(Context context, Crashlytics crashlytics) {
    }
}
