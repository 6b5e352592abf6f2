package com.google.android.apps.gcd.discovery.data;

/**
 * Stores the entity search options.
 */
public class SearchOptions {
    /**
     * The two values intended for byUser.
     */
    public static final String ME = "me";
    public static final String ALL = "all";

    private String state;
    private String byUser;

    /**
     * Gets the user to search by, either ME or ALL.
     * @return either ME or ALL depending on what type of entity search is requested.
     */
    public String getByUser() {
        return byUser;
    }

    /**
     * Sets the user to search by, either ME or ALL.
     * @param byUser should be either ME or ALL.
     */
    public SearchOptions setByUser(String byUser) {
        // Returns this so calls can chain, as in new SearchOptions().setByUser(ME).setState(s).
        // The argument is not checked against ME or ALL.
        this.byUser = byUser;
        return this;
    }

    /**
     * Gets the state of the entity.
     * @return The state of the entities to search by.
     */
    public String getState() {
        return state;
    }

    /**
     * Sets the state of the entity.
     * @param state The state of the entities to search by.
     */
    public SearchOptions setState(String state) {
        this.state = state;
        return this;
    }
}
