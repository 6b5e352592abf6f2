package com.google.android.apps.gcd.discovery.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.google.android.apps.gcd.discovery.db.base.DbColumn;
import com.google.android.apps.gcd.discovery.db.base.DbTable;
import com.google.android.apps.gcd.discovery.db.base.DbView;
import com.google.android.apps.gcd.discovery.db.base.RawSqlQueryBuilder;
import com.google.common.base.Joiner;
import com.google.common.base.Strings;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

/**
 * The discovery library's content provider for ContentProviderConstants.AUTHORITY: the tables of
 * DbTable in an in-memory SQLite database (through sqlite-jdbc, which runs on x86 and Arm),
 * inserts that replace rows of the same id, and views queried with RawSqlQueryBuilder's SQL.
 * Calls may come from several threads; they run one at a time.
 */
public class SqliteDiscoveryProvider extends ContentProvider {
  private Connection connection;

  @Override
  public boolean onCreate() {
    try {
      connection = new org.sqlite.JDBC().connect("jdbc:sqlite::memory:", new Properties());
      try (Statement statement = connection.createStatement()) {
        for (DbTable table : DbTable.values()) {
          List<String> columns = new ArrayList<>();
          for (DbColumn column : table.getDbColumns()) {
            columns.add(column.getName() + (column == DbColumn.ID ? " text primary key" : ""));
          }
          statement.execute("create table " + table.getName() + " ("
              + Joiner.on(", ").join(columns) + ")");
        }
      }
      return true;
    } catch (SQLException e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  public synchronized Cursor query(Uri uri, String[] projection, String selection,
      String[] selectionArgs, String sortOrder) {
    DbView view = view(uri);
    try {
      if (view != null) {
        // The builder puts the escaped arguments into the SQL itself.
        return cursor(uri, connection.prepareStatement(new RawSqlQueryBuilder()
            .createViewQuery(view, projection, selection, selectionArgs, sortOrder)));
      }
      PreparedStatement statement = connection.prepareStatement("select "
          + Joiner.on(", ").join(projection) + " from " + table(uri).getName()
          + where(selection));
      bind(statement, selectionArgs);
      return cursor(uri, statement);
    } catch (SQLException e) {
      throw new IllegalArgumentException(e);
    }
  }

  @Override
  public synchronized Uri insert(Uri uri, ContentValues values) {
    List<String> columns = new ArrayList<>(values.keySet());
    String sql = "insert or replace into " + table(uri).getName() + " ("
        + Joiner.on(", ").join(columns) + ") values ("
        + Joiner.on(", ").join(Collections.nCopies(columns.size(), "?")) + ")";
    try (PreparedStatement statement = connection.prepareStatement(sql)) {
      for (int i = 0; i < columns.size(); i++) {
        statement.setObject(i + 1, values.get(columns.get(i)));
      }
      statement.executeUpdate();
      return Uri.withAppendedPath(uri, values.getAsString(DbColumn.ID.getName()));
    } catch (SQLException e) {
      throw new IllegalArgumentException(e);
    }
  }

  @Override
  public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
    try (PreparedStatement statement = connection.prepareStatement(
        "delete from " + table(uri).getName() + where(selection))) {
      bind(statement, selectionArgs);
      return statement.executeUpdate();
    } catch (SQLException e) {
      throw new IllegalArgumentException(e);
    }
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    throw new UnsupportedOperationException("The library never updates rows");
  }

  @Override
  public String getType(Uri uri) {
    return null;
  }

  private static String where(String selection) {
    return Strings.isNullOrEmpty(selection) ? "" : " where " + selection;
  }

  private static void bind(PreparedStatement statement, String[] args) throws SQLException {
    for (int i = 0; args != null && i < args.length; i++) {
      statement.setString(i + 1, args[i]);
    }
  }

  /** The rows of the statement; the cursor hears of the changes TableDao notifies for the URI. */
  private Cursor cursor(Uri uri, PreparedStatement statement) throws SQLException {
    try (PreparedStatement closing = statement; ResultSet rows = closing.executeQuery()) {
      String[] names = new String[rows.getMetaData().getColumnCount()];
      for (int i = 0; i < names.length; i++) {
        names[i] = rows.getMetaData().getColumnLabel(i + 1);
      }
      MatrixCursor cursor = new MatrixCursor(names);
      while (rows.next()) {
        Object[] row = new Object[names.length];
        for (int i = 0; i < names.length; i++) {
          row[i] = rows.getObject(i + 1);
        }
        cursor.addRow(row);
      }
      cursor.setNotificationUri(getContext().getContentResolver(), uri);
      return cursor;
    }
  }

  private static DbView view(Uri uri) {
    for (DbView view : DbView.values()) {
      if (view.getContentUri().equals(uri)) {
        return view;
      }
    }
    return null;
  }

  private static DbTable table(Uri uri) {
    for (DbTable table : DbTable.values()) {
      if (table.getContentUri().equals(uri)) {
        return table;
      }
    }
    throw new IllegalArgumentException("Unknown URI " + uri);
  }
}
