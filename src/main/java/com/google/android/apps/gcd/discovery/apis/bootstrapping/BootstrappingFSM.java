package com.google.android.apps.gcd.discovery.apis.bootstrapping;

import android.util.Log;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

/**
 * Each factory pairs a transition table with a start state and an error state. advance() follows
 * the table, and unmapped states fall into the error state.
 */
class BootstrappingFSM {

  /**
   * The order of these constants does not define the flow; the tables below do. No table maps
   * another step to PAIRING_RESTART, so it is entered only through advance(step). From there it
   * rejoins at PAIRING_WAIT_FOR_CONFIRMATION.
   */
  public static enum RegistrationStep {
    CONNECT,
    DISCOVER_PRIVET_DEVICE,
    GET_REGISTRATION_TICKET,
    PAIRING_START,
    PAIRING_RESTART,
    PAIRING_WAIT_FOR_CONFIRMATION,
    PAIRING_CONFIRM,
    AUTH,
    SETUP_START,
    SETUP_CHECK_STATE,
    UNCONNECT,
    COMPLETE,
    ERROR
  }

  private static final String TAG = BootstrappingFSM.class.getName();
  /**
   * COMPLETE and ERROR map to themselves, so advance() from a terminal state stays put rather than
   * logging an error. Merging this into every table also satisfies the constructor's check on the
   * error state. ImmutableMap rejects duplicate keys on build, so no table may put either key
   * itself.
   */
  private static final Map<RegistrationStep, RegistrationStep> COMMON_STATE_MAP =
      ImmutableMap.<RegistrationStep, RegistrationStep>builder()
      .put(RegistrationStep.COMPLETE, RegistrationStep.COMPLETE)
      .put(RegistrationStep.ERROR, RegistrationStep.ERROR)
      .build();
  // Local registration ordering.
  private static final Map<RegistrationStep, RegistrationStep> LOCAL_REGISTRATION_STATE_MAP =
      ImmutableMap.<RegistrationStep, RegistrationStep>builder()
      // Fetch a new registration ticket.
      .put(RegistrationStep.GET_REGISTRATION_TICKET, RegistrationStep.PAIRING_START)
      // 1a. Initialize pairing.
      .put(RegistrationStep.PAIRING_START, RegistrationStep.PAIRING_WAIT_FOR_CONFIRMATION)
      .put(RegistrationStep.PAIRING_RESTART, RegistrationStep.PAIRING_WAIT_FOR_CONFIRMATION)
      .put(RegistrationStep.PAIRING_WAIT_FOR_CONFIRMATION, RegistrationStep.PAIRING_CONFIRM)
      // 1b. On success, finish pairing.
      .put(RegistrationStep.PAIRING_CONFIRM, RegistrationStep.AUTH)
      // 2. Get an auth token.
      .put(RegistrationStep.AUTH, RegistrationStep.SETUP_START)
      // 3. Register the device.
      .put(RegistrationStep.SETUP_START, RegistrationStep.SETUP_CHECK_STATE)
      .put(RegistrationStep.SETUP_CHECK_STATE, RegistrationStep.COMPLETE)
      // Merge common state map.
      .putAll(COMMON_STATE_MAP)
      .build();

  /**
   * Same as local registration minus the ticket step; it starts at PAIRING_START.
   */
  private static final Map<RegistrationStep, RegistrationStep> LOCAL_WIFI_SWITCH_STATE_MAP =
      ImmutableMap.<RegistrationStep, RegistrationStep>builder()
      // 1a. Initialize pairing.
      .put(RegistrationStep.PAIRING_START, RegistrationStep.PAIRING_WAIT_FOR_CONFIRMATION)
      .put(RegistrationStep.PAIRING_RESTART, RegistrationStep.PAIRING_WAIT_FOR_CONFIRMATION)
      .put(RegistrationStep.PAIRING_WAIT_FOR_CONFIRMATION, RegistrationStep.PAIRING_CONFIRM)
      // 1b. On success, finish pairing.
      .put(RegistrationStep.PAIRING_CONFIRM, RegistrationStep.AUTH)
      // 2. Get an auth token.
      .put(RegistrationStep.AUTH, RegistrationStep.SETUP_START)
      // 3. Register the device.
      .put(RegistrationStep.SETUP_START, RegistrationStep.SETUP_CHECK_STATE)
      .put(RegistrationStep.SETUP_CHECK_STATE, RegistrationStep.COMPLETE)
      // Merge common state map.
      .putAll(COMMON_STATE_MAP)
      .build();
  /**
   * Wi-Fi flow: joins the device network and discovers it before pairing. After SETUP_START it
   * goes to UNCONNECT, skipping SETUP_CHECK_STATE.
   */
  private static final Map<RegistrationStep, RegistrationStep> WIFI_REGISTRATION_STATE_MAP =
      ImmutableMap.<RegistrationStep, RegistrationStep>builder()
      // Fetch a new registration ticket.
      .put(RegistrationStep.GET_REGISTRATION_TICKET, RegistrationStep.CONNECT)
      // Connect to the device's network.
      .put(RegistrationStep.CONNECT, RegistrationStep.DISCOVER_PRIVET_DEVICE)
      // Discover the Privet device.
      .put(RegistrationStep.DISCOVER_PRIVET_DEVICE, RegistrationStep.PAIRING_START)
      // 1a. Initialize pairing.
      .put(RegistrationStep.PAIRING_START, RegistrationStep.PAIRING_WAIT_FOR_CONFIRMATION)
      .put(RegistrationStep.PAIRING_RESTART, RegistrationStep.PAIRING_WAIT_FOR_CONFIRMATION)
      .put(RegistrationStep.PAIRING_WAIT_FOR_CONFIRMATION, RegistrationStep.PAIRING_CONFIRM)
      // 1b. On success, finish pairing.
      .put(RegistrationStep.PAIRING_CONFIRM, RegistrationStep.AUTH)
      // 2. Get an auth token.
      .put(RegistrationStep.AUTH, RegistrationStep.SETUP_START)
      // 3. Register the device.
      .put(RegistrationStep.SETUP_START, RegistrationStep.UNCONNECT)
      // Remove network credentials.
      .put(RegistrationStep.UNCONNECT, RegistrationStep.COMPLETE)
      // Merge common state map.
      .putAll(COMMON_STATE_MAP)
      .build();

  /**
   * Same as Wi-Fi registration minus the ticket step; it starts at CONNECT.
   */
  private static final Map<RegistrationStep, RegistrationStep> WIFI_SWITCH_STATE_MAP =
      ImmutableMap.<RegistrationStep, RegistrationStep>builder()
      // Connect to the device's network.
      .put(RegistrationStep.CONNECT, RegistrationStep.DISCOVER_PRIVET_DEVICE)
      // Discover the Privet device.
      .put(RegistrationStep.DISCOVER_PRIVET_DEVICE, RegistrationStep.PAIRING_START)
      // 1a. Initialize pairing.
      .put(RegistrationStep.PAIRING_START, RegistrationStep.PAIRING_WAIT_FOR_CONFIRMATION)
      .put(RegistrationStep.PAIRING_RESTART, RegistrationStep.PAIRING_WAIT_FOR_CONFIRMATION)
      .put(RegistrationStep.PAIRING_WAIT_FOR_CONFIRMATION, RegistrationStep.PAIRING_CONFIRM)
      // 1b. On success, finish pairing.
      .put(RegistrationStep.PAIRING_CONFIRM, RegistrationStep.AUTH)
      // 2. Get an auth token.
      .put(RegistrationStep.AUTH, RegistrationStep.SETUP_START)
      // 3. Register the device.
      .put(RegistrationStep.SETUP_START, RegistrationStep.UNCONNECT)
      // Remove network credentials.
      .put(RegistrationStep.UNCONNECT, RegistrationStep.COMPLETE)
      // Merge common state map.
      .putAll(COMMON_STATE_MAP)
      .build();

  private final Map<RegistrationStep, RegistrationStep> stateMap;
  private final RegistrationStep errorState;
  private final RegistrationStep initialState;

  private RegistrationStep currentState;

  public static BootstrappingFSM createLocalRegistrationFSM() {
    return new BootstrappingFSM(LOCAL_REGISTRATION_STATE_MAP,
        RegistrationStep.GET_REGISTRATION_TICKET, RegistrationStep.ERROR);
  }

  /**
   * Returns FSM describing local network bootstrapping mechanism (aka pairing).
   */
  public static BootstrappingFSM createLocalWifiSwitchFSM() {
    return new BootstrappingFSM(LOCAL_WIFI_SWITCH_STATE_MAP, RegistrationStep.PAIRING_START,
        RegistrationStep.ERROR);
  }

  /**
   * Returns FSM describing wifi registration steps.
   */
  public static BootstrappingFSM createWifiRegistrationFSM() {
    return new BootstrappingFSM(WIFI_REGISTRATION_STATE_MAP,
        RegistrationStep.GET_REGISTRATION_TICKET, RegistrationStep.ERROR);
  }

  /**
   * Returns FSM describing wifi re-connection bootstrapping mechanism.
   */
  public static BootstrappingFSM createWifiSwitchFSM() {
    return new BootstrappingFSM(WIFI_SWITCH_STATE_MAP, RegistrationStep.CONNECT,
        RegistrationStep.ERROR);
  }

  /**
   * Both the initial state and the error state must be keys of the table, otherwise construction
   * throws.
   */
  private BootstrappingFSM(
      Map<RegistrationStep, RegistrationStep> stateMap,
      RegistrationStep initialState,
      RegistrationStep errorState) {
    this.stateMap = Preconditions.checkNotNull(stateMap);
    this.initialState = Preconditions.checkNotNull(initialState);
    this.currentState = initialState;
    this.errorState = Preconditions.checkNotNull(errorState);

    Preconditions.checkArgument(stateMap.containsKey(initialState));
    Preconditions.checkArgument(stateMap.containsKey(errorState));
  }

  /**
   * Returns to the start state of this table; nothing else is cleared.
   */
  public RegistrationStep reset() {
    currentState = initialState;
    return currentState;
  }

  public RegistrationStep getCurrentState() {
    return currentState;
  }

  /**
   * Advance FSM to the next state.
   */
  public RegistrationStep advance() {
    RegistrationStep result = null;
    // A step that has no entry in this table, for example CONNECT in a local table, leads to the
    // error state.
    RegistrationStep next = stateMap.get(currentState);
    if (next == null) {
      Log.e(TAG, "Could not advance from " + currentState);
      result = error();
    } else {
      result = advance(next);
    }
    return result;
  }

  /**
   * Advances FSM to the given state.
   */
  public RegistrationStep advance(RegistrationStep nextState) {
    // Does not consult the table; any step is accepted. The next advance() then errors if that
    // step is unmapped.
    currentState = nextState;
    return currentState;
  }

  public RegistrationStep error() {
    currentState = errorState;
    return currentState;
  }
}
