package com.google.android.apps.gcd.discovery.db.base;

/**
 * Columns of the discovery tables. A column may belong to several tables; see {@link DbTable}.
 */
public enum DbColumn {
  ID("_id"),
  ACCOUNT("account"),
  DISPLAY_NAME("display_name"),
  SYSTEM_NAME("system_name"),
  // Cloud device as JSON.
  DEVICE("device"),
  // Join key between DEVICES and LOCAL_DEVICES.
  CLOUD_ID("cloud_id"),
  PRIVET_SERVICE_NAME("privet_service_name"),
  PRIVET_HOST_ADDRESS("privet_host_address"),
  PRIVET_PORT("privet_port"),
  // Privet info, commands and state as JSON.
  PRIVET_INFO("privet_info"),
  PRIVET_COMMANDS("privet_commands"),
  PRIVET_STATE("privet_state"),
  // A DbBoolean value.
  PRIVET_API_AVAILABLE_REGISTER("privet_api_available_register"),
  // Wi-Fi privet device as JSON.
  WIFI_DEVICE("wifi_device"),
  WIFI_DEVICE_TYPE("wifi_device_type");

  private final String name;

  DbColumn(String name) {
    this.name = name;
  }

  /**
   * @return the SQL name of the column
   */
  public String getName() {
    return name;
  }
}
