package com.google.android.apps.gcd.discovery.apis.bootstrapping;

import android.content.Context;
import android.os.Parcelable;

import com.google.android.apps.gcd.discovery.data.PrivetDevice;
import com.google.android.apps.gcd.discovery.data.responses.Response;

/**
 * Abstraction of the Google bootstrapping. Async operation.
 */
public interface DeviceBootstrapper extends Parcelable {
  /**
   * Callback interface for a {@link DeviceBootstrapper} which allows to
   * communicate results to interested parties.
   */
  public interface DeviceBootstrapperCallback extends Response.Callback<PrivetDevice> {
    /**
     * Used to provide code confirmation information to the user to complete
     * pairing process.
     *
     * @param pairingMode pairing mode
     * @param pairingAttempt device pairing attempt used in pairing strategy selection.
     */
    void onConfirmationRequested(String pairingMode, int pairingAttempt);
  }

  /**
   * Starts device registration process.
   */
  void start(Context context, DeviceBootstrapperCallback callback);

  /**
   * Pauses the bootstrapper. The bootstrapper can be restarted by calling
   * {@link #start(Context, DeviceBootstrapperCallback)} again.
   */
  void pause();

  /**
   * Stops the bootstrapper and frees its resources.
   */
  void stop();

  /**
   * Called by subscribers when bootstrapping progress has stalled waiting for
   * user input to provide a confirmation code.
   */
  void confirmCode(byte[] code);

  /**
   * Called by subscribers when user-provided code fails.
   */
  void codeConfirmationFailed();
}
