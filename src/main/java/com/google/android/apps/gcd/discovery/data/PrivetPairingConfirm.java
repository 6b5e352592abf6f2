package com.google.android.apps.gcd.discovery.data;

import com.google.api.client.util.Key;

/**
 * Request body of the pairing/confirm command.
 */
public class PrivetPairingConfirm {
    @Key("sessionId")
    private String sessionId;
    @Key("clientCommitment")
    private String clientCommitment;

    public PrivetPairingConfirm() {
    }

    /**
     * Sets the session id returned by pairing/start.
     * @param sessionId The session id.
     */
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Sets the client commitment.
     * @param clientCommitment The client commitment.
     */
    public void setClientCommitment(String clientCommitment) {
        this.clientCommitment = clientCommitment;
    }
}
