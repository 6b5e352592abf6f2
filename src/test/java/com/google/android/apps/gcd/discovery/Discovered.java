package com.google.android.apps.gcd.discovery;

import android.accounts.Account;

import com.google.android.apps.gcd.discovery.apis.bootstrapping.DeviceBootstrapper;
import com.google.android.apps.gcd.discovery.apis.bootstrapping.DeviceBootstrapperImpl;
import com.google.android.apps.gcd.discovery.data.GoogleConnectedDevice;
import com.google.android.apps.gcd.discovery.data.PrivetDevice;
import com.google.android.apps.gcd.discovery.data.PrivetError;
import com.google.android.apps.gcd.discovery.data.PrivetInfo;
import com.google.android.apps.gcd.discovery.data.PrivetSetupStartWifi;
import com.google.android.apps.gcd.discovery.data.responses.Response;
import com.google.android.apps.gcd.discovery.net.converters.JsonResponseConverter;
import com.google.android.apps.gcd.discovery.net.http.HttpRequestFactory;
import com.google.android.apps.gcd.discovery.utils.conversion.PrivetErrorToGcdErrorConverter;

import org.robolectric.RuntimeEnvironment;

import devices.privet.FakePrivetDevice;

import java.util.concurrent.atomic.AtomicReference;

/** Privet device stand-ins as discovery finds them. */
public final class Discovered {
  private Discovered() {}

  /**
   * The device as mDNS would find it (service name, address and HTTP port), with the info it
   * answers to the library's own /privet/info request.
   */
  public static PrivetDevice privetDevice(FakePrivetDevice device) {
    PrivetDevice found = new PrivetDevice(device.name() + "._privet._tcp.local.",
        device.address(), device.httpPort());
    HttpRequestFactory factory = HttpRequestFactory.getInstance();
    Response<PrivetInfo> info = factory.getHttpRequestRunner().execute(
        factory.createPrivetInfoDescription(found),
        new JsonResponseConverter<>(PrivetInfo.class, PrivetError.class,
            new PrivetErrorToGcdErrorConverter()));
    if (!info.isSuccess()) {
      throw new IllegalStateException("No info: " + info.getError());
    }
    found.setPrivetInfo(info.getSuccess());
    return found;
  }

  /** The library's bootstrapper for the device found in reach, to set it up on a network. */
  public static DeviceBootstrapperImpl bootstrapper(FakePrivetDevice device, String ssid,
      String passphrase, Account account) {
    GoogleConnectedDevice connected = new GoogleConnectedDevice();
    connected.setPrivetDevice(privetDevice(device));
    PrivetSetupStartWifi wifi = new PrivetSetupStartWifi();
    wifi.setSsid(ssid);
    wifi.setPassphrase(passphrase);
    return new DeviceBootstrapperImpl(account, connected, wifi);
  }

  /**
   * The device paired with its code through the library's bootstrapper, with the token it gave;
   * set-up sends it its own network again and, with an account, a ticket of the account.
   */
  public static PrivetDevice setUp(FakePrivetDevice device, String code, Account account) {
    DeviceBootstrapperImpl bootstrapper = bootstrapper(device, device.wifi()[0], null, account);
    AtomicReference<PrivetDevice> result = new AtomicReference<>();
    bootstrapper.start(RuntimeEnvironment.getApplication(),
        new DeviceBootstrapper.DeviceBootstrapperCallback() {
          @Override
          public void onConfirmationRequested(String pairingMode, int pairingAttempt) {
            bootstrapper.confirmCode(code.getBytes());
          }

          @Override
          public void onResult(Response<PrivetDevice> response) {
            result.set(response.getSuccess());
          }
        });
    MainLooper.idleUntil("set-up", () -> result.get() != null);
    return result.get();
  }
}
