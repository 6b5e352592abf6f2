/*
 * Converts a Privet device to and from a table row. Service name, host address and port get their
 * own columns, while info, commands and state are stored as JSON and parsed back on read.
 * toContentValues also derives two more columns from the info: the cloud id, and a flag telling
 * whether the register API is listed. Rows are keyed by service name alone, and fromCursor returns
 * null when the needed columns or address values are absent.
 */
package com.google.android.apps.gcd.discovery.db.converters;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.android.apps.gcd.discovery.data.PrivetCommands;
import com.google.android.apps.gcd.discovery.data.PrivetDevice;
import com.google.android.apps.gcd.discovery.data.PrivetInfo;
import com.google.android.apps.gcd.discovery.data.PrivetState;
import com.google.android.apps.gcd.discovery.db.base.ContentProviderConstants;
import com.google.android.apps.gcd.discovery.db.base.DbColumn;
import com.google.android.apps.gcd.discovery.exceptions.GcdSerializationException;
import com.google.android.apps.gcd.discovery.net.data.Constants;
import com.google.android.apps.gcd.discovery.utils.JsonConverter;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

/**
 * Table converter for {@link PrivetDevice} class.
 */
public class PrivetDeviceConverter extends Converter<PrivetDevice> {

  public static final String TAG = PrivetDeviceConverter.class.getName();

  private final JsonConverter converter = JsonConverter.newJsonConverterInstance();

  @Override
  public PrivetDevice fromCursor(Cursor c) throws GcdSerializationException {
    Preconditions.checkNotNull(c);
    Preconditions.checkArgument(!c.isAfterLast());
    // Only these four columns are checked. Commands and state are read with getColumnIndexOrThrow,
    // so if either column is missing, the IllegalArgumentException it throws is wrapped into
    // GcdSerializationException by the catch below.
    if (!checkColumnsExist(c, DbColumn.PRIVET_SERVICE_NAME, DbColumn.PRIVET_HOST_ADDRESS,
        DbColumn.PRIVET_PORT, DbColumn.PRIVET_INFO)) {
      return null;
    }
    try {
      String serviceName = c.getString(c.getColumnIndexOrThrow(
          DbColumn.PRIVET_SERVICE_NAME.getName()));
      String hostAddress = c.getString(c.getColumnIndexOrThrow(
          DbColumn.PRIVET_HOST_ADDRESS.getName()));
      int port = c.getInt(c.getColumnIndexOrThrow(DbColumn.PRIVET_PORT.getName()));
      // A null or empty service name or host address, such as in a row with no matching Privet
      // data, is treated as no device and gives null.
      if (Strings.isNullOrEmpty(serviceName) || Strings.isNullOrEmpty(hostAddress)) {
        return null;
      }
      PrivetDevice privetDevice = new PrivetDevice(serviceName, hostAddress, port);
      // Get info json
      String infoJson = c.getString(c.getColumnIndexOrThrow(DbColumn.PRIVET_INFO.getName()));
      privetDevice.setPrivetInfo(converter.deserialize(infoJson, PrivetInfo.class));
      // Get commands json
      String commandsJson = c.getString(
          c.getColumnIndexOrThrow(DbColumn.PRIVET_COMMANDS.getName()));
      privetDevice.setPrivetCommands(converter.deserialize(commandsJson, PrivetCommands.class));
      // Get state json
      String stateJson = c.getString(c.getColumnIndexOrThrow(DbColumn.PRIVET_STATE.getName()));
      privetDevice.setPrivetState(converter.deserialize(stateJson, PrivetState.class));
      return privetDevice;
    } catch (IllegalArgumentException e) {
      throw new GcdSerializationException(e);
    }
  }

  @Override
  public ContentValues toContentValues(PrivetDevice entity) throws GcdSerializationException {
    Preconditions.checkNotNull(entity);
    // Add entity content values
    ContentValues values = createContentValues(getPrimaryKey(entity));
    values.put(DbColumn.PRIVET_SERVICE_NAME.getName(), entity.getServiceName());
    values.put(DbColumn.PRIVET_HOST_ADDRESS.getName(), entity.getHostAddress());
    values.put(DbColumn.PRIVET_PORT.getName(), entity.getPort());
    values.put(DbColumn.PRIVET_INFO.getName(), converter.serialize(entity.getPrivetInfo()));
    values.put(DbColumn.PRIVET_COMMANDS.getName(), converter.serialize(entity.getPrivetCommands()));
    values.put(DbColumn.PRIVET_STATE.getName(), converter.serialize(entity.getPrivetState()));
    String cloudId = null;
    // The cloud id column is left null unless the info exists and carries a gcd section.
    if (entity.getPrivetInfo() != null && entity.getPrivetInfo().getGcd() != null) {
      cloudId = entity.getPrivetInfo().getGcd().getId();
    }
    values.put(DbColumn.CLOUD_ID.getName(), cloudId);
    values.put(DbColumn.PRIVET_API_AVAILABLE_REGISTER.getName(),
        isRegisterApiAvailable(entity).getValue());
    return values;
  }

  /**
   * Chooses which API name to look for by major version: version 3 or higher looks for the setup
   * start API, and lower versions look for the v1 register API. For example, majorVersion 2 checks
   * only V1_REGISTER. A missing info, API list or major version all give FALSE.
   */
  private ContentProviderConstants.DbBoolean isRegisterApiAvailable(PrivetDevice device) {
    // If the information is not available, the API is probably not available either
    if (device.getPrivetInfo() == null || device.getPrivetInfo().getApi() == null) {
      return ContentProviderConstants.DbBoolean.FALSE;
    }

    // Check for the register API in the appropriate place, depending on the API version
    Integer majorVersion = device.getPrivetInfo().getMajorVersion();
    if (majorVersion == null) {
      return ContentProviderConstants.DbBoolean.FALSE;
    }
    String registerApiName = (majorVersion >= 3) ?
        Constants.PrivetApi.SETUP_START.getFullName() :
        Constants.PrivetApi.V1_REGISTER.getFullName();
    if (device.getPrivetInfo().getApi().contains(registerApiName)) {
      return ContentProviderConstants.DbBoolean.TRUE;
    }
    return ContentProviderConstants.DbBoolean.FALSE;
  }

  @Override
  public String getPrimaryKey(PrivetDevice entity) {
    Preconditions.checkNotNull(entity);
    Preconditions.checkArgument(!Strings.isNullOrEmpty(entity.getServiceName()));
    // The service name must be non-empty and is length-prefixed twice: "svc" becomes "3svc" and
    // then "43svc".
    return createPrimaryKey(createPrimaryKey(entity.getServiceName()));
  }
}
