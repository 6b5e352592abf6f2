/*
 * Abstract checked exception at the root of the discovery exceptions; its protected constructors
 * take a message, a cause, or both.
 */
package com.google.android.apps.gcd.discovery.exceptions;

public abstract class GcdDiscoveryException extends Exception {

    protected GcdDiscoveryException(String message) {
        super(message);
    }

    protected GcdDiscoveryException(String message, Throwable cause) {
        super(message, cause);
    }

    protected GcdDiscoveryException(Throwable cause) {
        super(cause);
    }
}
