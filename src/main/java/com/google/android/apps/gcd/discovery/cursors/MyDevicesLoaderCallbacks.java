/*
 * Supplies the cursor loader for OWN_DEVICES_VIEW with the account applied to DEVICES. It builds
 * the same query as DeviceLoaderCallbacks but without the cloud ID term.
 */
package com.google.android.apps.gcd.discovery.cursors;

import android.accounts.Account;
import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;

import com.google.android.apps.gcd.discovery.db.base.DbTable;
import com.google.android.apps.gcd.discovery.db.base.DbView;
import com.google.android.apps.gcd.discovery.db.tables.TableDao;
import com.google.android.apps.gcd.discovery.db.tables.ViewQuery;
import com.google.common.base.Preconditions;

public class MyDevicesLoaderCallbacks extends AbstractCursorLoaderCallbacks {
  private final Account account;

  public MyDevicesLoaderCallbacks(Context context, GcdCursorLoaderCallback callback,
      Account account) {
    super(context, callback);
    this.account = Preconditions.checkNotNull(account);
  }

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    // Id and args are unused, and each call returns a fresh loader for the same account-scoped
    // query.
    return new TableDao().queryCursorLoader(getContext(),
      new ViewQuery(DbView.OWN_DEVICES_VIEW).withAccount(DbTable.DEVICES, account));
  }
}
