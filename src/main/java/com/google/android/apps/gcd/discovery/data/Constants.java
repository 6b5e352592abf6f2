/*
 * Groups the string vocabularies for commands, authentication, pairing, connection, Wi-Fi and
 * registration into nested constant classes. Each class has a @StringDef annotation so lint can
 * check that a String parameter holds one of the listed values. Only CommandState has logic:
 * isTerminalState sorts states into finished and unfinished. The privet SSID pattern expects 1 to
 * 20 characters, a dot, five non-space characters, two more characters and the suffix prv. For
 * example, Kitchen.ab123xyprv matches with groups Kitchen, ab, 123 and xy.
 */
package com.google.android.apps.gcd.discovery.data;

import android.support.annotation.StringDef;
import android.util.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.regex.Pattern;

public class Constants {
  /**
   * Log tag used by isTerminalState when it meets an unlisted state.
   */
  private static final String TAG = Constants.class.getName();

  /** Possible states of a command. */
  public static class CommandState {
    public static final String ERROR = "error";
    public static final String PAUSED = "paused";
    public static final String EXPIRED = "expired";
    public static final String DONE = "done";
    public static final String IN_PROGRESS = "inProgress";
    public static final String QUEUED = "queued";
    public static final String ABORTED = "aborted";
    public static final String CANCELLED = "cancelled";
    public static final String UNKNOWN = "unknown"; // Unspecified state.

    /**
     * SOURCE retention keeps this annotation only for compile-time lint checks; at runtime any
     * String can still arrive here.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({ERROR, PAUSED, EXPIRED, DONE, IN_PROGRESS, QUEUED, ABORTED, CANCELLED, UNKNOWN})
    public @interface CommandStateVals {}

    /**
     * Returns false for the four listed non-terminal states and true for every other listed state.
     * For example, "done" gives true and "queued" gives false. A switch on a String calls its
     * hashCode, so a null state throws NullPointerException.
     */
    public static boolean isTerminalState(@CommandStateVals String commandState) {
      switch (commandState) {
        case ERROR:
        case PAUSED:
        case IN_PROGRESS:
        case QUEUED:
          // Error and paused count as not finished here, so a command in either state is reported
          // as still open.
          return false;
        case EXPIRED:
        case DONE:
        case ABORTED:
        case CANCELLED:
        case UNKNOWN:
          return true;
        // Any string outside the listed values, including a case variant such as Done, lands here:
        // it is logged and reported as terminal.
        default:
          Log.w(TAG, "Unknown command state:" + commandState);
          return true;
      }
    }

  }

  /** Authentication modes supported by a privet device. */
  public static class AuthenticationMode {
    public static final String ANONYMUOS = "anonymous";
    public static final String PAIRING = "pairing";
    public static final String CLOUD = "cloud";

    // A mode not recognized by this version of the library.
    public static final String UNKNOWN = "unknown";

    @Retention(RetentionPolicy.SOURCE)
    @StringDef({ANONYMUOS, PAIRING, CLOUD, UNKNOWN})
    public @interface AuthenticationModeVals {}
  }

  /** Scopes for which access tokens might be issued by privet via pairing. */
  public static class AuthScope {
    /**
     * AUTO carries the string pairing, the same value as AuthenticationMode.PAIRING, not the word
     * auto.
     */
    public static final String AUTO = "pairing";
    public static final String OWNER = "owner";
    public static final String USER = "user";
    public static final String VIEWER = "viewer";
    public static final String UNKNOWN = "unknown"; // An unrecognized value.

    @Retention(RetentionPolicy.SOURCE)
    @StringDef({AUTO, OWNER, USER, VIEWER, UNKNOWN})
    public @interface AuthScopeVals {}
  }

  /** Pairing modes supported by a privet device. */
  public static class PairingMode {
    public static final String PIN_CODE = "pinCode";
    public static final String EMBEDDED_CODE = "embeddedCode";
    public static final String ULTRASOUND_DSSS_BROADCASTER = "ultrasoundDsssBroadcaster";
    public static final String AUDIBLE_DTMF_BROADCASTER = "audibleDtmfBroadcaster";
    public static final String UNKNOWN = "unknown"; // An unrecognized value.

    @Retention(RetentionPolicy.SOURCE)
    @StringDef({PIN_CODE, EMBEDDED_CODE, ULTRASOUND_DSSS_BROADCASTER, AUDIBLE_DTMF_BROADCASTER,
               UNKNOWN})
    public @interface PairingModeVals {}
  }

  /** All possible connection states between local device and GCD server cloud. */
  public static class CloudConnectionState {
    /**
     * CloudConnectionState, GcdStatus and WifiStatus share these strings, and GcdStatus and
     * WifiStatus also have error. Because all are plain Strings, CloudConnectionState.ONLINE
     * equals GcdStatus.ONLINE, and equals cannot tell which group a value came from.
     */
    public static final String ONLINE = "online";
    public static final String OFFLINE = "offline";
    public static final String CONNECTING = "connecting";
    public static final String DISABLED = "disabled";
    public static final String UNCONFIGURED = "unconfigured";
    public static final String UNKNOWN = "unknown";

    @Retention(RetentionPolicy.SOURCE)
    @StringDef({ONLINE, OFFLINE, CONNECTING, DISABLED, UNCONFIGURED, UNKNOWN})
    public @interface CloudConnectionStateVals {}
  }

  /** Values for the GCD status. */
  public static class GcdStatus {
    public static final String ONLINE = "online";
    public static final String OFFLINE = "offline";
    public static final String CONNECTING = "connecting";
    public static final String DISABLED = "disabled";
    public static final String UNCONFIGURED = "unconfigured";
    public static final String ERROR = "error";
    public static final String UNKNOWN = "unknown";

    @Retention(RetentionPolicy.SOURCE)
    @StringDef({ONLINE, OFFLINE, CONNECTING, DISABLED, UNCONFIGURED, ERROR, UNKNOWN})
    public @interface GcdStatusVals {}

  }
  /** Values for the wifi status. */
  public static class WifiStatus {
    public static final String DISABLED = "disabled";
    public static final String UNCONFIGURED = "unconfigured";
    public static final String CONNECTING = "connecting";
    public static final String OFFLINE = "offline";
    public static final String ONLINE = "online";
    public static final String ERROR = "error";
    public static final String UNKNOWN = "unknown";

    @Retention(RetentionPolicy.SOURCE)
    @StringDef({DISABLED, UNCONFIGURED, CONNECTING, OFFLINE, ONLINE, ERROR, UNKNOWN})
    public @interface WifiStatusVals {}
  }

  /** Values for the wifi capability. */
  public static class WifiCapability {
    public static final String WIFI_24 = "wifi2.4";
    public static final String WIFI_50 = "wifi5.0";
    public static final String UNKNOWN = "unknown";

    @Retention(RetentionPolicy.SOURCE)
    @StringDef({WIFI_24, WIFI_50, UNKNOWN})
    public @interface WifiCapabilityVals {}
  }

  /** Values for privet registration status. */
  public static class RegistrationStatus {
    /**
     * IN_PROGRESS is the same string, inProgress, as CommandState.IN_PROGRESS.
     */
    public static final String IN_PROGRESS = "inProgress";
    public static final String SUCCESS = "success";
    public static final String ERROR = "error";
    public static final String UNKNOWN = "unknown";

    @Retention(RetentionPolicy.SOURCE)
    @StringDef({IN_PROGRESS, SUCCESS, ERROR, UNKNOWN})
    public @interface RegistrationStatusVals {}
  }

  /** Privet GCD version. */
  public static final int PRIVET_GCD_VERSION = 3;

  /** Privet wifi SSID pattern */
  public static final Pattern PRIVET_WIFI_SSID_PATTERN =
      Pattern.compile("(.{1,20})\\.(\\S{2})(\\S{3})(.{2})prv");

  /** Privet mDNS service type */
  public static final String PRIVET_SERVICE_TYPE = "_privet._tcp.local.";
}
