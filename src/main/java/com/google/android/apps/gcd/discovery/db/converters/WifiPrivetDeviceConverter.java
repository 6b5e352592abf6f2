/*
 * Stores a Wi-Fi Privet device as a JSON blob in the WIFI_DEVICE column, with its name and type
 * copied into DISPLAY_NAME and WIFI_DEVICE_TYPE, and reads it back by parsing that blob. Rows are
 * keyed by SSID.
 */
package com.google.android.apps.gcd.discovery.db.converters;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.android.apps.gcd.discovery.data.WifiPrivetDevice;
import com.google.android.apps.gcd.discovery.db.base.DbColumn;
import com.google.android.apps.gcd.discovery.exceptions.GcdSerializationException;
import com.google.android.apps.gcd.discovery.utils.JsonConverter;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

/**
 * Table converter for {@link WifiPrivetDevice} class.
 */
public class WifiPrivetDeviceConverter extends Converter<WifiPrivetDevice> {
  private final JsonConverter jsonConverter = JsonConverter.newJsonConverterInstance();

  @Override
  public WifiPrivetDevice fromCursor(Cursor c) throws GcdSerializationException {
    Preconditions.checkNotNull(c);
    Preconditions.checkArgument(!c.isAfterLast());
    // A missing WIFI_DEVICE column gives null, and any IllegalArgumentException raised inside the
    // try is wrapped in GcdSerializationException.
    if (!checkColumnsExist(c, DbColumn.WIFI_DEVICE)) {
      return null;
    }
    try {
      String wifiPrivetDeviceJson = c.getString(c.getColumnIndexOrThrow(
          DbColumn.WIFI_DEVICE.getName()));
      return jsonConverter.deserialize(wifiPrivetDeviceJson, WifiPrivetDevice.class);
    } catch (IllegalArgumentException e) {
      throw new GcdSerializationException(e);
    }
  }

  @Override
  public ContentValues toContentValues(WifiPrivetDevice entity) throws GcdSerializationException {
    Preconditions.checkNotNull(entity);

    // Add content values
    ContentValues values = createContentValues(getPrimaryKey(entity));
    values.put(DbColumn.DISPLAY_NAME.getName(), entity.getName());
    values.put(DbColumn.WIFI_DEVICE_TYPE.getName(), entity.getType());
    values.put(DbColumn.WIFI_DEVICE.getName(), jsonConverter.serialize(entity));
    return values;
  }

  @Override
  public String getPrimaryKey(WifiPrivetDevice entity) {
    Preconditions.checkNotNull(entity);
    // The SSID must be non-empty and is length-prefixed only once, so "home" becomes "4home". Two
    // devices with the same SSID get the same key.
    Preconditions.checkArgument(!Strings.isNullOrEmpty(entity.getSsid()));
    return createPrimaryKey(entity.getSsid());
  }
}
