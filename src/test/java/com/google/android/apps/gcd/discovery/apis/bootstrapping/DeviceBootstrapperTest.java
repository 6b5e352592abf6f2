/*
 * Runs DeviceBootstrapperImpl through its callback flow against a FakePrivetDevice at 127.0.0.3.
 * Each test starts the bootstrapper and lets the main looper run until the Recorder holds the
 * expected confirmation requests or a result. It then answers with confirmCode or
 * codeConfirmationFailed and checks both the reported Response and the requests the device logged.
 * The device sits in a field so that the @After method stops it however a test ends.
 */
package com.google.android.apps.gcd.discovery.apis.bootstrapping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.Parcel;

import com.google.android.apps.gcd.discovery.Discovered;
import com.google.android.apps.gcd.discovery.MainLooper;
import com.google.android.apps.gcd.discovery.R;
import com.google.android.apps.gcd.discovery.data.PrivetDevice;
import com.google.android.apps.gcd.discovery.data.responses.Response;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import devices.privet.FakePrivetDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Local pairing, auth and Wi-Fi set-up of a device that is already on the network (no account),
 * against a Privet device stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceBootstrapperTest {
  private final Context context = RuntimeEnvironment.getApplication();
  private FakePrivetDevice device;

  /** Records what the bootstrapper reports. */
  private static class Recorder implements DeviceBootstrapper.DeviceBootstrapperCallback {
    /**
     * Each request is stored as mode/attempt, e.g. "pinCode/0" for the first request in pinCode
     * mode, so a test can compare the whole sequence with one list.
     */
    final List<String> confirmations = new ArrayList<>();
    /**
     * Stays null until onResult runs; the wait helpers poll for it turning non-null.
     */
    Response<PrivetDevice> result;

    @Override
    public void onConfirmationRequested(String pairingMode, int pairingAttempt) {
      confirmations.add(pairingMode + "/" + pairingAttempt);
    }

    @Override
    public void onResult(Response<PrivetDevice> result) {
      this.result = result;
    }
  }

  /**
   * Runs after every test, failed ones included, once a test has got as far as creating a device.
   */
  @After
  public void stopDevice() {
    if (device != null) {
      device.stop();
    }
  }

  /**
   * Home with passphrase secret and no account; tests look for these two values again in the
   * setup/start body the device receives.
   */
  private DeviceBootstrapperImpl bootstrapperFor(FakePrivetDevice device) {
    return Discovered.bootstrapper(device, "Home", "secret", null);
  }

  /**
   * Waits for exactly count recorded requests, or for a result. The second condition ends the wait
   * as soon as the flow fails before asking, so the test's own assertions report the failure
   * instead of a 60 s timeout.
   */
  private static void awaitConfirmationRequests(Recorder recorder, int count) {
    MainLooper.idleUntil("confirmation request",
        () -> recorder.confirmations.size() == count || recorder.result != null);
  }

  private static Response<PrivetDevice> awaitResult(Recorder recorder) {
    MainLooper.idleUntil("result", () -> recorder.result != null);
    return recorder.result;
  }

  private static FakePrivetDevice newDevice(String... pairingModes) throws Exception {
    return new FakePrivetDevice("127.0.0.3", "Fake speaker", "1234", Arrays.asList(pairingModes),
        "Office", null);
  }

  @Test
  public void pairingAuthAndSetupGiveTheDeviceWithItsToken() throws Exception {
    // A single pinCode mode means exactly one confirmation request, with attempt 0.
    device = newDevice("pinCode");
    DeviceBootstrapperImpl bootstrapper = bootstrapperFor(device);
    Recorder recorder = new Recorder();

    bootstrapper.start(context, recorder);
    awaitConfirmationRequests(recorder, 1);
    assertEquals(Arrays.asList("pinCode/0"), recorder.confirmations);
    // 1234 matches the code the device was built with in newDevice.
    bootstrapper.confirmCode("1234".getBytes());
    Response<PrivetDevice> result = awaitResult(recorder);

    assertTrue(String.valueOf(result.getError()), result.isSuccess());
    // The first pairing/start body names the mode that was asked for and the p224_spake2 key
    // exchange.
    JSONObject start = device.requestsTo("/privet/v3/pairing/start").get(0).json();
    assertEquals("pinCode", start.getString("pairing"));
    assertEquals("p224_spake2", start.getString("crypto"));
    FakePrivetDevice.Request setup = device.requestsTo("/privet/v3/setup/start").get(0);
    assertEquals("Home", setup.json().getJSONObject("wifi").getString("ssid"));
    assertEquals("secret", setup.json().getJSONObject("wifi").getString("passphrase"));
    // Set-up is started once and then followed on setup/status until it succeeds.
    assertEquals(1, device.requestsTo("/privet/v3/setup/start").size());
    // Exactly one status request means this device already reports success on its first
    // setup/status answer.
    assertEquals(1, device.requestsTo("/privet/v3/setup/status").size());
    // The device's network has moved from Office to the ssid that bootstrapperFor passed.
    assertEquals("Home", device.wifi()[0]);
  }

  @Test
  public void wrongCodeFailsTheCertificateSignatureCheck() throws Exception {
    device = newDevice("pinCode");
    DeviceBootstrapperImpl bootstrapper = bootstrapperFor(device);
    Recorder recorder = new Recorder();

    bootstrapper.start(context, recorder);
    awaitConfirmationRequests(recorder, 1);
    // 9999 is not the device's 1234, and the test expects the flow to stop at the certificate
    // signature check.
    bootstrapper.confirmCode("9999".getBytes());
    Response<PrivetDevice> result = awaitResult(recorder);

    assertFalse(result.isSuccess());
    assertEquals(context.getString(R.string.setup_error_certificate_mismatch),
        result.getError().getMessage());
    // Failing at that check means no auth request ever reaches the device.
    assertTrue(device.requestsTo("/privet/v3/auth").isEmpty());
  }

  @Test
  public void failedConfirmationFallsBackToPinCodeThenGivesUp() throws Exception {
    // Modes in this order: the audible DTMF mode is tried first, and pinCode is the fallback.
    device = newDevice("audibleDtmfBroadcaster", "pinCode");
    DeviceBootstrapperImpl bootstrapper = bootstrapperFor(device);
    Recorder recorder = new Recorder();

    bootstrapper.start(context, recorder);
    awaitConfirmationRequests(recorder, 1);
    // Rejecting the first confirmation makes the bootstrapper pair again in the next mode, as
    // attempt 1.
    bootstrapper.codeConfirmationFailed();
    awaitConfirmationRequests(recorder, 2);
    // With no modes left, a second rejection ends the flow with an error instead of a third
    // request.
    bootstrapper.codeConfirmationFailed();
    Response<PrivetDevice> result = awaitResult(recorder);

    assertEquals(Arrays.asList("audibleDtmfBroadcaster/0", "pinCode/1"), recorder.confirmations);
    // The second pairing/start request, at index 1, carries the fallback mode.
    assertEquals("pinCode",
        device.requestsTo("/privet/v3/pairing/start").get(1).json().getString("pairing"));
    assertEquals("Could not confirm device", result.getError().getMessage());
  }

  /** Pairs with the right code; the device answers setup/start with the given body. */
  private Response<PrivetDevice> resultOfSetupAnswered(String setupState) throws Exception {
    // Overrides the device's answer to setup/start, so this body alone decides which error the
    // bootstrapper reports.
    device.answer("/privet/v3/setup/start", 200, setupState);
    DeviceBootstrapperImpl bootstrapper = bootstrapperFor(device);
    Recorder recorder = new Recorder();
    bootstrapper.start(context, recorder);
    awaitConfirmationRequests(recorder, 1);
    bootstrapper.confirmCode("1234".getBytes());
    return awaitResult(recorder);
  }

  @Test
  public void setupStatesOtherThanSuccessEndWithAnError() throws Exception {
    device = newDevice("pinCode");

    // Three bodies reach three branches: a Wi-Fi error, a GCD status other than success, and no
    // status at all.
    assertTrue(resultOfSetupAnswered(
        "{\"wifi\":{\"status\":\"error\",\"error\":{\"code\":\"invalidPassphrase\"}}}")
        .getError().getMessage().startsWith("Error during bootstrapping."));
    assertTrue(resultOfSetupAnswered("{\"gcd\":{\"status\":\"offline\"}}")
        .getError().getMessage().startsWith("Bad status."));
    // An empty object gives this exact message, so the whole message is compared rather than a
    // prefix.
    assertEquals("Both GCD and WiFi statuses are null",
        resultOfSetupAnswered("{}").getError().getMessage());
  }

  @Test
  public void pauseBeforeThePostedConfirmationRequestRunsDropsItUntilRestart() throws Exception {
    device = newDevice("pinCode");
    DeviceBootstrapperImpl bootstrapper = bootstrapperFor(device);
    Recorder recorder = new Recorder();
    bootstrapper.start(context, recorder);
    awaitConfirmationRequests(recorder, 1);

    // Restarted while waiting for the code, and paused before the posted request runs.
    bootstrapper.start(context, recorder);
    bootstrapper.pause();
    // Running everything posted so far shows the request was dropped, because the count is still
    // 1.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, recorder.confirmations.size());
    // A fresh start after the pause pairs again from attempt 0, so the second entry equals the
    // first.
    bootstrapper.start(context, recorder);
    awaitConfirmationRequests(recorder, 2);
    assertEquals(Arrays.asList("pinCode/0", "pinCode/0"), recorder.confirmations);
  }

  @Test
  public void restoredBootstrapperFinishesWithItsWifiSettings() throws Exception {
    device = newDevice("pinCode");
    DeviceBootstrapperImpl bootstrapper = bootstrapperFor(device);
    Recorder before = new Recorder();
    bootstrapper.start(context, before);
    awaitConfirmationRequests(before, 1);

    // Saved while waiting for the code, as an activity would on rotation.
    Parcel parcel = Parcel.obtain();
    // Written while the bootstrapper waits for the code; the original is then paused so that only
    // the restored copy carries on.
    bootstrapper.writeToParcel(parcel, 0);
    bootstrapper.pause();
    // Rewinds before reading, because createFromParcel reads from the current position, which is
    // the end of the written data.
    parcel.setDataPosition(0);
    DeviceBootstrapperImpl restored = DeviceBootstrapperImpl.CREATOR.createFromParcel(parcel);
    parcel.recycle();
    Recorder after = new Recorder();
    // A new Recorder shows that the restored copy asks for the code again, once, from attempt 0.
    restored.start(context, after);
    awaitConfirmationRequests(after, 1);
    restored.confirmCode("1234".getBytes());
    Response<PrivetDevice> result = awaitResult(after);

    assertEquals(Arrays.asList("pinCode/0"), after.confirmations);
    assertTrue(String.valueOf(result.getError()), result.isSuccess());
    // The ssid can only have come through the parcel, since the restored copy was built from
    // nothing else.
    assertEquals("Home", device.requestsTo("/privet/v3/setup/start").get(0).json()
        .getJSONObject("wifi").getString("ssid"));
  }
}
