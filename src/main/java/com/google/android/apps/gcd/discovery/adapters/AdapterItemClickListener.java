package com.google.android.apps.gcd.discovery.adapters;

/**
 * Listener for clicks on items of an {@link AbstractGcdAdapter}.
 */
public interface AdapterItemClickListener<T> {
  /**
   * Called when the RecyclerView item at index in the adapter is clicked.
   */
  void onItemClicked(AbstractGcdAdapter<T> adapter, int index);
}
