/*
 * Runs Privet requests built by the shared HttpRequestFactory against a FakePrivetDevice that is
 * started before each test and stopped after it. Each check looks at both what the device received
 * and the Response that comes back. A request is a description from the factory, executed by the
 * factory's runner with a JsonResponseConverter, which parses either the success class or a
 * PrivetError and turns the error into a GcdError. Secure calls first need the device set up
 * through Discovered.setUp and a FingerprintCertificateTrustManager to pin its certificate. Plain
 * calls use a PrivetDevice built from the device's address and HTTP port.
 */
package com.google.android.apps.gcd.discovery.net.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.apps.gcd.discovery.Discovered;
import com.google.android.apps.gcd.discovery.data.PrivetDevice;
import com.google.android.apps.gcd.discovery.data.PrivetError;
import com.google.android.apps.gcd.discovery.data.PrivetInfo;
import com.google.android.apps.gcd.discovery.data.PrivetPairingStart;
import com.google.android.apps.gcd.discovery.data.PrivetPairingStartResult;
import com.google.android.apps.gcd.discovery.data.PrivetState;
import com.google.android.apps.gcd.discovery.data.responses.GcdError;
import com.google.android.apps.gcd.discovery.data.responses.Response;
import com.google.android.apps.gcd.discovery.exceptions.GcdSerializationException;
import com.google.android.apps.gcd.discovery.net.converters.JsonResponseConverter;
import com.google.android.apps.gcd.discovery.security.FingerprintCertificateTrustManager;
import com.google.android.apps.gcd.discovery.utils.conversion.PrivetErrorToGcdErrorConverter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import devices.privet.FakePrivetDevice;

import java.io.IOException;
import java.util.Arrays;

/** Privet requests built by HttpRequestFactory and run against a device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PrivetHttpClientTest {
  private final HttpRequestFactory factory = HttpRequestFactory.getInstance();
  private FakePrivetDevice device;

  @Before
  public void startDevice() throws Exception {
    // The same 1234 is passed to Discovered.setUp in the secure-call test.
    device = new FakePrivetDevice("127.0.0.3", "Fake speaker", "1234",
        Arrays.asList("pinCode"), "Home", null);
  }

  @After
  public void stopDevice() {
    // Stopped after every test, so each test starts with a new device and a fresh request log.
    device.stop();
  }

  private static <T> JsonResponseConverter<T, PrivetError> converter(Class<T> successClass) {
    // Failed responses are parsed as PrivetError and then converted into the GcdError that
    // Response.getError returns.
    return new JsonResponseConverter<>(successClass, PrivetError.class,
        new PrivetErrorToGcdErrorConverter());
  }

  private PrivetDevice foundDevice() {
    // Named as a Privet DNS-SD service and pointed at the plain HTTP port, so the requests built
    // from it are the unpaired ones.
    return new PrivetDevice("Fake speaker._privet._tcp.local.", device.address(),
        device.httpPort());
  }

  @Test
  public void secureCallGoesToHttpsPortWithDeviceTokenAndPinnedCertificate() throws Exception {
    // The paired device carries the device token and the HTTPS port that the secure state call
    // uses.
    PrivetDevice paired = Discovered.setUp(device, "1234", null);

    Response<PrivetState> state = factory.getHttpRequestRunner().execute(
        factory.createPrivetStateDescription(paired,
            new FingerprintCertificateTrustManager(device.certificateFingerprint())),
        converter(PrivetState.class));

    // The error is passed as the assertion message, so a failure shows why the call failed.
    assertTrue(String.valueOf(state.getError()), state.isSuccess());
    assertEquals("1", state.getSuccess().getFingerprint());
    // The device logs each request per path, so the test can check the method and body it got.
    FakePrivetDevice.Request request = device.requestsTo("/privet/v3/state").get(0);
    assertEquals("POST", request.method);
    // The state call is a POST with an empty body.
    assertEquals("", request.body);

    // Another certificate than the pinned one ends the handshake before any request.
    Response<PrivetState> refused = factory.getHttpRequestRunner().execute(
        factory.createPrivetStateDescription(paired, new FingerprintCertificateTrustManager(
            "q83vASNFZ4mrze8BI0VniavN7wEjRWeJq83vASNFZ4k=")),
        converter(PrivetState.class));

    // A certificate that doesn't match the pinned fingerprint fails the TLS handshake, and the
    // failure surfaces as an IOException in the error.
    assertFalse(refused.isSuccess());
    assertTrue(refused.getError().getE() instanceof IOException);
    // Still only one logged request: the refused call never reached the device's handler.
    assertEquals(1, device.requestsTo("/privet/v3/state").size());
  }

  @Test
  public void failuresBecomeGcdErrors() throws Exception {
    PrivetPairingStart start = new PrivetPairingStart();
    // The device answers this start with 400 and invalidParams, and its error body becomes the
    // GcdError's reason and message.
    start.setMode("embeddedCode");
    start.setCrypto("p224_spake2");

    // 400: the device's error body gives reason and message.
    Response<PrivetPairingStartResult> rejected = factory.getHttpRequestRunner().execute(
        factory.createPrivetPairingStartDescription(foundDevice(), start),
        converter(PrivetPairingStartResult.class));
    GcdError error = rejected.getError();
    assertEquals("invalidParams", error.getReason());
    assertEquals("Unsupported pairing or crypto", error.getMessage());
    FakePrivetDevice.Request request = device.requestsTo("/privet/v3/pairing/start").get(0);
    assertEquals("application/json", request.header("Content-Type"));
    // The request JSON puts the value set with setMode under the key pairing.
    assertEquals("embeddedCode", request.json().getString("pairing"));

    // Another error code: only the code is kept.
    device.answer("/privet/v3/pairing/start", 503, FakePrivetDevice.error("busy", "Busy"));
    // For a status other than 400, only the status code is kept, so 503 comes back as the error's
    // code.
    assertEquals(503, factory.getHttpRequestRunner().execute(
        factory.createPrivetPairingStartDescription(foundDevice(), start),
        converter(PrivetPairingStartResult.class)).getError().getCode());

    // 400 without a body, and a body that is no JSON: a serialization error, no crash.
    device.answer("/privet/v3/pairing/start", 400, "");
    // A 400 with an empty body cannot be parsed as a PrivetError, so the error holds a
    // GcdSerializationException instead of throwing.
    assertTrue(factory.getHttpRequestRunner().execute(
        factory.createPrivetPairingStartDescription(foundDevice(), start),
        converter(PrivetPairingStartResult.class)).getError().getE()
        instanceof GcdSerializationException);
    // A 200 whose body is not JSON also fails to parse, so even a success status can end in a
    // serialization error.
    device.answer("/privet/v3/pairing/start", 200, "<html>");
    assertTrue(factory.getHttpRequestRunner().execute(
        factory.createPrivetPairingStartDescription(foundDevice(), start),
        converter(PrivetPairingStartResult.class)).getError().getE()
        instanceof GcdSerializationException);

    // No device listening: the IOException is kept.
    device.stop();
    // With the device stopped, the connection fails and the runner keeps the IOException as the
    // error's cause.
    assertTrue(factory.getHttpRequestRunner().execute(
        factory.createPrivetInfoDescription(foundDevice()), converter(PrivetInfo.class))
        .getError().getE() instanceof IOException);
  }
}
