// Stand-in for the Fabric SDK entry point, not the real library: it only keeps the kit it is given.
package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

/**
 * Holds the application context and the crash-reporting kit of the process.
 */
public class Fabric {

    private static Fabric instance;

    private final Context context;
    private final Crashlytics crashlytics;

    private Fabric(Context context, Crashlytics crashlytics) {
        this.context = context;
        this.crashlytics = crashlytics;
    }

    /**
     * Starts Fabric with the kit once per process; later calls return the first instance.
     */
    public static synchronized Fabric with(Context context, Crashlytics crashlytics) {
        if (instance == null) {
            instance = new Fabric(context.getApplicationContext(), crashlytics);
        }
        return instance;
    }
}
