/*
 * Receiver for the finished cursor and reset events forwarded by AbstractCursorLoaderCallbacks.
 */
package com.google.android.apps.gcd.discovery.cursors;

import android.content.Loader;
import android.database.Cursor;

public interface GcdCursorLoaderCallback {

  void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor);

  void onLoaderReset(Loader<Cursor> cursorLoader);
}
