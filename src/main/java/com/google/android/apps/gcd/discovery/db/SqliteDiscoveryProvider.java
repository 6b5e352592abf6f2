/*
 * Backs the discovery content URIs with one SQLite file. The first open creates one table per
 * DbTable entry. A URI that names a DbView is read with the raw join SQL from RawSqlQueryBuilder,
 * and a URI that names a table is read, inserted into or deleted from directly. Updates are
 * refused, and any other URI fails in table().
 */
package com.google.android.apps.gcd.discovery.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.google.android.apps.gcd.discovery.db.base.DbColumn;
import com.google.android.apps.gcd.discovery.db.base.DbTable;
import com.google.android.apps.gcd.discovery.db.base.DbView;
import com.google.android.apps.gcd.discovery.db.base.RawSqlQueryBuilder;
import com.google.common.base.Joiner;

import java.util.ArrayList;
import java.util.List;

/**
 * The discovery library's content provider for ContentProviderConstants.AUTHORITY: the tables of
 * DbTable in an SQLite database file, inserts that replace rows of the same id, and views queried
 * with RawSqlQueryBuilder's SQL.
 */
public class SqliteDiscoveryProvider extends ContentProvider {
  private SQLiteOpenHelper helper;

  @Override
  public boolean onCreate() {
    helper = new SQLiteOpenHelper(getContext(), "gcd_discovery.db", null, 1) {
      @Override
      public void onCreate(SQLiteDatabase db) {
        for (DbTable table : DbTable.values()) {
          List<String> columns = new ArrayList<>();
          for (DbColumn column : table.getDbColumns()) {
            // Only _id gets a type and a key. For WIFI_DEVICES this builds "_id text primary key",
            // "display_name", "wifi_device_type", "wifi_device".
            columns.add(column.getName() + (column == DbColumn.ID ? " text primary key" : ""));
          }
          db.execSQL("create table " + table.getName() + " ("
              + Joiner.on(", ").join(columns) + ")");
        }
      }

      // Version 1 is passed to the helper above, so this is not called until that number is
      // raised.
      @Override
      public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the only version.
      }
    };
    return true;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
      String sortOrder) {
    SQLiteDatabase db = helper.getReadableDatabase();
    // Views are matched first because view() returns null on no match, while table() throws.
    DbView view = view(uri);
    // The view builder puts the escaped arguments into the SQL itself.
    Cursor cursor = view != null
        ? db.rawQuery(new RawSqlQueryBuilder()
            .createViewQuery(view, projection, selection, selectionArgs, sortOrder), null)
        : db.query(table(uri).getName(), projection, selection, selectionArgs, null, null,
            sortOrder);
    // The cursor hears of the changes TableDao notifies for the URI.
    cursor.setNotificationUri(getContext().getContentResolver(), uri);
    return cursor;
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    // CONFLICT_REPLACE turns an insert with an existing _id into a replace of that row, so
    // re-inserting a device updates it.
    helper.getWritableDatabase().insertWithOnConflict(table(uri).getName(), null, values,
        SQLiteDatabase.CONFLICT_REPLACE);
    return Uri.withAppendedPath(uri, values.getAsString(DbColumn.ID.getName()));
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    // A null selection deletes every row of the table; the count of deleted rows is returned.
    return helper.getWritableDatabase().delete(table(uri).getName(), selection, selectionArgs);
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    throw new UnsupportedOperationException("The library never updates rows");
  }

  @Override
  public String getType(Uri uri) {
    return null;
  }

  /**
   * The whole Uri must match, so a URI with an appended id matches no view.
   */
  private static DbView view(Uri uri) {
    for (DbView view : DbView.values()) {
      if (view.getContentUri().equals(uri)) {
        return view;
      }
    }
    return null;
  }

  /**
   * View URIs also end up here for insert and delete, so writing to a view throws.
   */
  private static DbTable table(Uri uri) {
    for (DbTable table : DbTable.values()) {
      if (table.getContentUri().equals(uri)) {
        return table;
      }
    }
    throw new IllegalArgumentException("Unknown URI " + uri);
  }
}
