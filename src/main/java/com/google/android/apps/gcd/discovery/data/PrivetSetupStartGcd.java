package com.google.android.apps.gcd.discovery.data;

import com.google.api.client.util.Key;

/**
 * GCD registration section of the setup/start request.
 */
public class PrivetSetupStartGcd {
    @Key("ticketId")
    private String ticketId;
    @Key("user")
    private String user;

    public PrivetSetupStartGcd() {
    }

    /**
     * Sets the registration ticket id.
     * @param ticketId The registration ticket id.
     */
    public void setTicketId(String ticketId) {
        this.ticketId = ticketId;
    }

    /**
     * Sets the user the device is registered for.
     * @param user The user.
     */
    public void setUser(String user) {
        this.user = user;
    }
}
