package com.google.android.apps.gcd.discovery.data;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps a state-section name to its value. Only the "base" section has a typed getter.
 */
public class State extends HashMap<String, Object> {
    public static final String BASE = "base";
    public static final String TAG = State.class.getName();

    /**
     * Creates a new {@code State}.
     */
    public State() {
    }

    /**
     * Creates a new {@code State}.
     * @param map The map to be copied to this map.
     */
    public State(Map<? extends String, ? extends Object> map) {
        super(map);
    }

    /**
     * Returns the base state.
     * @return the base state.
     */
    public StateBase getBase() {
        StateBase result = null;
        try {
            // Parsed JSON holds the section as a plain map. A missing "base" key gives null with
            // no log. A value that is not a map is logged and also gives null.
            Object base = get(BASE);
            result = base == null ? null : new StateBase((Map<String, Object>) base);
        } catch (ClassCastException e) {
            Log.e(TAG, "Could not cast ".concat(BASE)
                    .concat(" value to ".concat(StateBase.class.getCanonicalName())), e);
        }

        return result;
    }
}
