/*
 * Exercises the CommandManager instances that newInstance returns for LOCAL_ONLY, CLOUD_ONLY and
 * the default mode. Local tests pair a FakePrivetDevice through Discovered.setUp and check each
 * response against the HTTP requests the device logged. Cloud tests start a Cloud service for the
 * account, register a device from a JSON draft and look it up with listDevices. The default-mode
 * tests stop the device part-way to show where calls go once it is out of reach. Each test gets a
 * new device in @Before and stops it in @After, and every Cloud is stopped in a finally block,
 * which also resets the library's root URL.
 */
package com.google.android.apps.gcd.discovery.apis.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.content.Context;

import com.google.android.apps.gcd.discovery.Cloud;
import com.google.android.apps.gcd.discovery.Discovered;
import com.google.android.apps.gcd.discovery.data.CommandDefinitions;
import com.google.android.apps.gcd.discovery.data.CommandObject;
import com.google.android.apps.gcd.discovery.data.GoogleConnectedDevice;
import com.google.android.apps.gcd.discovery.data.InteractionMode;
import com.google.android.apps.gcd.discovery.data.PrivetCommands;
import com.google.android.apps.gcd.discovery.data.PrivetDevice;
import com.google.android.apps.gcd.discovery.data.PrivetState;
import com.google.android.apps.gcd.discovery.data.SearchOptions;
import com.google.android.apps.gcd.discovery.data.State;
import com.google.android.apps.gcd.discovery.data.WifiPrivetDevice;
import com.google.android.apps.gcd.discovery.data.responses.Response;
import com.google.android.apps.gcd.discovery.net.apiary.ApiaryRequestFactory;
import com.google.android.apps.gcd.discovery.utils.JsonConverter;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.services.clouddevices.model.Command;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import devices.privet.FakePrivetDevice;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Command managers as a caller gets them from CommandManager.newInstance, on a device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CommandManagerTest {
  /**
   * Definitions with the single command base.reboot and no parameters, used to fill a device
   * record so that no request is needed.
   */
  private static final String COMMANDS =
      "{\"commands\":{\"base\":{\"reboot\":{\"parameters\":{}}}}}";
  /**
   * State with fingerprint 3 and the base values SN1 and 1.2, the same values the paired device
   * reports in the first test.
   */
  private static final String STATE = "{\"fingerprint\":\"3\",\"state\":{\"base\":"
      + "{\"serialNumber\":\"SN1\",\"firmwareVersion\":\"1.2\",\"localDiscoveryEnabled\":true}}}";

  private final Context context = RuntimeEnvironment.getApplication();
  /**
   * Account of type com.google; Cloud adds it to the account manager whenever a test starts one.
   */
  private final Account account = new Account("owner@example.com", "com.google");
  private final JsonConverter json = JsonConverter.newJsonConverterInstance();
  private FakePrivetDevice device;

  @Before
  public void startDevice() throws Exception {
    device = new FakePrivetDevice("127.0.0.3", "Fake speaker", "1234",
        Arrays.asList("pinCode"), "Home", null);
  }

  @After
  public void stopDevice() {
    device.stop();
  }

  /**
   * Wraps a device found locally, with no cloud record unless a test adds one later.
   */
  private GoogleConnectedDevice connected(PrivetDevice privetDevice) {
    GoogleConnectedDevice connectedDevice = new GoogleConnectedDevice();
    connectedDevice.setPrivetDevice(privetDevice);
    return connectedDevice;
  }

  /**
   * Fixes the mode to LOCAL_ONLY, so no call goes to the cloud service.
   */
  private CommandManager local(GoogleConnectedDevice connectedDevice) {
    return CommandManager.newInstance(context, account, connectedDevice,
        InteractionMode.LOCAL_ONLY);
  }

  @Test
  public void localManagerReadsDefinitionsAndStateFromTheDevice() throws Exception {
    // Paired with the right code and no account before the manager is made.
    CommandManager manager = local(connected(Discovered.setUp(device, "1234", null)));

    Response<CommandDefinitions> definitions = manager.getCommandDefs();
    Response<State> state = manager.getState();

    assertTrue(String.valueOf(definitions.getError()), definitions.isSuccess());
    CommandDefinitions commandDefinitions = definitions.getSuccess();
    assertTrue(commandDefinitions.get("base").containsKey("reboot"));
    State deviceState = state.getSuccess();
    assertEquals("SN1", deviceState.getBase().getSerialNumber());
    assertEquals("1.2", deviceState.getBase().getFirmwareVersion());
    assertTrue(deviceState.getBase().isLocalDiscoveryEnabled());
    // State is read from the device with POST, not GET.
    FakePrivetDevice.Request request = device.requestsTo("/privet/v3/state").get(0);
    assertEquals("POST", request.method);
  }

  @Test
  public void cachedDefinitionsAndStateAreUsedWithoutAskingTheDevice() throws Exception {
    PrivetDevice privetDevice = Discovered.privetDevice(device);
    // Definitions and state are stored on the device record before the manager exists.
    privetDevice.setPrivetCommands(json.deserialize(COMMANDS, PrivetCommands.class));
    privetDevice.setPrivetState(json.deserialize(STATE, PrivetState.class));
    CommandManager manager = local(connected(privetDevice));

    assertTrue(manager.getCommandDefs().getSuccess().get("base").containsKey("reboot"));
    assertEquals("SN1", manager.getState().getSuccess().getBase().getSerialNumber());
    // The one logged request is the info request made by Discovered.privetDevice, so the manager
    // added none.
    assertEquals(1, device.requests.size());
  }

  @Test
  public void commandIsExecutedFollowedAndCancelledOnTheDevice() throws Exception {
    CommandManager manager = local(connected(Discovered.setUp(device, "1234", null)));

    // The caller's id mine is not sent (checked below); later calls use the id from the device's
    // answer.
    CommandObject started = manager.execute(new CommandObject().setName("base.reboot")
        .setParameters(Collections.<String, Object>singletonMap("delay", 5)).setId("mine"))
        .getSuccess();
    CommandObject done = manager.get(started.getId()).getSuccess();
    CommandObject second = manager.execute(new CommandObject().setName("base.reboot")).getSuccess();
    CommandObject cancelled = manager.cancel(second.getId()).getSuccess();

    // The device answers execute with inProgress and reports done at the first status request.
    assertEquals("inProgress", started.getCommandState());
    assertEquals("done", done.getCommandState());
    assertEquals("cancelled", cancelled.getCommandState());
    FakePrivetDevice.Request execute = device.requestsTo("/privet/v3/commands/execute").get(0);
    // Only the name and the parameters of the caller's command are sent.
    JSONObject sent = execute.json();
    assertEquals("base.reboot", sent.getString("name"));
    assertEquals(5, sent.getJSONObject("parameters").getInt("delay"));
    assertFalse(sent.has("id"));
    // Status and cancel each carry, in their bodies, the id taken from the device's answer.
    assertEquals(started.getId(), device.requestsTo("/privet/v3/commands/status").get(0).json()
        .getString("id"));
    assertEquals(second.getId(), device.requestsTo("/privet/v3/commands/cancel").get(0).json()
        .getString("id"));
  }

  @Test
  public void deviceAnsweringWithAnotherCertificateThanPairedIsSentNothing() throws Exception {
    // Paired before the reset, so the manager holds what pairing gave it from the old device.
    PrivetDevice paired = Discovered.setUp(device, "1234", null);
    CommandManager manager = local(connected(paired));
    // The device is reset and answers at its address with a new certificate.
    device.stop();
    device = new FakePrivetDevice("127.0.0.3", "Fake speaker", "1234",
        Arrays.asList("pinCode"), "Home", null);
    // The record takes the new device's info, as discovery would after the reset.
    paired.setPrivetInfo(Discovered.privetDevice(device).getPrivetInfo());

    assertFalse(manager.getState().isSuccess());
    assertFalse(manager.execute(new CommandObject().setName("base.reboot")).isSuccess());
    // That single request is the info fetch in Discovered.privetDevice; neither getState nor
    // execute reached the device.
    assertEquals(1, device.requests.size());
  }

  @Test
  public void deviceErrorsAndAMissingLocalDeviceGiveErrors() throws Exception {
    CommandManager manager = local(connected(Discovered.setUp(device, "1234", null)));

    // base.fly is a name the device rejects, and the rejection comes back as a failed Response
    // rather than an exception.
    Response<CommandObject> rejected = manager.execute(new CommandObject().setName("base.fly"));
    assertFalse(rejected.isSuccess());

    // An empty GoogleConnectedDevice has no local record, so every call fails with the same
    // message.
    CommandManager noDevice = local(new GoogleConnectedDevice());
    assertEquals("Device not available locally", noDevice.getCommandDefs().getError().getMessage());
    assertEquals("Device not available locally", noDevice.getState().getError().getMessage());
    assertEquals("Device not available locally",
        noDevice.execute(new CommandObject().setName("base.reboot")).getError().getMessage());
    assertEquals("Device not available locally", noDevice.get("7").getError().getMessage());
    assertEquals("Device not available locally", noDevice.list().getError().getMessage());
  }

  /** The device the service lists for the account, registered with the given draft. */
  private GoogleConnectedDevice inTheCloud(Cloud cloud, String draftJson) throws Exception {
    // The draft registers one device for the account, and listDevices then returns it at index 0.
    cloud.register(account, draftJson);
    GoogleConnectedDevice connectedDevice = new GoogleConnectedDevice();
    connectedDevice.setGcdDevice(ApiaryRequestFactory.getInstance()
        .createRequestRunner(context, account).listDevices().getSuccess().getDevices().get(0));
    return connectedDevice;
  }

  /**
   * Collects the ids in the order the service lists them.
   */
  private static List<String> ids(Response<List<Command>> commands) {
    List<String> ids = new ArrayList<>();
    for (Command command : commands.getSuccess()) {
      ids.add(command.getId());
    }
    return ids;
  }

  @Test
  public void cloudManagerCommandsTheDeviceThroughTheService() throws Exception {
    Cloud cloud = new Cloud(account);
    try {
      // The draft carries definitions and state, so getCommandDefs and getState are answered from
      // the service's device record.
      CommandManager manager = CommandManager.newInstance(context, account,
          inTheCloud(cloud, "{\"displayName\":\"Kitchen\",\"commandDefs\":"
              + "{\"base\":{\"reboot\":{\"parameters\":{}}}},"
              + "\"state\":{\"base\":{\"serialNumber\":\"SN9\"}}}"),
          InteractionMode.CLOUD_ONLY);

      assertTrue(manager.getCommandDefs().getSuccess().get("base").containsKey("reboot"));
      assertEquals("SN9", manager.getState().getSuccess().getBase().getSerialNumber());
      CommandObject reboot = manager.execute(new CommandObject().setName("base.reboot")
          .setParameters(Collections.<String, Object>singletonMap("delay", 5))).getSuccess();
      CommandObject identify =
          manager.execute(new CommandObject().setName("base.identify")).getSuccess();
      // A cloud command stays queued until the service is told it has finished.
      assertEquals("queued", reboot.getCommandState());
      // Acts as the device and finishes the command with the result ok=true.
      cloud.service.finishCommand(reboot.getId(),
          Collections.<String, Object>singletonMap("ok", true));
      CommandObject done = manager.get(reboot.getId()).getSuccess();
      CommandObject cancelled = manager.cancel(identify.getId()).getSuccess();

      assertEquals("done", done.getCommandState());
      assertEquals(true, done.getResults().get("ok"));
      // Parameters come back through JSON, so delay is read as a Number rather than cast to
      // Integer.
      assertEquals(5, ((Number) done.getParameters().get("delay")).intValue());
      assertEquals("cancelled", cancelled.getCommandState());
      // An unfiltered list returns both commands, reboot first.
      assertEquals(Arrays.asList(reboot.getId(), identify.getId()), ids(manager.list()));
      assertEquals(Arrays.asList(identify.getId()),
          ids(manager.list(new SearchOptions().setState("cancelled"))));
      // An empty option filters nothing.
      assertEquals(2, manager.list(new SearchOptions().setByUser(SearchOptions.ME).setState(""))
          .getSuccess().size());
    } finally {
      cloud.stop();
    }
  }

  @Test
  public void serviceErrorsBecomeGcdErrorsAndAFinishedAttachmentIsStreamed() throws Exception {
    Cloud cloud = new Cloud(account);
    try {
      CommandManager manager = CommandManager.newInstance(context, account,
          inTheCloud(cloud, "{\"displayName\":\"Kitchen\"}"), InteractionMode.CLOUD_ONLY);
      // A content parameter of type attachment is what lets get return an attachment stream once
      // the command has finished.
      CommandObject photo = manager.execute(new CommandObject().setName("camera.photo")
          .setParameters(Collections.<String, Object>singletonMap("content",
              Collections.singletonMap("type", "attachment")))).getSuccess();
      cloud.service.finishCommand(photo.getId(), Collections.<String, Object>emptyMap());

      // command-0 is an id the service does not know, and the service answers 404.
      Response<CommandObject> unknown = manager.get("command-0");
      // Cancelling a command that has already finished is answered 400.
      Response<CommandObject> finished = manager.cancel(photo.getId());
      CommandObject withAttachment = manager.get(photo.getId()).getSuccess();

      // The error keeps the service's exception, so its HTTP status can still be read.
      assertEquals(404, ((GoogleJsonResponseException) unknown.getError().getE()).getStatusCode());
      assertEquals(400, ((GoogleJsonResponseException) finished.getError().getE()).getStatusCode());
      // The streamed body is JSON holding the command's id; try-with-resources closes the stream.
      try (InputStream attachment = withAttachment.getAttachment()) {
        assertEquals(photo.getId(), new JSONObject(new String(attachment.readAllBytes(),
            StandardCharsets.UTF_8)).getString("id"));
      }
      // Without a cloud record nothing is asked of the service.
      assertEquals("Device not available via Cloud", CommandManager.newInstance(context, account,
          new GoogleConnectedDevice(), InteractionMode.CLOUD_ONLY).list().getError().getMessage());
    } finally {
      cloud.stop();
    }
  }

  @Test
  public void autoModeCommandsADeviceInReachLocallyAndOtherwiseThroughTheCloud() throws Exception {
    Cloud cloud = new Cloud(account);
    try {
      // Replaced by a device given the cloud service, so that set-up with the account leaves a
      // device for listDevices to return.
      device.stop();
      device = new FakePrivetDevice("127.0.0.3", "Fake speaker", "1234", Arrays.asList("pinCode"),
          "Home", cloud.service);
      GoogleConnectedDevice connectedDevice = connected(Discovered.setUp(device, "1234", account));
      connectedDevice.setGcdDevice(ApiaryRequestFactory.getInstance()
          .createRequestRunner(context, account).listDevices().getSuccess().getDevices().get(0));
      // No mode is given, so the manager chooses local or cloud for each call.
      CommandManager manager = CommandManager.newInstance(context, account, connectedDevice);
      CommandObject reboot = new CommandObject().setName("base.reboot");

      String first = manager.execute(reboot).getSuccess().getId();
      String second = manager.execute(reboot).getSuccess().getId();
      assertEquals("done", manager.get(first).getSuccess().getCommandState());
      assertEquals("cancelled", manager.cancel(second).getSuccess().getCommandState());
      // Both executes reached the device, so the manager took the local path while the device
      // answered.
      assertEquals(2, device.requestsTo("/privet/v3/commands/execute").size());

      // Out of reach: the cloud runs the command, and get and cancel go there.
      device.stop();
      String remote = manager.execute(reboot).getSuccess().getId();
      assertEquals("queued", manager.get(remote).getSuccess().getCommandState());
      assertEquals("cancelled", manager.cancel(remote).getSuccess().getCommandState());
      // The service lists only the remote command, because the two local ones never reached it.
      assertEquals(Arrays.asList(remote), ids(manager.list()));
    } finally {
      cloud.stop();
    }
  }

  @Test
  public void autoModeAsksTheDeviceFirstAndFallsBackWhenItIsGone() throws Exception {
    GoogleConnectedDevice connectedDevice = connected(Discovered.setUp(device, "1234", null));
    WifiPrivetDevice wifiDevice = new WifiPrivetDevice();
    // A Wi-Fi record is added next to the local one, and there is still no cloud record.
    wifiDevice.setSsid("Fake speaker.ABcdeXYprv");
    connectedDevice.setWifiPrivetDevice(wifiDevice);
    CommandManager manager = CommandManager.newInstance(context, account, connectedDevice);

    assertTrue(manager.getCommandDefs().getSuccess().get("base").containsKey("reboot"));

    // Unreachable, not in the cloud: a Wi-Fi device has no definitions yet, and no state.
    device.stop();
    // Once the device stops, the definitions come back as an empty success rather than an error.
    assertTrue(manager.getCommandDefs().getSuccess().isEmpty());
    assertEquals("Device has no known instances", manager.getState().getError().getMessage());
  }
}
