package com.google.android.apps.gcd.discovery.db.base;

import static com.google.android.apps.gcd.discovery.db.base.DbColumn.ACCOUNT;
import static com.google.android.apps.gcd.discovery.db.base.DbColumn.CLOUD_ID;
import static com.google.android.apps.gcd.discovery.db.base.DbColumn.DEVICE;
import static com.google.android.apps.gcd.discovery.db.base.DbColumn.DISPLAY_NAME;
import static com.google.android.apps.gcd.discovery.db.base.DbColumn.ID;
import static com.google.android.apps.gcd.discovery.db.base.DbColumn.PRIVET_API_AVAILABLE_REGISTER;
import static com.google.android.apps.gcd.discovery.db.base.DbColumn.PRIVET_COMMANDS;
import static com.google.android.apps.gcd.discovery.db.base.DbColumn.PRIVET_HOST_ADDRESS;
import static com.google.android.apps.gcd.discovery.db.base.DbColumn.PRIVET_INFO;
import static com.google.android.apps.gcd.discovery.db.base.DbColumn.PRIVET_PORT;
import static com.google.android.apps.gcd.discovery.db.base.DbColumn.PRIVET_SERVICE_NAME;
import static com.google.android.apps.gcd.discovery.db.base.DbColumn.PRIVET_STATE;
import static com.google.android.apps.gcd.discovery.db.base.DbColumn.SYSTEM_NAME;
import static com.google.android.apps.gcd.discovery.db.base.DbColumn.WIFI_DEVICE;
import static com.google.android.apps.gcd.discovery.db.base.DbColumn.WIFI_DEVICE_TYPE;

import android.net.Uri;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Tables of the discovery database, each with the columns its converter writes.
 */
public enum DbTable {
  // Cloud devices of an account (DeviceConverter).
  DEVICES("devices", ID, ACCOUNT, DISPLAY_NAME, SYSTEM_NAME, DEVICE, CLOUD_ID),
  // Privet devices found on the local network (PrivetDeviceConverter).
  LOCAL_DEVICES("local_devices", ID, PRIVET_SERVICE_NAME, PRIVET_HOST_ADDRESS, PRIVET_PORT,
      PRIVET_INFO, PRIVET_COMMANDS, PRIVET_STATE, CLOUD_ID, PRIVET_API_AVAILABLE_REGISTER),
  // Privet devices found as Wi-Fi access points (WifiPrivetDeviceConverter).
  WIFI_DEVICES("wifi_devices", ID, DISPLAY_NAME, WIFI_DEVICE_TYPE, WIFI_DEVICE);

  private final String name;
  private final List<DbColumn> dbColumns;

  DbTable(String name, DbColumn... dbColumns) {
    this.name = name;
    this.dbColumns = Collections.unmodifiableList(Arrays.asList(dbColumns));
  }

  /**
   * @return the SQL name of the table
   */
  public String getName() {
    return name;
  }

  /**
   * @return content://AUTHORITY/name
   */
  public Uri getContentUri() {
    return ContentProviderConstants.createContentUri(name);
  }

  /**
   * @return the columns of the table, the primary key {@link DbColumn#ID} first
   */
  public List<DbColumn> getDbColumns() {
    return dbColumns;
  }
}
