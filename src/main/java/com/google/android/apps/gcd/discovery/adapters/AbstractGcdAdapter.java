package com.google.android.apps.gcd.discovery.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.android.apps.gcd.discovery.exceptions.GcdSerializationException;
import com.google.common.base.Preconditions;

/**
 * GCD overrides of {@link RecyclerView.Adapter} should extend this class to make it
 * easy to set onclick listeners on top-level views in their {@link RecyclerView.ViewHolder}s.
 */
public abstract class AbstractGcdAdapter<T> extends RecyclerView.Adapter {
  /**
   * The view holder and its itemView must be non-null. A null listener leaves the view without a
   * click handler.
   */
  protected void maybeSetOnClickListener(
      final RecyclerView.ViewHolder viewHolder, final AdapterItemClickListener<T> clickListener) {
    Preconditions.checkNotNull(viewHolder);
    Preconditions.checkNotNull(viewHolder.itemView);
    if (clickListener != null) {
      viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          // The position is read when the click happens, not at bind time, so it reflects moves
          // since binding.
          clickListener.onItemClicked(AbstractGcdAdapter.this, viewHolder.getPosition());
        }
      });
    }
  }

  /**
   * Returns the item at the given position, or null.
   */
  public abstract T getAt(int position) throws GcdSerializationException;
}
