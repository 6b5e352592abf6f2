/*
 * Runs the set-up of a nearby device as a sequence of steps held in a BootstrappingFSM, where each
 * step schedules one asynchronous Operation on a TaskScheduler. Each step's callback checks the
 * Response, stores what it returned in a field, advances the state machine and schedules the next
 * step, so control loops through scheduleAction, doScheduleAction and an on...Result handler until
 * the COMPLETE or ERROR state is reached. The pairing step waits for the caller, who answers
 * through confirmCode or codeConfirmationFailed. The listener receives either the configured
 * PrivetDevice or a GcdError. All progress except the listener and Context can be written to a
 * Parcel and restored, after which start must be called again to resume.
 */
package com.google.android.apps.gcd.discovery.apis.bootstrapping;

import static com.google.android.apps.gcd.discovery.utils.JsonConverter.newJsonConverterInstance;
import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Strings.isNullOrEmpty;
import static com.google.common.base.Strings.nullToEmpty;
import static java.lang.String.format;

import android.accounts.Account;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.android.apps.gcd.discovery.R;
import com.google.android.apps.gcd.discovery.apis.bootstrapping.operations.PrivetDiscoveryOperation;
import com.google.android.apps.gcd.discovery.apis.bootstrapping.operations.WifiConnectOperation;
import com.google.android.apps.gcd.discovery.data.AccessToken;
import com.google.android.apps.gcd.discovery.data.AccessTokenRequest;
import com.google.android.apps.gcd.discovery.data.GoogleConnectedDevice;
import com.google.android.apps.gcd.discovery.data.PrivetDevice;
import com.google.android.apps.gcd.discovery.data.PrivetPairingConfirm;
import com.google.android.apps.gcd.discovery.data.PrivetPairingConfirmResult;
import com.google.android.apps.gcd.discovery.data.PrivetPairingStart;
import com.google.android.apps.gcd.discovery.data.PrivetPairingStartResult;
import com.google.android.apps.gcd.discovery.data.PrivetSetupStart;
import com.google.android.apps.gcd.discovery.data.PrivetSetupStartGcd;
import com.google.android.apps.gcd.discovery.data.PrivetSetupStartWifi;
import com.google.android.apps.gcd.discovery.data.PrivetSetupState;
import com.google.android.apps.gcd.discovery.data.PrivetSetupStateGcd;
import com.google.android.apps.gcd.discovery.data.PrivetSetupStateWifi;
import com.google.android.apps.gcd.discovery.data.responses.GcdError;
import com.google.android.apps.gcd.discovery.data.responses.Operation;
import com.google.android.apps.gcd.discovery.data.responses.Response;
import com.google.android.apps.gcd.discovery.exceptions.GcdRequestCreationException;
import com.google.android.apps.gcd.discovery.exceptions.GcdSerializationException;
import com.google.android.apps.gcd.discovery.net.apiary.ApiaryRequestFactory;
import com.google.android.apps.gcd.discovery.net.data.RequestDescription;
import com.google.android.apps.gcd.discovery.net.http.HttpRequestFactory;
import com.google.android.apps.gcd.discovery.security.FingerprintCertificateTrustManager;
import com.google.android.apps.gcd.discovery.security.HmacSha256Algorithm;
import com.google.android.apps.gcd.discovery.security.SpakeP224;
import com.google.android.apps.gcd.discovery.utils.ParcelUtils;
import com.google.android.apps.gcd.discovery.utils.WifiConnectionManager;
import com.google.api.services.clouddevices.model.RegistrationTicket;

import javax.net.ssl.X509TrustManager;

public class DeviceBootstrapperImpl implements DeviceBootstrapper {
  /**
   * Rebuilds an instance through the private Parcel constructor, so a restored bootstrapper
   * resumes at the state it had when it was written.
   */
  public static final Parcelable.Creator<DeviceBootstrapperImpl> CREATOR
      = new Parcelable.Creator<DeviceBootstrapperImpl>() {
    public DeviceBootstrapperImpl createFromParcel(Parcel in) {
      return new DeviceBootstrapperImpl(in);
    }

    public DeviceBootstrapperImpl[] newArray(int size) {
      return new DeviceBootstrapperImpl[size];
    }
  };

  public static final String TAG = DeviceBootstrapperImpl.class.getName();
  /**
   * Delay passed to the scheduler between repeated setup status requests in SETUP_CHECK_STATE;
   * SETUP_START itself is sent with no delay.
   */
  private static final int INTERVAL_BETWEEN_REGISTRATION_STATUS_POLLS = 300;

  private final HttpRequestFactory requestFactory;

  private BootstrappingFSM bootstrappingFSM;
  private TaskScheduler taskScheduler;
  private Account account;
  private GoogleConnectedDevice device;
  private PrivetDevice privetDevice;
  private RegistrationTicket ticket;
  private SpakeP224 spakeP224;
  private PrivetSetupStartWifi setupStartWifi;
  private DeviceBootstrapper.DeviceBootstrapperCallback listener;
  private Context context;
  /**
   * Network id that was active before CONNECT switched to the device's network; -1 means none was
   * recorded, and then UNCONNECT and stop leave the previous network alone.
   */
  private int oldWifiId = -1;
  private PrivetPairingStartResult pairingStartResult;
  private byte[] confirmationCode;
  private PrivetPairingConfirmResult confirmResult;
  /**
   * Counts failed code confirmations; getPairingMode passes it on, so each restart can ask for a
   * different pairing mode, and it selects the error text when no mode is left.
   */
  private int pairingAttempt = 0;

  /**
   * The device must expose a privet device or a Wi-Fi privet device, and a Wi-Fi set-up, when
   * given, must name an SSID. privetDevice is taken from the device here and replaced by the
   * result of DISCOVER_PRIVET_DEVICE if that step runs. Whether an account is given picks the
   * state machine variant, as shown in createBootstrappingFSM.
   */
  public DeviceBootstrapperImpl(Account account, GoogleConnectedDevice device,
      PrivetSetupStartWifi setupStartWifi) {
    this.requestFactory = HttpRequestFactory.getInstance();

    checkNotNull(device);
    checkArgument(device.hasPrivetDevice() || device.hasWifiPrivetDevice());
    if (setupStartWifi != null) {
      checkArgument(!isNullOrEmpty(setupStartWifi.getSsid()));
    }
    this.account = account;
    this.device = device;
    this.privetDevice = device.getPrivetDevice();
    this.setupStartWifi = setupStartWifi;

    this.bootstrappingFSM = createBootstrappingFSM(device, account);
    this.taskScheduler = new TaskScheduler();
  }

  /**
   * The scheduler is always created fresh because it is not stored in the Parcel; listener and
   * context stay null until start is called.
   */
  private DeviceBootstrapperImpl(Parcel in) {
    this.requestFactory = HttpRequestFactory.getInstance();
    this.taskScheduler = new TaskScheduler();

    readFromParcel(in);
  }

  @Override
  public void start(Context context, DeviceBootstrapperCallback listener) {
    this.listener = listener;
    this.context = context;

    scheduleAction();
  }

  @Override
  public void pause() {
    listener = null;
    taskScheduler.cancel();
  }

  @Override
  public void stop() {
    pause();
    if (device.hasWifiPrivetDevice()) {
      new WifiConnectionManager(context).forget(
          device.getWifiPrivetDevice().getSsid());
    }
    if (oldWifiId != -1) {
      new WifiConnectionManager(context).connect(oldWifiId);
    }
    bootstrappingFSM.reset();
  }

  @Override
  public void confirmCode(byte[] confirmationCode) {
    if (bootstrappingFSM.getCurrentState() !=
        BootstrappingFSM.RegistrationStep.PAIRING_WAIT_FOR_CONFIRMATION) {
      String state = String.valueOf(bootstrappingFSM.getCurrentState());
      onError(GcdError.fromMessage("Not expecting confirmation code on step: " + state));
    } else {
      this.confirmationCode = checkNotNull(confirmationCode);
      spakeP224 = SpakeP224.newClientInstance(confirmationCode);
      advanceAndScheduleAction();
    }
  }

  @Override
  public void codeConfirmationFailed() {
    if (bootstrappingFSM.getCurrentState() !=
        BootstrappingFSM.RegistrationStep.PAIRING_WAIT_FOR_CONFIRMATION) {
      String state = String.valueOf(bootstrappingFSM.getCurrentState());
      onError(GcdError.fromMessage("Not expecting confirmation code on step: " + state));
    } else {
      pairingAttempt++;
      bootstrappingFSM.advance(BootstrappingFSM.RegistrationStep.PAIRING_RESTART);
      scheduleAction();
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    String ticketString = null;
    if (ticket != null) {
      try {
        ticketString = newJsonConverterInstance().serialize(ticket);
      } catch (GcdSerializationException e) {
        bootstrappingFSM.reset();
      }
    }

    dest.writeParcelable(account, flags);
    dest.writeParcelable(device, flags);
    dest.writeParcelable(privetDevice, flags);
    dest.writeParcelable(spakeP224, flags);
    dest.writeInt(oldWifiId);
    // Only the state's name is stored; readFromParcel rebuilds the machine and jumps to that state
    // by name.
    dest.writeString(bootstrappingFSM.getCurrentState().name());
    dest.writeString(ticketString);
    dest.writeInt(pairingAttempt);
    dest.writeParcelable(pairingStartResult, flags);
    ParcelUtils.writeByteArray(dest, confirmationCode);
    dest.writeParcelable(confirmResult, flags);
    try {
      dest.writeString(newJsonConverterInstance().serialize(setupStartWifi));
    } catch (GcdSerializationException e) {
      dest.writeString(null);
    }
  }

  /**
   * The state machine is recreated from the restored device and account, giving the same variant
   * as before. It is then moved to the saved step, and a name that does not parse resets it.
   */
  private void readFromParcel(Parcel in) {
    account = in.readParcelable(Account.class.getClassLoader());
    device = in.readParcelable(GoogleConnectedDevice.class.getClassLoader());
    privetDevice = in.readParcelable(PrivetDevice.class.getClassLoader());
    spakeP224 = in.readParcelable(SpakeP224.class.getClassLoader());
    oldWifiId = in.readInt();
    bootstrappingFSM = createBootstrappingFSM(device, account);
    String stateName = in.readString();
    try {
      bootstrappingFSM.advance(BootstrappingFSM.RegistrationStep.valueOf(stateName));
    } catch (Exception e) {
      bootstrappingFSM.reset();
    }

    String ticketString = in.readString();
    if (ticketString != null) {
      try {
        ticket = newJsonConverterInstance()
            .deserialize(ticketString, RegistrationTicket.class);
      } catch (GcdSerializationException e) {
        // Do nothing. We will reset FSM.
      }
      // A ticket that was written but cannot be read back resets the state machine, because the
      // later set-up steps send its id and user.
      if (ticket == null) {
        bootstrappingFSM.reset();
      }
    }
    pairingAttempt = in.readInt();
    pairingStartResult = in.readParcelable(PrivetPairingStartResult.class.getClassLoader());
    confirmationCode = ParcelUtils.readByteArray(in);
    confirmResult = in.readParcelable(PrivetPairingConfirmResult.class.getClassLoader());
    try {
      setupStartWifi = newJsonConverterInstance()
          .deserialize(in.readString(), PrivetSetupStartWifi.class);
    } catch (GcdSerializationException e) {
      // Left null: set-up then sends no Wi-Fi part.
    }
  }

  /**
   * Used by every handler whose step succeeded; the one exception is the in-progress setup status,
   * which calls scheduleAction without advancing so the same step is repeated.
   */
  private void advanceAndScheduleAction() {
    bootstrappingFSM.advance();
    scheduleAction();
  }

  /**
   * Cancels any task the scheduler holds before choosing the next one. The terminal states are
   * handled here instead of in doScheduleAction, whose default branch throws for any state it has
   * no task for. A request that cannot be built moves the machine to ERROR.
   */
  private void scheduleAction() {
    taskScheduler.cancel();
    if (bootstrappingFSM.getCurrentState() == BootstrappingFSM.RegistrationStep.COMPLETE) {
      onComplete();
    } else if (bootstrappingFSM.getCurrentState() == BootstrappingFSM.RegistrationStep.ERROR) {
      onError();
    } else {
      try {
        doScheduleAction();
      } catch (GcdRequestCreationException e) {
        onError(GcdError.fromException(e));
      }
    }
  }

  private void doScheduleAction() throws GcdRequestCreationException {
    String state = String.valueOf(bootstrappingFSM.getCurrentState());
    Log.i(TAG, "Scheduling: " + state);
    switch (bootstrappingFSM.getCurrentState()) {
      case CONNECT:
        // Remembers the network in use before switching, so UNCONNECT and stop can return to it.
        oldWifiId = new WifiConnectionManager(context).getCurrentNetworkId();
        taskScheduler.schedule(
            createWifiConnectOperation(),
            new Response.Callback<Integer>() {
              @Override
              public void onResult(Response<Integer> response) {
                onWifiConnected(response);
              }
            });
        break;
      case DISCOVER_PRIVET_DEVICE:
        taskScheduler.schedule(
            createPrivetDiscoveryOperation(),
            new Response.Callback<PrivetDevice>() {
              @Override
              public void onResult(Response<PrivetDevice> response) {
                onPrivetDeviceDiscovered(response);
              }
            });
        break;
      case GET_REGISTRATION_TICKET:
        taskScheduler.schedule(
            createRegistrationTicketOperation(),
            new Response.Callback<RegistrationTicket>() {
              @Override
              public void onResult(Response<RegistrationTicket> response) {
                onRegistrationTicketCreated(response);
              }
            });
        break;
      case PAIRING_START:
      case PAIRING_RESTART:
        // getPairingMode depends on pairingAttempt. For example, with no attempts made an
        // "unknown" result reports "Unknown pairing mode", while after one failed confirmation it
        // reports "Could not confirm device".
        String pairingMode = getPairingMode();
        if (pairingMode.equals("unknown")) {
          onError(GcdError.fromMessage(pairingAttempt == 0 ? "Unknown pairing mode"
              : "Could not confirm device"));
        } else {
          taskScheduler.schedule(
              createPairingStartOperation(pairingMode),
              new Response.Callback<PrivetPairingStartResult>() {
                @Override
                public void onResult(Response<PrivetPairingStartResult> response) {
                  onPairingStartResult(response);
                }
              });
        }
        break;
      case PAIRING_WAIT_FOR_CONFIRMATION:
        // No operation is scheduled here; the machine waits until confirmCode or
        // codeConfirmationFailed moves it on. The callback is posted to the main thread and reads
        // the listener again when it runs, because pause may have cleared it in between.
        if (listener == null) {
          onError("Pending confirmation, no listener defined");
        } else {
          new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
              DeviceBootstrapper.DeviceBootstrapperCallback current = listener;
              if (current != null) {
                current.onConfirmationRequested(getPairingMode(), pairingAttempt);
              }
            }
          });
        }
        break;
      case PAIRING_CONFIRM:
        taskScheduler.schedule(
            createPairingConfirmOperation(pairingStartResult, spakeP224),
            new Response.Callback<PrivetPairingConfirmResult>() {
              @Override
              public void onResult(Response<PrivetPairingConfirmResult> response) {
                onPairingConfirmResult(response);
              }
            });
        break;
      // Requires confirmResult from PAIRING_CONFIRM. The trust manager admits the device's
      // certificate by the fingerprint that onPairingConfirmResult checked.
      case AUTH:
        Operation<AccessToken> operation = createAuthOperation(
            pairingStartResult, spakeP224, new FingerprintCertificateTrustManager(
            confirmResult.getCertFingerprint()));
        taskScheduler.schedule(
            operation,
            new Response.Callback<AccessToken>() {
              @Override
              public void onResult(Response<AccessToken> response) {
                onAuthResult(response);
              }
            });
        break;
      case SETUP_START:
      case SETUP_CHECK_STATE:
        // Both set-up steps share one callback. onRegistrationStateUpdated tells them apart by the
        // current state when it handles an "inProgress" answer.
        boolean isStart = (bootstrappingFSM.getCurrentState() ==
            BootstrappingFSM.RegistrationStep.SETUP_START);
        final X509TrustManager trustManager =
            new FingerprintCertificateTrustManager(confirmResult.getCertFingerprint());
        Operation<PrivetSetupState> setupOperation = isStart ?
            createSetupStartOperation(ticket, setupStartWifi, trustManager) :
            createSetupStateOperation(trustManager);
        // SETUP_START is sent once: an "inProgress" answer to it advances. In SETUP_CHECK_STATE an
        // "inProgress" status calls scheduleAction without advancing, so the status is polled again
        // after this delay until a final status arrives.
        int delay = isStart ? 0 : INTERVAL_BETWEEN_REGISTRATION_STATUS_POLLS;
        taskScheduler.schedule(
            setupOperation,
            new Response.Callback<PrivetSetupState>() {
              @Override
              public void onResult(Response<PrivetSetupState> response) {
                onRegistrationStateUpdated(response);
              }
            },
            delay);
        break;
      case UNCONNECT:
        // With no earlier network recorded, a success carrying -1 is passed in directly, so
        // onWifiRestored still forgets the device's network and advances.
        if (oldWifiId != -1) {
          Operation<Integer> connectOperation = new WifiConnectOperation(context,
              new WifiConnectionManager(context).findSsidById(oldWifiId));
          taskScheduler.schedule(
              connectOperation,
              new Response.Callback<Integer>() {
                @Override
                public void onResult(Response<Integer> response) {
                  onWifiRestored(response);
                }
              });
        } else {
          onWifiRestored(Response.createSuccess(-1));
        }
        break;
      default:
        throw new IllegalStateException("No task for " + bootstrappingFSM.getCurrentState());
    }
  }

  /**
   * The Integer result is not used; success only advances to the next step.
   */
  private void onWifiConnected(Response<Integer> response) {
    if (!response.isSuccess()) {
      onError(response.getError());
    } else {
      advanceAndScheduleAction();
    }
  }

  /**
   * The discovered device replaces privetDevice, and every later Privet request is addressed to
   * it.
   */
  private void onPrivetDeviceDiscovered(Response<PrivetDevice> response) {
    if (!response.isSuccess()) {
      onError(response.getError());
    } else {
      privetDevice = response.getSuccess();
      advanceAndScheduleAction();
    }
  }

  /**
   * Stored for SETUP_START, which sends its id and user email, and for writeToParcel.
   */
  private void onRegistrationTicketCreated(Response<RegistrationTicket> response) {
    if (!response.isSuccess()) {
      onError(response.getError());
    } else {
      ticket = response.getSuccess();
      advanceAndScheduleAction();
    }
  }

  /**
   * When the device has no local privet device (Wi-Fi bootstrapping), a failed status request
   * advances the state machine instead of ending in ERROR. Statuses are checked in order: both
   * null, then "error" in either part, then "inProgress" in either, then anything other than
   * "success". For example, gcd "inProgress" with Wi-Fi "success" polls again, gcd "success" with
   * Wi-Fi null advances, and gcd "done" is a bad status.
   */
  private void onRegistrationStateUpdated(Response<PrivetSetupState> response) {
    boolean isWifiBootstrapping = !device.hasPrivetDevice();

    if (!response.isSuccess()) {
      if (isWifiBootstrapping) {
        advanceAndScheduleAction();
      } else {
        onError(response.getError());
      }
    } else {
      PrivetSetupStateGcd gcdState = response.getSuccess().getGcd();
      PrivetSetupStateWifi wifiState = response.getSuccess().getWifi();
      String gcdStatus = gcdState != null ? gcdState.getStatus() : null;
      String wifiStatus = wifiState != null ? wifiState.getStatus() : null;

      if (gcdStatus == null && wifiStatus == null) {
        onError("Both GCD and WiFi statuses are null");
      } else if ("error".equals(gcdStatus)
          || "error".equals(wifiStatus)) {
        onError(format("Error during bootstrapping. Gcd status = %s, wifi status = %s",
            gcdState, wifiState));
      } else if ("inProgress".equals(gcdStatus)
          || "inProgress".equals(wifiStatus)) {
        if (bootstrappingFSM.getCurrentState() == BootstrappingFSM.RegistrationStep.SETUP_START) {
          bootstrappingFSM.advance();
        }
        scheduleAction();
      } else if ((gcdStatus != null && !"success".equals(gcdStatus))
          || (wifiStatus != null && !"success".equals(wifiStatus))) {
        onError(format("Bad status. Gcd status = %s, wifi status = %s", gcdState, wifiState));
      } else {
        advanceAndScheduleAction();
      }
    }
  }

  /**
   * The session id and device commitment kept here are needed by both PAIRING_CONFIRM and AUTH.
   */
  private void onPairingStartResult(Response<PrivetPairingStartResult> response) {
    if (!response.isSuccess()) {
      onError(response.getError());
    } else {
      pairingStartResult = response.getSuccess();
      advanceAndScheduleAction();
    }
  }

  /**
   * Verifies that the device signed its certificate fingerprint with an HMAC-SHA256 keyed by the
   * SPAKE key derived from the device commitment and the code entered. A mismatch ends in ERROR
   * and the result is not stored, so AUTH never pins an unverified fingerprint.
   */
  private void onPairingConfirmResult(Response<PrivetPairingConfirmResult> response) {
    if (!response.isSuccess()) {
      onError(response.getError());
    } else {
      String spakeKey = spakeP224.computeKeyAsBase64(pairingStartResult.getDeviceCommitment());

      String computedSignature = HmacSha256Algorithm.computeAsBase64(
          response.getSuccess().getCertFingerprint(), spakeKey);

      if (!nullToEmpty(computedSignature).equals(response.getSuccess().getCertSignature())) {
          onError(GcdError.fromMessage(context.getString(R.string.setup_error_certificate_mismatch)));
      } else {
        confirmResult = response.getSuccess();
        advanceAndScheduleAction();
      }
    }
  }

  /**
   * The access token and verified fingerprint are attached to privetDevice, which onComplete later
   * hands to the listener.
   */
  private void onAuthResult(Response<AccessToken> response) {
    if (!response.isSuccess()) {
      onError(response.getError());
    } else {
      privetDevice.setAccessToken(response.getSuccess());
      privetDevice.setCertFingerprint(confirmResult.getCertFingerprint());
      advanceAndScheduleAction();
    }
  }

  /**
   * The device's network is forgotten before the result is checked, so this happens on failure as
   * well as on success.
   */
  private void onWifiRestored(Response<Integer> response) {
    if (device.hasWifiPrivetDevice()) {
      new WifiConnectionManager(context).forget(
          device.getWifiPrivetDevice().getSsid());
    }

    if (!response.isSuccess()) {
      onError(response.getError());
    } else {
      advanceAndScheduleAction();
    }
  }

  private Operation<Integer> createWifiConnectOperation() {
    return new WifiConnectOperation(context, device.getWifiPrivetDevice().getSsid());
  }

  private Operation<PrivetDevice> createPrivetDiscoveryOperation() {
    return new PrivetDiscoveryOperation(context);
  }

  private Operation<RegistrationTicket> createRegistrationTicketOperation() {
    return new Operation<RegistrationTicket>() {
      @Override
      public Response<RegistrationTicket> execute() {
        return ApiaryRequestFactory.getInstance()
            .createRequestRunner(context, account).createRegistrationTicket();
      }
    };
  }

  /**
   * Builds a pairing start request for the chosen mode with the "p224_spake2" crypto setting, sent
   * to the current privetDevice.
   */
  private Operation<PrivetPairingStartResult> createPairingStartOperation(String mode)
      throws GcdRequestCreationException {
    PrivetPairingStart startData = new PrivetPairingStart();
    startData.setMode(mode);
    startData.setCrypto("p224_spake2");
    RequestDescription description = requestFactory.createPrivetPairingStartDescription(
        privetDevice, startData);
    return TaskScheduler.<PrivetPairingStartResult>createHttpOperation(
        requestFactory, description, PrivetPairingStartResult.class);
  }

  /**
   * The client commitment comes from the SpakeP224 instance created in confirmCode; the session id
   * links this request to the preceding pairing start.
   */
  private Operation<PrivetPairingConfirmResult> createPairingConfirmOperation(
      PrivetPairingStartResult pairingStartResult, SpakeP224 spakeP224)
      throws GcdRequestCreationException {
    PrivetPairingConfirm confirmData = new PrivetPairingConfirm();
    confirmData.setSessionId(pairingStartResult.getSessionId());
    confirmData.setClientCommitment(spakeP224.computeCommitmentAsBase64());
    RequestDescription description = requestFactory.createPrivetPairingConfirmDescription(
        privetDevice, confirmData);
    return TaskScheduler.<PrivetPairingConfirmResult>createHttpOperation(
        requestFactory, description, PrivetPairingConfirmResult.class);
  }

  /**
   * The auth code is an HMAC-SHA256 of the pairing session id's bytes, keyed with the SPAKE key
   * computed from the device commitment. It asks for the "owner" scope in "pairing" mode, over a
   * connection checked by the given trust manager.
   */
  private Operation<AccessToken> createAuthOperation(
      PrivetPairingStartResult pairingStartResult, SpakeP224 spakeP224,
      X509TrustManager trustManager) throws GcdRequestCreationException {
    AccessTokenRequest authData = new AccessTokenRequest();
    byte[] spakeKey = spakeP224.computeKey(pairingStartResult.getDeviceCommitment());
    String authCode = HmacSha256Algorithm.computeAsBase64(
        pairingStartResult.getSessionId().getBytes(), spakeKey);
    authData.setAuthCode(authCode);
    authData.setAuthenticationMode("pairing");
    authData.setRequestedScope("owner");
    RequestDescription description = requestFactory.createPrivetAuthDescription(
        privetDevice, authData, trustManager);
    return TaskScheduler.<AccessToken>createHttpOperation(
        requestFactory, description, AccessToken.class);
  }

  /**
   * The GCD part with ticket id and user is added only when a ticket exists, which happens only
   * after GET_REGISTRATION_TICKET has run. The Wi-Fi part is sent as given and may be null.
   */
  private Operation<PrivetSetupState> createSetupStartOperation(
      RegistrationTicket ticket, PrivetSetupStartWifi setupStartWifi, X509TrustManager trustManager)
      throws GcdRequestCreationException {
    PrivetSetupStart setupStart = new PrivetSetupStart();
    if (ticket != null) {
      PrivetSetupStartGcd setupStartGcd = new PrivetSetupStartGcd();
      setupStartGcd.setTicketId(ticket.getId());
      setupStartGcd.setUser(ticket.getUserEmail());
      setupStart.setGcd(setupStartGcd);
    }
    setupStart.setWifi(setupStartWifi);
    RequestDescription description = requestFactory.createPrivetSetupStartDescription(
        privetDevice, setupStart, trustManager);
    return TaskScheduler.<PrivetSetupState>createHttpOperation(
        requestFactory, description, PrivetSetupState.class);
  }

  /**
   * Sends only a status query with no body; used for each poll in SETUP_CHECK_STATE.
   */
  private Operation<PrivetSetupState> createSetupStateOperation(
      X509TrustManager trustManager) {
    RequestDescription description = requestFactory.createPrivetSetupStatusDescription(
        privetDevice, trustManager);
    return TaskScheduler.<PrivetSetupState>createHttpOperation(
        requestFactory, description, PrivetSetupState.class);
  }

  /**
   * Used when scheduleAction finds the machine already in ERROR, so the listener still receives an
   * error result.
   */
  private void onError() {
    onError(GcdError.fromCode(1001));
  }

  private void onError(String errorReason) {
    onError(GcdError.fromMessage(errorReason));
  }

  /**
   * Logs the first of message, reason or exception that is present, then moves the state machine
   * to ERROR. The listener is told only if one is attached, for example not after pause.
   */
  private void onError(GcdError error) {
    if (!isNullOrEmpty(error.getMessage())) {
      Log.e(TAG, error.getMessage());
    } else if (!isNullOrEmpty(error.getReason())) {
      Log.e(TAG, error.getReason());
    } else if (error.getE() != null) {
      Log.e(TAG, "Exception during execution. ", error.getE());
    }

    bootstrappingFSM.error();
    if (listener != null) {
      listener.onResult(Response.<PrivetDevice>createError(error));
    }
  }

  /**
   * After AUTH, privetDevice carries the access token and certificate fingerprint set in
   * onAuthResult.
   */
  private void onComplete() {
    if (listener != null) {
      listener.onResult(Response.createSuccess(privetDevice));
    }
  }

  /**
   * Picks one of four state machine variants: a local privet device with or without an account, or
   * a Wi-Fi privet device with or without an account. The account decides between registration and
   * plain Wi-Fi switching.
   */
  private BootstrappingFSM createBootstrappingFSM(GoogleConnectedDevice device, Account account) {
    return device.hasPrivetDevice() ?
        (account != null ? BootstrappingFSM.createLocalRegistrationFSM()
            : BootstrappingFSM.createLocalWifiSwitchFSM()) :
        (account != null ? BootstrappingFSM.createWifiRegistrationFSM()
            : BootstrappingFSM.createWifiSwitchFSM());
  }

  /**
   * Reads the pairing modes the device advertises and chooses one for the current attempt number;
   * privetDevice must already carry its Privet info.
   */
  private String getPairingMode() {
    return PairingModeStrategy.getPairingMode(
        privetDevice.getPrivetInfo().getAuthentication().getPairingMode(), pairingAttempt);
  }
}
