/*
 * Pairs each ACL role with the lowercase string returned by getRole, from manager through viewer
 * plus unknown.
 */
package com.google.android.apps.gcd.discovery.data;

/**
 * AclRole holds values for ACL roles.
 */
public enum AclRole {
  MANAGER("manager"),
  OWNER("owner"),
  ROBOT("robot"),
  USER("user"),
  VIEWER("viewer"),
  UNKNOWN("unknown");

  private final String role;

  private AclRole(String role) {
    this.role = role;
  }

  public String getRole() {
    return role;
  }
}
