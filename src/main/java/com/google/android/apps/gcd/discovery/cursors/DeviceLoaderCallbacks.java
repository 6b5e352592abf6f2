/*
 * Builds the cursor loader for one owned device by querying OWN_DEVICES_VIEW with both the account
 * and the device's cloud ID passed to the query builder. Load results reach the callback through
 * the base class.
 */
package com.google.android.apps.gcd.discovery.cursors;

import android.accounts.Account;
import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;

import com.google.android.apps.gcd.discovery.db.base.DbColumn;
import com.google.android.apps.gcd.discovery.db.base.DbTable;
import com.google.android.apps.gcd.discovery.db.base.DbView;
import com.google.android.apps.gcd.discovery.db.tables.TableDao;
import com.google.android.apps.gcd.discovery.db.tables.ViewQuery;
import com.google.common.base.Preconditions;

public class DeviceLoaderCallbacks extends AbstractCursorLoaderCallbacks {
  private final Account account;
  private final String deviceId;

  public DeviceLoaderCallbacks(Context context, GcdCursorLoaderCallback callback,
      Account account, String deviceId) {
    super(context, callback);
    this.account = Preconditions.checkNotNull(account);
    this.deviceId = Preconditions.checkNotNull(deviceId);
  }

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    // The loader id and args bundle are not consulted, so every call builds the same query from
    // the account and deviceId fixed at construction. Each call also creates a new TableDao.
    return new TableDao().queryCursorLoader(getContext(), new ViewQuery(DbView.OWN_DEVICES_VIEW)
        .withAccount(DbTable.DEVICES, account)
        .with(DbTable.DEVICES, DbColumn.CLOUD_ID, deviceId));
  }
}
