/*
 * Adapts Android's LoaderManager cursor callbacks: subclasses build the loader in onCreateLoader,
 * while finished and reset events pass straight to the GcdCursorLoaderCallback given at
 * construction.
 */
package com.google.android.apps.gcd.discovery.cursors;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.database.Cursor;

import com.google.common.base.Preconditions;

public abstract class AbstractCursorLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

  private final Context context;
  private final GcdCursorLoaderCallback callback;

  protected AbstractCursorLoaderCallbacks(Context context, GcdCursorLoaderCallback callback) {
    // Guava's checkNotNull throws NullPointerException here, so neither field is null once the
    // object exists.
    this.context = Preconditions.checkNotNull(context);
    this.callback = Preconditions.checkNotNull(callback);
  }

  public Context getContext() {
    return context;
  }

  @Override
  public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
    this.callback.onLoadFinished(cursorLoader, cursor);
  }

  @Override
  public void onLoaderReset(Loader<Cursor> cursorLoader) {
    this.callback.onLoaderReset(cursorLoader);
  }
}
