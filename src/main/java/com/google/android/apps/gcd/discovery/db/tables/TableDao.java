package com.google.android.apps.gcd.discovery.db.tables;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.google.android.apps.gcd.discovery.db.base.DbColumn;
import com.google.android.apps.gcd.discovery.db.base.DbTable;
import com.google.android.apps.gcd.discovery.db.base.DbView;
import com.google.android.apps.gcd.discovery.db.converters.Converter;
import com.google.android.apps.gcd.discovery.exceptions.GcdSerializationException;
import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Provides access to a specific table in the DB.
 */
public class TableDao {

  public static final String TAG = TableDao.class.getName();

  /**
   * @param contentResolver resolver to use to execute the query
   * @param tableQuery      specification of query to perform
   * @return the cursor with the set of results
   */
  public Cursor queryCursor(ContentResolver contentResolver, final Query tableQuery) {

    // Run query
    Preconditions.checkNotNull(contentResolver);
    Preconditions.checkNotNull(tableQuery);
    // Passes the query parts in the argument order ContentResolver.query expects. A null
    // selection, argument array or sort order leaves that part unused.
    return contentResolver.query(
        tableQuery.getContentUri(),
        tableQuery.getProjection(),
        tableQuery.getSelection(),
        tableQuery.getSelectionArgs(),
        tableQuery.getSortOrder());
  }

  /**
   * @param context      context to use to create the cursor loader
   * @param tableQuery   specification of query to perform
   * @return the cursor loader with the set of results
   */
  public CursorLoader queryCursorLoader(Context context, final Query tableQuery) {

    // Run query
    Preconditions.checkNotNull(context);
    Preconditions.checkNotNull(tableQuery);
    // The query parts are computed now, so later changes to tableQuery do not reach this loader.
    return new CursorLoader(
        context,
        tableQuery.getContentUri(),
        tableQuery.getProjection(),
        tableQuery.getSelection(),
        tableQuery.getSelectionArgs(),
        tableQuery.getSortOrder());
  }

  /**
   * @param contentResolver resolver to use to execute the query
   * @param destinationTableQuery specification of what table to insert into
   * @param dbConverter     converter handling this table
   * @param value           object to be inserted into the table
   * @return the URI of the row inserted
   */
  public <T> Uri insert(
      ContentResolver contentResolver,
      TableQuery destinationTableQuery,
      Converter<T> dbConverter,
      T value) {

    Preconditions.checkNotNull(contentResolver);
    Preconditions.checkNotNull(value);

    // Prepare insert
    ContentValues contentValues;
    // A value the converter cannot serialize is logged and reported as a null URI instead of an
    // exception. This is the same result the caller sees when the provider insert returns null.
    try {
      contentValues = dbConverter.toContentValues(value);
    } catch (GcdSerializationException error) {
      Log.w(TAG, "Could not insert value to DB. Error: " + error.getMessage());
      return null;
    }

    // Run insert
    Uri uri = contentResolver.insert(destinationTableQuery.getContentUri(), contentValues);

    // Update listener
    if (uri != null) {
      // Observers are notified only when the provider returned a row URI.
      notifyChange(contentResolver, destinationTableQuery.getContentUri());
    }
    return uri;
  }

  /**
   * @param contentResolver resolver to use to execute the query
   * @param destinationTableQuery specification of what table to insert into
   * @param dbConverter     converter handling this table
   * @param values          object to be inserted into the table
   * @return total number of rows inserted in case of success, or -1 in case of error
   */
  public <T> int bulkInsert(
      ContentResolver contentResolver,
      TableQuery destinationTableQuery,
      Converter<T> dbConverter,
      List<T> values) {

    Preconditions.checkNotNull(contentResolver);
    Preconditions.checkNotNull(values);

    // Prepare insert
    ContentValues[] contentValuesArray;
    // A serialization failure returns -1, the same value a provider bulk insert is checked against
    // below, so callers cannot tell the two apart.
    try {
      contentValuesArray = dbConverter.toContentValues(values);
    } catch (GcdSerializationException error) {
      Log.w(TAG, "Could not insert value to DB. Error: " + error.getMessage());
      return -1;
    }

    // Run insert
    int rowsInserted = contentResolver.bulkInsert(
        destinationTableQuery.getContentUri(),
        contentValuesArray);

    // Update listener
    if (rowsInserted != -1) {
      // Notification is skipped only for -1, so an insert of zero rows still notifies.
      notifyChange(contentResolver, destinationTableQuery.getContentUri());
    }
    return rowsInserted;
  }

  /**
   * @param contentResolver resolver to use to execute the query
   * @param query          specification of what table to delete from and what row to delete
   * @param dbConverter     converter handling this table
   * @param value           object to be deleted from table
   * @return the number of rows deleted
   */
  public <T> int delete(
      ContentResolver contentResolver,
      TableQuery query,
      Converter<T> dbConverter,
      T value) {

    // A single value is deleted through the list overload as a one-element list.
    return delete(contentResolver, query, dbConverter, Arrays.asList(value));
  }

  /**
   * @param contentResolver resolver to use to execute the query
   * @param query          specification of what table to delete from and what rows to delete
   * @param dbConverter     converter handling this table
   * @param values          object to be deleted from table
   * @return the number of rows deleted
   */
  public <T> int delete(
      ContentResolver contentResolver,
      TableQuery query,
      Converter<T> dbConverter,
      List<T> values) {

    Preconditions.checkNotNull(contentResolver);
    Preconditions.checkNotNull(values);

    // Primary keys are collected in input order. Duplicates collapse into one value once they are
    // added to the query's multimap.
    List<String> ids = new ArrayList<>();
    for (T value : values) {
      ids.add(dbConverter.getPrimaryKey(value));
    }

    // Adds the id filter to the caller's query itself, not a copy. After this call the query keeps
    // the filter, and it stacks with any earlier with() values on the same column.
    query.with(DbColumn.ID, ids);
    return delete(contentResolver, query);
  }

  /**
   * @param contentResolver resolver to use to execute the query
   * @param tableQuery     specification of what rows to delete
   * @return the number of rows deleted
   */
  public int delete(ContentResolver contentResolver, TableQuery tableQuery) {
    Preconditions.checkNotNull(contentResolver);
    Preconditions.checkNotNull(tableQuery);

    // Query
    int numberOfRowsDeleted = contentResolver.delete(tableQuery.getContentUri(),
        tableQuery.getSelection(), tableQuery.getSelectionArgs());

    // Update listener
    if (numberOfRowsDeleted > 0) {
      // Observers are notified only when at least one row was deleted.
      notifyChange(contentResolver, tableQuery.getContentUri());
    }
    return numberOfRowsDeleted;
  }

  /**
   * Syncs an object in the provider by inserting it.
   *
   * @param contentResolver resolver to use to execute the query
   * @param tableQuery     specification of what table to insert into
   * @param dbConverter     converter handling this table
   * @param value           object to be synced
   * @return URI of the object inserted
   */
  public <T> Uri sync(
      ContentResolver contentResolver,
      TableQuery tableQuery,
      Converter<T> dbConverter,
      T value) {

    Preconditions.checkNotNull(contentResolver);
    Preconditions.checkNotNull(value);

    // Unlike the list overload, this only inserts and never removes other rows. The notification
    // comes from insert.
    return insert(contentResolver, tableQuery, dbConverter, value);
    // NOTE: After performing synchronization, notifyChange will handle dependencies
  }

  /**
   * Syncs objects in the provider by deleting rows whose ids are not among the input objects
   * and inserting the input objects.
   *
   * @param contentResolver resolver to use to execute the query
   * @param tableQuery     specification of what table to insert into
   * @param dbConverter     converter handling this table
   * @param values          objects to be synced
   * @return number of rows deleted plus the result of the bulk insert
   */
  public <T> int sync(
      ContentResolver contentResolver,
      TableQuery tableQuery,
      Converter<T> dbConverter,
      List<T> values) {

    Preconditions.checkNotNull(contentResolver);
    Preconditions.checkNotNull(values);

    // Delete with different ids
    List<String> primaryKeys = new ArrayList<>(values.size());
    for (T value : values) {
      primaryKeys.add(dbConverter.getPrimaryKey(value));
    }

    // The copy keeps the "not in" filter off the caller's query. The delete keeps the caller's
    // existing filters, so only matching rows whose ids are absent from the input are removed.
    // With an empty input, every row matching those filters is deleted.
    TableQuery deleteQuery = tableQuery.copy().without(DbColumn.ID, primaryKeys);
    // The -1 of a failed bulk insert is added into the result below, not returned alone: 3 rows
    // deleted and a failed insert return 2.
    int numberOfRowsDeleted = delete(contentResolver, deleteQuery);

    // Sync
    return numberOfRowsDeleted + bulkInsert(contentResolver, tableQuery, dbConverter, values);
    // NOTE: After performing synchronization, notifyChange will handle dependencies
  }

  /**
   * Notifies update to the corresponding table as well as affected views.
   *
   * @param contentResolver resolver to use to notify the change
   * @param contentUri      content URI of the table that changed
   */
  private void notifyChange(ContentResolver contentResolver, Uri contentUri) {

    // Update listener on direct query
    contentResolver.notifyChange(contentUri, null);

    // Update dependent joins
    // TODO: Implement more efficient solution (e.g. cache from affected table to views)
    // Retrieve table ID
    DbTable table = getTableForUri(contentUri);
    // URIs that match no DbTable get only the direct notification above.
    if (table != null) {
      // Search relevant views and notify listener
      for (DbView view : DbView.values()) {
        // Every view built on the changed table is notified, since its joined rows may change too.
        // This scans all views on each change.
        if (view.getTables().contains(table)) {
          contentResolver.notifyChange(view.getContentUri(), null);
        }
      }
    }
  }

  /**
   * @param contentUri URI of the table to search
   * @return value of the table with the given URI or null if could not be found
   */
  private DbTable getTableForUri(Uri contentUri) {
    // Linear scan using Uri equality. Returns null when no table has this exact URI.
    for (DbTable table : DbTable.values()) {
      if (table.getContentUri().equals(contentUri)) {
        return table;
      }
    }
    return null;
  }
}
