package com.google.android.apps.gcd.discovery;

import com.google.android.apps.gcd.discovery.data.PrivetDevice;
import com.google.android.apps.gcd.discovery.data.PrivetError;
import com.google.android.apps.gcd.discovery.data.PrivetInfo;
import com.google.android.apps.gcd.discovery.data.responses.Response;
import com.google.android.apps.gcd.discovery.net.converters.JsonResponseConverter;
import com.google.android.apps.gcd.discovery.net.http.HttpRequestFactory;
import com.google.android.apps.gcd.discovery.utils.conversion.PrivetErrorToGcdErrorConverter;

import devices.privet.FakePrivetDevice;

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
}
