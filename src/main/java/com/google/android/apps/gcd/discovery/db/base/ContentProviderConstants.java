package com.google.android.apps.gcd.discovery.db.base;

import android.net.Uri;

/**
 * Constants shared by the database layer and the content provider of the discovery library.
 */
public final class ContentProviderConstants {

  /**
   * Authority of the content provider holding the discovery tables and views. The sync of remote
   * devices runs under the same authority.
   */
  public static final String AUTHORITY =
      "com.google.android.apps.gcd.discovery.GcdDiscoveryContentProviderAuthority";

  /**
   * How a boolean is stored in a column: "1" for true, "0" for false.
   */
  public enum DbBoolean {
    TRUE("1"),
    FALSE("0");

    private final String value;

    DbBoolean(String value) {
      this.value = value;
    }

    public String getValue() {
      return value;
    }
  }

  private ContentProviderConstants() {}

  /**
   * Content URI of a table or view: content://AUTHORITY/name.
   */
  static Uri createContentUri(String name) {
    return Uri.parse("content://" + AUTHORITY + "/" + name);
  }
}
