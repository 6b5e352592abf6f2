/*
 * Maps a cloud Device to and from database rows for one account. fromCursor rebuilds the device
 * from the JSON kept in the DEVICE column. toContentValues stores that JSON alongside separate
 * copies of the display name, system name and cloud id. Rows are keyed by the account name plus
 * the cloud id.
 */
package com.google.android.apps.gcd.discovery.db.converters;

import android.accounts.Account;
import android.content.ContentValues;
import android.database.Cursor;

import com.google.android.apps.gcd.discovery.db.base.DbColumn;
import com.google.android.apps.gcd.discovery.exceptions.GcdSerializationException;
import com.google.android.apps.gcd.discovery.utils.JsonConverter;
import com.google.api.services.clouddevices.model.Device;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

/**
 * Table converter for {@link Device} class.
 */
public class DeviceConverter extends Converter<Device> {
  private final JsonConverter jsonConverter = JsonConverter.newJsonConverterInstance();
  private final Account account;

  public DeviceConverter(Account account) {
    // The account cannot be null, since both the ACCOUNT column and the primary key are built from
    // its name.
    this.account = Preconditions.checkNotNull(account);
  }

  @Override
  public Device fromCursor(Cursor c) throws GcdSerializationException {
    Preconditions.checkNotNull(c);
    Preconditions.checkArgument(!c.isAfterLast());
    // A cursor without the DEVICE column gives null instead of an exception.
    if (!checkColumnsExist(c, DbColumn.DEVICE)) {
      return null;
    }
    String deviceJson = c.getString(c.getColumnIndexOrThrow(DbColumn.DEVICE.getName()));
    return jsonConverter.deserialize(deviceJson, Device.class);
  }

  @Override
  public ContentValues toContentValues(Device entity) throws GcdSerializationException {
    Preconditions.checkNotNull(entity);
    String deviceJson = jsonConverter.serialize(entity);

    // Add content values
    ContentValues values = createContentValues(getPrimaryKey(entity));
    values.put(DbColumn.ACCOUNT.getName(), account.name);
    values.put(DbColumn.DISPLAY_NAME.getName(), entity.getDisplayName());
    values.put(DbColumn.SYSTEM_NAME.getName(), entity.getSystemName());
    values.put(DbColumn.DEVICE.getName(), deviceJson);
    values.put(DbColumn.CLOUD_ID.getName(), entity.getId());
    return values;
  }

  @Override
  public String getPrimaryKey(Device entity) {
    Preconditions.checkNotNull(entity);
    // A null or empty cloud id fails here. With account name "acct" and id "dev1", the inner call
    // gives "4acct4dev1", and the outer call prefixes that string's length of 10, giving
    // "104acct4dev1".
    Preconditions.checkArgument(!Strings.isNullOrEmpty(entity.getId()));
    // The key combines the account name and the cloud id
    return createPrimaryKey(createPrimaryKey(account.name, entity.getId()));
  }
}
