/*
 * Supplies the cursor loader for NEW_DEVICES_VIEW, passing the query LOCAL_DEVICES'
 * PRIVET_API_AVAILABLE_REGISTER column paired with the stored true value. Unlike the other loader
 * callbacks it takes no account, so nothing in this query names a user.
 */
package com.google.android.apps.gcd.discovery.cursors;

import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;

import com.google.android.apps.gcd.discovery.db.base.ContentProviderConstants;
import com.google.android.apps.gcd.discovery.db.base.DbColumn;
import com.google.android.apps.gcd.discovery.db.base.DbTable;
import com.google.android.apps.gcd.discovery.db.base.DbView;
import com.google.android.apps.gcd.discovery.db.tables.TableDao;
import com.google.android.apps.gcd.discovery.db.tables.ViewQuery;

public class PrivetDevicesLoaderCallbacks extends AbstractCursorLoaderCallbacks {

  public PrivetDevicesLoaderCallbacks(Context context, GcdCursorLoaderCallback callback) {
    super(context, callback);
  }

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    // The value comes from DbBoolean.TRUE.getValue() rather than a Java boolean literal, so the
    // query uses DbBoolean's stored form of true.
    return new TableDao().queryCursorLoader(getContext(), new ViewQuery(DbView.NEW_DEVICES_VIEW)
        .with(
            DbTable.LOCAL_DEVICES,
            DbColumn.PRIVET_API_AVAILABLE_REGISTER,
            ContentProviderConstants.DbBoolean.TRUE.getValue()));
  }
}
