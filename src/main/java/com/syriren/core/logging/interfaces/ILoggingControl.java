/*
 * Contract for switching app logging on or off and reading its state.
 */
package com.syriren.core.logging.interfaces;

public interface ILoggingControl {
    public  void enableLogging();
    public void disableLogging();
    public boolean isLoggingEnabled();
}
