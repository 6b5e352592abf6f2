package com.google.android.apps.gcd.discovery.adapters;

import android.database.Cursor;

import com.google.android.apps.gcd.discovery.db.converters.Converter;
import com.google.android.apps.gcd.discovery.exceptions.GcdSerializationException;
import com.google.common.base.Preconditions;

/**
 * An implementation of an {@link Adapter} that utilizes a database cursor.
 * Subclasses should implement {@link Adapter#onCreateViewHolder(ViewGroup, int)} and
 * {@link Adapter#onBindViewHolder(RecyclerView.ViewHolder, int)} according to the
 * underlying cursor.
 */
public abstract class AbstractGcdCursorAdapter<T> extends AbstractGcdAdapter<T> {
  /**
   * May be null, which the adapter treats as an empty list.
   */
  private Cursor cursor;
  private final Converter<T> converter;

  /**
   * Creates an adapter over the given cursor, converting rows with the given converter.
   */
  protected AbstractGcdCursorAdapter(Cursor cursor, Converter<T> converter) {
    this.cursor = cursor;
    this.converter = Preconditions.checkNotNull(converter);
  }

  @Override
  public int getItemCount() {
    // A null cursor reports zero items.
    return cursor != null ? cursor.getCount() : 0;
  }

  @Override
  public T getAt(int position) throws GcdSerializationException {
    T result = null;
    // A null cursor or an out-of-range position returns null instead of throwing. A valid read
    // also moves the cursor's position.
    if (cursor != null && position >= 0 && position < cursor.getCount()) {
      cursor.moveToPosition(position);
      result = converter.fromCursor(cursor);
    }
    return result;
  }

  /**
   * Replaces the current cursor with the given cursor. Previous cursor is
   * not closed.
   */
  public void swapCursor(Cursor cursor) {
    // The old cursor stays open and its owner must close it. Passing null empties the adapter.
    this.cursor = cursor;
    notifyDataSetChanged();
  }
}
