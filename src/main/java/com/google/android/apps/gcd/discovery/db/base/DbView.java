package com.google.android.apps.gcd.discovery.db.base;

import static com.google.android.apps.gcd.discovery.db.base.DbColumn.CLOUD_ID;
import static com.google.android.apps.gcd.discovery.db.base.DbColumn.ID;
import static com.google.android.apps.gcd.discovery.db.base.DbTable.DEVICES;
import static com.google.android.apps.gcd.discovery.db.base.DbTable.LOCAL_DEVICES;
import static com.google.android.apps.gcd.discovery.db.base.DbTable.WIFI_DEVICES;

import android.net.Uri;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Read-only views joining the discovery tables. Table i of a view is joined on join column i.
 */
public enum DbView {
  // Cloud devices, with their local privet data when they are on the local network.
  OWN_DEVICES_VIEW("own_devices_view", JoinType.LEFT_OUTER,
      Arrays.asList(DEVICES, LOCAL_DEVICES), Arrays.asList(CLOUD_ID, CLOUD_ID)),
  // Devices on the local network, with their cloud data when the account owns them.
  IN_RANGE_DEVICES_VIEW("in_range_devices_view", JoinType.LEFT_OUTER,
      Arrays.asList(LOCAL_DEVICES, DEVICES), Arrays.asList(CLOUD_ID, CLOUD_ID)),
  // Local privet devices and Wi-Fi privet devices. Their keys never match, so the view is the
  // union of both tables.
  NEW_DEVICES_VIEW("new_devices_view", JoinType.FULL_OUTER,
      Arrays.asList(LOCAL_DEVICES, WIFI_DEVICES), Arrays.asList(ID, ID));

  private final String name;
  private final JoinType joinType;
  private final List<DbTable> tables;
  private final List<DbColumn> joinOnColumns;

  DbView(String name, JoinType joinType, List<DbTable> tables, List<DbColumn> joinOnColumns) {
    this.name = name;
    this.joinType = joinType;
    this.tables = Collections.unmodifiableList(tables);
    this.joinOnColumns = Collections.unmodifiableList(joinOnColumns);
  }

  /**
   * @return the tables of the view in join order
   */
  public List<DbTable> getTables() {
    return tables;
  }

  /**
   * @return the join column of each table, in the order of {@link #getTables()}
   */
  public List<DbColumn> getJoinOnColumns() {
    return joinOnColumns;
  }

  public JoinType getJoinType() {
    return joinType;
  }

  /**
   * @return content://AUTHORITY/name
   */
  public Uri getContentUri() {
    return ContentProviderConstants.createContentUri(name);
  }
}
