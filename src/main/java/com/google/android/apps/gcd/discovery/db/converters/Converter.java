package com.google.android.apps.gcd.discovery.db.converters;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.android.apps.gcd.discovery.db.base.DbColumn;
import com.google.android.apps.gcd.discovery.exceptions.GcdSerializationException;
import com.google.api.client.util.Lists;
import com.google.common.base.Strings;

import java.util.List;

/**
 * Abstract class defining base conversion API from a {@link Cursor} and to a {@link ContentValues}.
 *
 * @param <T> type of the cursor's returned entity
 */
public abstract class Converter<T> {
  /**
   * Reads the cursor's current row. The shown subclasses return null when the cursor lacks their
   * columns.
   */
  public abstract T fromCursor(Cursor cursor) throws GcdSerializationException;

  public abstract ContentValues toContentValues(T entity)
      throws GcdSerializationException;

  /**
   * Output order follows input order. The first conversion failure aborts the whole batch.
   */
  public ContentValues[] toContentValues(List<T> entities) throws GcdSerializationException {
    List<ContentValues> contentValues = Lists.newArrayListWithCapacity(entities.size());
    for (T entity : entities) {
      contentValues.add(toContentValues(entity));
    }
    return contentValues.toArray(new ContentValues[contentValues.size()]);
  }

  /**
   * Returns the primary key of the provided entity.
   */
  public abstract String getPrimaryKey(T entity);

  /**
   * Creates a primary key based on a list of string identifiers. By design, such a primary key will
   * have the following format: L1STRING1L2STRING2... where Ln is the string length of the nth
   * element and LnSTRINGn is the element's string itself.
   * <p>
   * The approach described above ensures primary key uniqueness in the Google Connected Devices
   * database.
   */
  protected String createPrimaryKey(String ...strings) {
    StringBuilder stringBuilder = new StringBuilder();
    // The length prefix keeps keys unambiguous. ("ab","c") gives "2ab1c" while ("a","bc") gives
    // "1a2bc". A null element counts as empty and gives "0".
    for (String string : strings) {
      string = Strings.nullToEmpty(string);
      stringBuilder.append(string.length()).append(string);
    }
    return stringBuilder.toString();
  }

  /**
   * Creates a set of content values associated with this converter.
   */
  protected ContentValues createContentValues(String primaryKey) {
    // Fill in database id
    ContentValues values = new ContentValues();
    // A null key is stored as the empty string, never as SQL null.
    values.put(DbColumn.ID.getName(), Strings.nullToEmpty(primaryKey));
    return values;
  }

  /**
   * Utility method. Returns true if the provided cursor holds all required columns.
   */
  protected boolean checkColumnsExist(Cursor cursor, DbColumn ...dbColumns) {
    for (DbColumn dbColumn : dbColumns) {
      // getColumnIndex returns -1 for an absent column. This lets a converter be applied to a view
      // cursor that does not carry its columns.
      if (cursor.getColumnIndex(dbColumn.getName()) == -1) {
        return false;
      }
    }
    return true;
  }
}
