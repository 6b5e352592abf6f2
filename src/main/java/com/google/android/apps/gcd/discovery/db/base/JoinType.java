package com.google.android.apps.gcd.discovery.db.base;

/**
 * How the tables of a {@link DbView} are joined; see {@link RawSqlQueryBuilder}.
 */
public enum JoinType {
  // The first table of the view left joined with the others.
  LEFT_OUTER,
  // Every table in turn left joined with the others, rows of earlier passes excluded.
  FULL_OUTER
}
