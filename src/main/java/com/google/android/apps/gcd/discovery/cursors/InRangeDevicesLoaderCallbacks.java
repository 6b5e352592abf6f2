/*
 * Supplies the cursor loader for IN_RANGE_DEVICES_VIEW, with the account applied to the DEVICES
 * table. Load results reach the callback through the base class.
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

public class InRangeDevicesLoaderCallbacks extends AbstractCursorLoaderCallbacks {
  private final Account account;

  public InRangeDevicesLoaderCallbacks(Context context, GcdCursorLoaderCallback callback,
      Account account) {
    super(context, callback);
    this.account = Preconditions.checkNotNull(account);
  }

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    // Id and args are ignored, so the query depends only on the account given to the constructor,
    // which rejects a null account.
    return new TableDao().queryCursorLoader(getContext(),
        new ViewQuery(DbView.IN_RANGE_DEVICES_VIEW).withAccount(DbTable.DEVICES, account));
  }
}
