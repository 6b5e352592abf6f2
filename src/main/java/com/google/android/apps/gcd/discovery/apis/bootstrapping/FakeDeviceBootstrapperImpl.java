/*
 * Simulates device bootstrapping by posting delayed runnables to a main-thread handler instead of
 * talking to a device. start stores the callback and schedules work for the current step.
 * CONNECTING or WAITING_CONFIRMATION_CODE posts a PairingRunnable that asks the callback for a
 * confirmation code. confirmCode switches to FINALIZING, which posts a SuccessRunnable that
 * reports the device's PrivetDevice as a success. scheduledRunnable is the shared slot that keeps
 * at most one step pending, and device, pairingAttempt and the step name survive parceling.
 */
package com.google.android.apps.gcd.discovery.apis.bootstrapping;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.apps.gcd.discovery.data.GoogleConnectedDevice;
import com.google.android.apps.gcd.discovery.data.PrivetDevice;
import com.google.android.apps.gcd.discovery.data.responses.Response;
import com.google.common.base.Preconditions;

import java.util.List;

/**
 * Fake DeviceBootstrapper implementation that always succeeds once a
 * confirmation code has been provided.
 */
public class FakeDeviceBootstrapperImpl implements DeviceBootstrapper {
  public static final String TAG = FakeDeviceBootstrapperImpl.class.getName();

  // INTERNAL SETTINGS
  private static final int AUTH_TIMEOUT = 3000;
  private static final int CONNECT_TIMEOUT = 1000;

  public static final Parcelable.Creator<FakeDeviceBootstrapperImpl> CREATOR
      = new Parcelable.Creator<FakeDeviceBootstrapperImpl>() {
    public FakeDeviceBootstrapperImpl createFromParcel(Parcel in) {
      return new FakeDeviceBootstrapperImpl(in);
    }

    public FakeDeviceBootstrapperImpl[] newArray(int size) {
      return new FakeDeviceBootstrapperImpl[size];
    }
  };
  
  private GoogleConnectedDevice device;
  private DeviceBootstrapperCallback callback;
  /**
   * Bound to the main looper, so every step and callback runs on the main thread.
   */
  private final Handler handler = new Handler(Looper.getMainLooper());
  /**
   * Pending step; scheduleRunnable cancels the previous one before posting, and each runnable
   * clears it after delivering to a callback.
   */
  private Runnable scheduledRunnable;
  /**
   * Counts failed confirmations; PairingModeStrategy maps 0 to the preferred mode, 1 to a fallback
   * and anything higher to "unknown".
   */
  private int pairingAttempt = 0;
  private RegistrationStep registrationStep;

  private FakeDeviceBootstrapperImpl(Parcel in) {
    readFromParcel(in);
  }

  public FakeDeviceBootstrapperImpl(GoogleConnectedDevice device) {
    this.device = Preconditions.checkNotNull(device);
    Preconditions.checkArgument(device.hasPrivetDevice());
    this.registrationStep = RegistrationStep.CONNECTING;
  }

  @Override
  public synchronized void start(Context context, DeviceBootstrapperCallback callback) {
    this.callback = callback;
    scheduleRegistrationStep();
  }

  @Override
  public synchronized void pause() {
    // Step and attempt count are kept, so a later start resumes where pairing left off.
    cancelScheduledRunnable();
    callback = null;
  }

  @Override
  public synchronized void stop() {
    cancelScheduledRunnable();
    callback = null;
    // Only the step is reset; pairingAttempt keeps its value.
    registrationStep = RegistrationStep.CONNECTING;
  }

  @Override
  public void confirmCode(byte[] confirmationCode) {
    registrationStep = RegistrationStep.FINALIZING;
    scheduleRegistrationStep();
  }

  @Override
  public void codeConfirmationFailed() {
    // For example, with pairingAttempt at 0 a failure makes it 1, and the next confirmation
    // request uses the fallback mode.
    pairingAttempt++;
    scheduleRegistrationStep();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeParcelable(device, flags);
    dest.writeInt(pairingAttempt);
    // readFromParcel reads the same fields in the same order: device, attempt count, step name.
    dest.writeString(registrationStep.name());
  }

  private void readFromParcel(Parcel in) {
    device = in.readParcelable(GoogleConnectedDevice.class.getClassLoader());
    pairingAttempt = in.readInt();
    String registrationStepName = in.readString();
    try {
      // valueOf throws on a null or unrecognised name, so the catch falls back to the initial
      // step.
      registrationStep = RegistrationStep.valueOf(registrationStepName);
    } catch (Exception e) {
      registrationStep = RegistrationStep.CONNECTING;
    }
  }

  private void scheduleRegistrationStep() {
    if (registrationStep == RegistrationStep.CONNECTING
        || registrationStep == RegistrationStep.WAITING_CONFIRMATION_CODE) {
      // A waiting step is rescheduled too, so restarting or failing a code asks for confirmation
      // again after CONNECT_TIMEOUT.
      scheduleRunnable(new PairingRunnable(getPairingMode()), CONNECT_TIMEOUT);
    } else if (registrationStep == RegistrationStep.FINALIZING) {
      scheduleRunnable(new SuccessRunnable(device.getPrivetDevice()), AUTH_TIMEOUT);
    }
  }

  private synchronized void scheduleRunnable(Runnable runnable, int delay) {
    cancelScheduledRunnable();
    scheduledRunnable = runnable;
    handler.postDelayed(runnable, delay);
  }

  private synchronized void cancelScheduledRunnable() {
    if (scheduledRunnable != null) {
      handler.removeCallbacks(scheduledRunnable);
      scheduledRunnable = null;
    }
  }

  private String getPairingMode() {
    List<String> pairingModes = device.getPrivetDevice()
        .getPrivetInfo().getAuthentication().getPairingMode();
    // The mode is chosen when the runnable is created, using pairingAttempt at that moment.
    return PairingModeStrategy.getPairingMode(pairingModes, pairingAttempt);
  }

  private enum RegistrationStep {
    CONNECTING,
    WAITING_CONFIRMATION_CODE,
    FINALIZING
  }

  private class PairingRunnable implements Runnable {
    private final String pairingMode;

    private PairingRunnable(String pairingMode) {
      this.pairingMode = pairingMode;
    }

    @Override
    public void run() {
      // With no callback (paused or stopped) the run does nothing and the step stays as it was.
      if (callback != null) {
        callback.onConfirmationRequested(pairingMode, pairingAttempt);
        registrationStep = RegistrationStep.WAITING_CONFIRMATION_CODE;
        scheduledRunnable = null;
      }
    }
  }

  private class SuccessRunnable implements Runnable {
    private final PrivetDevice privetDevice;

    private SuccessRunnable(PrivetDevice privetDevice) {
      this.privetDevice = privetDevice;
    }

    @Override
    public void run() {
      if (callback != null) {
        // The step stays FINALIZING, so a later start would report success again.
        callback.onResult(Response.createSuccess(privetDevice));
        scheduledRunnable = null;
      }
    }
  }
}
