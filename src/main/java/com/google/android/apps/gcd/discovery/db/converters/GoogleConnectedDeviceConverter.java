package com.google.android.apps.gcd.discovery.db.converters;

import android.accounts.Account;
import android.content.ContentValues;
import android.database.Cursor;

import com.google.android.apps.gcd.discovery.data.GoogleConnectedDevice;
import com.google.android.apps.gcd.discovery.data.PrivetDevice;
import com.google.android.apps.gcd.discovery.data.WifiPrivetDevice;
import com.google.android.apps.gcd.discovery.exceptions.GcdSerializationException;
import com.google.api.services.clouddevices.model.Device;
import com.google.common.base.Preconditions;

/**
 * Table converter for {@link GoogleConnectedDevice} combined entity.
 */
public class GoogleConnectedDeviceConverter extends Converter<GoogleConnectedDevice> {
  private final Account account;

  /**
   * The account is mandatory here. createInstanceLocalOnly is the only way to build one without
   * it.
   */
  public static Converter<GoogleConnectedDevice> createInstance(Account account) {
    Preconditions.checkNotNull(account);
    return new GoogleConnectedDeviceConverter(account);
  }

  /**
   * Without an account, the cloud Device part of every result is always null.
   */
  public static Converter<GoogleConnectedDevice> createInstanceLocalOnly() {
    return new GoogleConnectedDeviceConverter(null);
  }

  private GoogleConnectedDeviceConverter(Account account) {
    this.account = account;
  }

  @Override
  public GoogleConnectedDevice fromCursor(Cursor cursor) throws GcdSerializationException {
    Preconditions.checkNotNull(cursor);
    Preconditions.checkArgument(!cursor.isAfterLast());

    // Each part is read from the same row by its own table converter. A part whose columns are
    // missing from the cursor stays null, so a row may give a partly filled entity.
    Device device = (account != null) ? new DeviceConverter(account).fromCursor(cursor) : null;
    PrivetDevice privetDevice = new PrivetDeviceConverter().fromCursor(cursor);
    WifiPrivetDevice wifiPrivetDevice = new WifiPrivetDeviceConverter().fromCursor(cursor);
    GoogleConnectedDevice googleConnectedDevice = new GoogleConnectedDevice();
    googleConnectedDevice.setGcdDevice(device);
    googleConnectedDevice.setPrivetDevice(privetDevice);
    googleConnectedDevice.setWifiPrivetDevice(wifiPrivetDevice);

    return googleConnectedDevice;
  }

  /**
   * This converter doesn't have the permission to extract a content values description of
   * an instance of {@link GoogleConnectedDevice} since this operation would involve modifying a
   * database view, which might imply inserting new data on other tables. As such, this operation
   * is strictly illegal. Modifying record sets on existing tables has to be done using table
   * converter objects dedicated to that table.
   *
   * @throws IllegalStateException - every time called
   */
  @Override
  public ContentValues toContentValues(GoogleConnectedDevice entity) throws GcdSerializationException {
    // Writes must go through the per-table converters.
    throw new IllegalStateException("Operation not permitted. Google Connected devices is an "
        + "SQL view abstraction. To add device entities to a database, use dedicated converters.");
  }

  @Override
  public String getPrimaryKey(GoogleConnectedDevice entity) {
    // Rows of the view are keyed by SQLite, not by createPrimaryKey.
    throw new IllegalStateException("Operation not permitted. Google Connected devices is an "
        + "SQL view abstraction and thus has a primary key defined internally by SQLite.");
  }
}
