package com.google.android.apps.gcd.discovery.apis.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.content.SyncStatusObserver;
import android.os.Looper;

import com.google.android.apps.gcd.discovery.MainLooper;
import com.google.android.apps.gcd.discovery.db.base.ContentProviderConstants;
import com.google.android.apps.gcd.discovery.utils.GcdContentResolver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Cloud discovery drives the sync of the discovery provider through GcdContentResolver, here a
 * stand-in for Android's sync manager (Robolectric has no pending-sync state).
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteDeviceDiscoveryTest {

  /** Keeps one account's sync running from refresh until cancel. */
  private static class SyncManager extends GcdContentResolver {
    final List<String> calls = new ArrayList<>();
    boolean running;
    SyncStatusObserver listener;

    @Override
    public Object addStatusChangeListener(SyncStatusObserver listener) {
      this.listener = listener;
      return "handle";
    }

    @Override
    public void removeStatusChangeListener(Object handle) {
      calls.add("remove " + handle);
      listener = null;
    }

    @Override
    public void refresh(Account account, String authority) {
      calls.add("refresh " + account.name + " " + authority);
      running = true;
    }

    @Override
    public void cancel(Account account, String authority) {
      calls.add("cancel " + account.name + " " + authority);
      running = false;
    }

    @Override
    public boolean isRefreshing(Account account, String authority) {
      return running;
    }
  }

  @After
  public void restoreResolver() {
    GcdContentResolver.setDefaultInstance();
  }

  @Test
  public void startSyncsTheProviderOnceStopCancelsAndObserversHearOnTheMainThread()
      throws Exception {
    SyncManager sync = new SyncManager();
    GcdContentResolver.setInstance(sync);
    GcdDeviceDiscovery discovery =
        GcdDeviceDiscovery.getRemoteInstance(new Account("owner@example.com", "com.google"));
    AtomicReference<Looper> heardOn = new AtomicReference<>();
    GcdDeviceDiscovery.DiscoveryStatusObserver observer = () -> heardOn.set(Looper.myLooper());

    discovery.addStatusObserver(observer);
    discovery.start();
    discovery.start();
    assertTrue(discovery.isRunning());
    Thread syncThread = new Thread(() -> sync.listener.onStatusChanged(0));
    syncThread.start();
    syncThread.join(5000);
    MainLooper.idleUntil("status change", () -> heardOn.get() != null);
    discovery.stop();
    discovery.removeStatusObserver(observer);

    String authority = " " + ContentProviderConstants.AUTHORITY;
    List<String> expected = new ArrayList<>();
    expected.add("refresh owner@example.com" + authority);
    expected.add("cancel owner@example.com" + authority);
    expected.add("remove handle");
    assertEquals(expected, sync.calls);
    assertSame(Looper.getMainLooper(), heardOn.get());
    assertFalse(discovery.isRunning());
    assertNull(sync.listener);
  }
}
