package com.google.android.apps.gcd.discovery.db.tables;

import android.net.Uri;

/**
 * Generic query interface to enable concrete queries with multiple tables.
 */
public interface Query {

  /**
   * Creates a deep copy of this query.
   *
   * @return a copy of this query
   */
  Query copy();

  /**
   * @see android.content.CursorLoader#getUri()
   */
  Uri getContentUri();

  /**
   * @see android.content.CursorLoader#getProjection()
   */
  String[] getProjection();

  /**
   * @see android.content.CursorLoader#getSelection()
   */
  String getSelection();

  /**
   * @see android.content.CursorLoader#getSelectionArgs()
   */
  String[] getSelectionArgs();

  /**
   * @see android.content.CursorLoader#getSortOrder()
   */
  String getSortOrder();
}
