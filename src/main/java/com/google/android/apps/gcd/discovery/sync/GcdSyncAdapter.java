package com.google.android.apps.gcd.discovery.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;
import android.util.Log;

import com.google.android.apps.gcd.discovery.data.responses.Response;
import com.google.android.apps.gcd.discovery.db.base.DbTable;
import com.google.android.apps.gcd.discovery.db.converters.DeviceConverter;
import com.google.android.apps.gcd.discovery.db.tables.TableDao;
import com.google.android.apps.gcd.discovery.db.tables.TableQuery;
import com.google.android.apps.gcd.discovery.net.apiary.ApiaryRequestFactory;
import com.google.api.services.clouddevices.model.Device;
import com.google.api.services.clouddevices.model.DevicesListResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Syncs the cloud devices of an account into the DEVICES table: the rows of that account become
 * the devices the Cloud Devices API lists for it. The sync that RemoteDeviceDiscovery requests.
 */
public class GcdSyncAdapter extends AbstractThreadedSyncAdapter {
  private static final String TAG = GcdSyncAdapter.class.getName();

  public GcdSyncAdapter(Context context) {
    super(context, true);
  }

  @Override
  public void onPerformSync(Account account, Bundle extras, String authority,
      ContentProviderClient provider, SyncResult syncResult) {
    Response<DevicesListResponse> response = ApiaryRequestFactory.getInstance()
        .createRequestRunner(getContext(), account).listDevices();
    if (!response.isSuccess()) {
      // A failed listing keeps the rows of the last sync.
      Log.w(TAG, "Could not list the cloud devices: " + response.getError());
      syncResult.stats.numIoExceptions++;
      return;
    }
    List<Device> devices = response.getSuccess().getDevices();
    new TableDao().sync(getContext().getContentResolver(),
        new TableQuery(DbTable.DEVICES).withAccount(account), new DeviceConverter(account),
        devices == null ? new ArrayList<Device>() : devices);
  }
}
