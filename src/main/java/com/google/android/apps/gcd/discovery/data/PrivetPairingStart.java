package com.google.android.apps.gcd.discovery.data;

import com.google.api.client.util.Key;

/**
 * Request body of the pairing/start command.
 */
public class PrivetPairingStart {
    @Key("pairing")
    private String mode;
    @Key("crypto")
    private String crypto;

    public PrivetPairingStart() {
    }

    /**
     * Sets the pairing mode, one of {@link Constants.PairingMode}.
     * @param mode The pairing mode.
     */
    public void setMode(String mode) {
        this.mode = mode;
    }

    /**
     * Sets the key exchange type.
     * @param crypto The key exchange type.
     */
    public void setCrypto(String crypto) {
        this.crypto = crypto;
    }
}
