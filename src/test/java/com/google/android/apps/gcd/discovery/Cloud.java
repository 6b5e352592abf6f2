package com.google.android.apps.gcd.discovery;

import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.google.android.apps.gcd.discovery.data.responses.Response;
import com.google.android.apps.gcd.discovery.net.apiary.ApiaryRequestFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.clouddevices.CloudDevices;
import com.google.api.services.clouddevices.CloudDevicesService;
import com.google.api.services.clouddevices.model.Device;
import com.google.api.services.clouddevices.model.RegistrationTicket;

import org.robolectric.RuntimeEnvironment;

/**
 * The cloud-devices stand-in for a test: the library pointed at it and an account of the device
 * holding the account's token for it, as Android's account manager would.
 */
public final class Cloud {
  public final CloudDevicesService service;
  private final Context context = RuntimeEnvironment.getApplication();

  public Cloud(Account account) throws Exception {
    service = new CloudDevicesService();
    ApiaryRequestFactory.rootUrl = service.rootUrl();
    AccountManager accounts = AccountManager.get(context);
    accounts.addAccountExplicitly(account, null, null);
    accounts.setAuthToken(account, "oauth2:https://www.googleapis.com/auth/clouddevices",
        service.signIn(account.name));
  }

  /**
   * Registers a cloud-only device for the account: the library asks for a ticket, and the device
   * finishes the registration with its draft (JSON of a Device).
   */
  public Device register(Account account, String draftJson) throws Exception {
    Response<RegistrationTicket> ticket = ApiaryRequestFactory.getInstance()
        .createRequestRunner(context, account).createRegistrationTicket();
    assertTrue(String.valueOf(ticket.getError()), ticket.isSuccess());
    return service.finishRegistration(ticket.getSuccess().getId(),
        GsonFactory.getDefaultInstance().fromString(draftJson, Device.class));
  }

  public void stop() {
    service.stop();
    ApiaryRequestFactory.rootUrl = CloudDevices.DEFAULT_ROOT_URL;
  }
}
