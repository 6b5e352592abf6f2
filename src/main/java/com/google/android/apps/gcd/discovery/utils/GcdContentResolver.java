package com.google.android.apps.gcd.discovery.utils;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.SyncStatusObserver;
import android.os.Bundle;

import com.google.common.base.Preconditions;

/**
 * Utility abstraction to simplify requesting and receiving data from different sources abstracted
 * out by {@link ContentProvider}.
 */
public abstract class GcdContentResolver {

  /**
   * Created lazily; callers can swap it with setInstance and restore it with setDefaultInstance.
   */
  private static GcdContentResolver contentResolver;

  /**
   * Gets the singleton instance of this class.
   * 
   * @return Singleton instance of this class.
   */
  public static synchronized GcdContentResolver getInstance() {
    if (contentResolver == null) {
      contentResolver = createDefaultInstance();
    }
    return contentResolver;
  }

  /**
   * Sets the singleton instance of this class.
   * 
   * @param resolver Singleton instance of this class.
   */
  public static synchronized void setInstance(GcdContentResolver resolver) {
    // Null is rejected; use setDefaultInstance to return to the Android-backed resolver.
    contentResolver = Preconditions.checkNotNull(resolver);
  }

  /**
   * Sets the singleton instance to the default instance of this class.
   */
  public static synchronized void setDefaultInstance() {
    contentResolver = createDefaultInstance();
  }

  /**
   * Adds a listener to receive callbacks for changes in the synchronization status of data being
   * received from {@link ContentProvider}.
   * 
   * @param listener Listener to multiplex the callbacks to.
   * @return An unique handle that can be used later to
   *         {@link #removeStatusChangeListener(Object)}.
   */
  public abstract Object addStatusChangeListener(SyncStatusObserver listener);

  /**
   * Removes listener registered earlier to receive synchronization status callbacks.
   * 
   * @param handle The unique handle returned by an earlier call to
   *        {@link #addStatusChangeListener(SyncStatusObserver)}.
   */
  public abstract void removeStatusChangeListener(Object handle);

  /**
   * Requests immediate synchronization operation for the given account, bypassing the work planning
   * policy of the synchronization adapter and schedules a synchronization operation if necessary.
   * 
   * @param account Account to request sync for.
   * @param authority Authority for which to request synchronization.
   */
  public abstract void refresh(Account account, String authority);

  /**
   * Stops any synchronization operation in progress for the given account.
   * 
   * @param account Account to cancel sync for.
   * @param authority Authority for which to stop synchronization.
   */
  public abstract void cancel(Account account, String authority);

  /**
   * Checks whether any synchronization is in progress or pending for the given account.
   * 
   * @param account Account to check.
   * @param authority Authority for which to check synchronization.
   * @return true if synchronization is in progress or pending. Otherwise, false.
   */
  public abstract boolean isRefreshing(Account account, String authority);

  // Default resolver implementation wrapping Android's supplied implementation.
  private static class AndroidContentResolver extends GcdContentResolver {

    @Override
    public Object addStatusChangeListener(SyncStatusObserver listener) {
      Preconditions.checkNotNull(listener);
      // Observes both pending and active sync states, the same two states isRefreshing checks.
      return ContentResolver.addStatusChangeListener(
          ContentResolver.SYNC_OBSERVER_TYPE_PENDING | ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE,
          listener);
    }

    @Override
    public void removeStatusChangeListener(Object handle) {
      Preconditions.checkNotNull(handle);
      ContentResolver.removeStatusChangeListener(handle);
    }

    @Override
    public void refresh(Account account, String authority) {
      Preconditions.checkNotNull(account);
      Preconditions.checkNotNull(authority);

      // A sync that is already active or pending is left alone rather than requested twice.
      if (!isRefreshing(account, authority)) {
        Bundle bundle = new Bundle();
        // The manual flag makes the sync system run it now, ignoring backoff and the user's sync
        // settings.
        bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);

        // The account must be marked syncable for requestSync to have any effect.
        ContentResolver.setIsSyncable(account, authority, 1);
        ContentResolver.requestSync(account, authority, bundle);
      }
    }

    @Override
    public void cancel(Account account, String authority) {
      Preconditions.checkNotNull(account);
      Preconditions.checkNotNull(authority);

      // Cancelling is skipped when nothing is active or pending.
      if (isRefreshing(account, authority)) {
        ContentResolver.cancelSync(account, authority);
      }
    }

    @Override
    public boolean isRefreshing(Account account, String authority) {
      Preconditions.checkNotNull(account);
      Preconditions.checkNotNull(authority);

      return ContentResolver.isSyncActive(account, authority)
          || ContentResolver.isSyncPending(account, authority);
    }
  }

  private static GcdContentResolver createDefaultInstance() {
    return new AndroidContentResolver();
  }
}
