package com.google.android.apps.gcd.discovery;

import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.IContentService;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.ISyncStatusObserver;
import android.content.Intent;
import android.content.SyncResult;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.os.Process;
import android.os.RemoteException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;
import org.xmlpull.v1.XmlPullParser;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The part of Android's sync manager that Robolectric leaves out: a requested sync is run through
 * the sync adapter that the manifest declares for the authority, bound and started as the system
 * does it.
 */
public final class SyncHost {
  private static List<ISyncStatusObserver> observers;

  private SyncHost() {}

  /**
   * Gives ContentResolver the sync queries that Robolectric's shadow leaves to the system's
   * content service: nothing waits pending, since a requested sync is started right away by
   * {@link #runRequestedSync}; a running one is the shadow's requested state. Sync status
   * observers are kept, and told when a sync starts and ends.
   */
  public static void install() {
    observers = new CopyOnWriteArrayList<>();
    IContentService service = (IContentService) Proxy.newProxyInstance(
        IContentService.class.getClassLoader(), new Class<?>[] {IContentService.class},
        (proxy, method, args) -> {
          if (method.getName().startsWith("isSyncPending")) {
            return false;
          } else if (method.getName().equals("addStatusChangeListener")) {
            observers.add((ISyncStatusObserver) args[1]);
          } else if (method.getName().equals("removeStatusChangeListener")) {
            observers.remove(args[0]);
          } else {
            throw new UnsupportedOperationException(method.getName());
          }
          return null;
        });
    ReflectionHelpers.setStaticField(ContentResolver.class, "sContentService", service);
  }

  /** Runs the sync requested for the account and authority; returns its result. */
  public static SyncResult runRequestedSync(Account account, String authority) throws Exception {
    ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account, authority);
    assertTrue("No sync requested", status != null && status.syncRequests > 0);
    Context context = RuntimeEnvironment.getApplication();
    Intent intent = new Intent("android.content.SyncAdapter").setPackage(context.getPackageName());
    for (ResolveInfo info : context.getPackageManager()
        .queryIntentServices(intent, PackageManager.GET_META_DATA)) {
      XmlResourceParser xml = info.serviceInfo.loadXmlMetaData(context.getPackageManager(),
          "android.content.SyncAdapter");
      while (xml.next() != XmlPullParser.START_TAG) {}
      if (!authority.equals(xml.getAttributeValue(
          "http://schemas.android.com/apk/res/android", "contentAuthority"))) {
        continue;
      }
      Service service = Robolectric.buildService(
          Class.forName(info.serviceInfo.name).asSubclass(Service.class), intent).create().get();
      AtomicReference<SyncResult> finished = new AtomicReference<>();
      activeChanged();
      // The adapter takes this call only from the system.
      ShadowBinder.setCallingUid(Process.SYSTEM_UID);
      ISyncAdapter.Stub.asInterface(service.onBind(intent)).startSync(new ISyncContext.Stub() {
        @Override
        public void sendHeartbeat() {}

        @Override
        public void onFinished(SyncResult result) {
          finished.set(result);
        }
      }, authority, account, status.syncExtras);
      ShadowBinder.setCallingUid(Process.myUid());
      MainLooper.idleUntil("the sync", () -> finished.get() != null);
      status.syncRequests = 0;
      activeChanged();
      return finished.get();
    }
    throw new AssertionError("No sync adapter for " + authority);
  }

  /** Tells the status observers from a binder thread, as the system does. */
  private static void activeChanged() throws InterruptedException {
    Thread binder = new Thread(() -> {
      for (ISyncStatusObserver observer : observers) {
        try {
          observer.onStatusChanged(ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE);
        } catch (RemoteException e) {
          throw new AssertionError(e);
        }
      }
    });
    binder.start();
    binder.join();
  }
}
