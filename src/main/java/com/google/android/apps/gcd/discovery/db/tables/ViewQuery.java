package com.google.android.apps.gcd.discovery.db.tables;

import android.accounts.Account;
import android.net.Uri;

import com.google.android.apps.gcd.discovery.db.base.DbColumn;
import com.google.android.apps.gcd.discovery.db.base.DbTable;
import com.google.android.apps.gcd.discovery.db.base.DbView;
import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Representation of a query on multiple tables of a DB view.
 */
public class ViewQuery implements Query {

  private final DbView dbView;
  private final Map<DbTable, TableQuery> tableQueries;

  /**
   * Public constructor creates an empty table query for each table of the view.
   *
   * @param dbView view to which this query targets
   */
  public ViewQuery(DbView dbView) {
    // NOTE: Table queries will be filled by specific calls to the builder
    this.dbView = Preconditions.checkNotNull(dbView);
    // Every view table gets a TableQuery up front, so tableQueries.get never returns null for a
    // table of the view.
    this.tableQueries = new HashMap<>();
    for (DbTable dbTable : dbView.getTables()) {
      tableQueries.put(dbTable, new TableQuery(dbTable));
    }
  }

  /**
   * Clones the table queries from source query.
   *
   * @param query query to be copied
   */
  private ViewQuery(ViewQuery query) {
    // TODO: Check if DbView is immutable
    this.dbView = query.dbView;
    this.tableQueries = new HashMap<>(query.tableQueries.size());
    for (Map.Entry<DbTable, TableQuery> queryEntry : query.tableQueries.entrySet()) {
      // Each TableQuery is copied as well, so filters added to the copy stay out of this query.
      tableQueries.put(queryEntry.getKey(), queryEntry.getValue().copy());
    }
  }

  @Override
  public ViewQuery copy() {
    return new ViewQuery(this);
  }

  @Override
  public Uri getContentUri() {
    return dbView.getContentUri();
  }

  @Override
  public String[] getProjection() {

    List<String> result = new ArrayList<>();

    // Each table is encoded in view order as a count followed by its names. Table a with columns x
    // and y, then table b with no projection, give ["2", "a.x", "a.y", "1", "b.*"].
    for (DbTable table : dbView.getTables()) {

      String[] tableProjection = tableQueries.get(table).getProjection();

      // Store the number of elements on this projection
      result.add(String.valueOf(tableProjection.length));

      // Add all fields relative to one table
      result.addAll(Arrays.asList(tableProjection));
    }

    // Returns all projections concatenated together
    return result.toArray(new String[result.size()]);
  }

  @Override
  public String getSelection() {
    StringBuilder stringBuilder = new StringBuilder();
    for (DbTable table : dbView.getTables()) {

      // Enclose each table selection in parenthesis as separator
      String selection = tableQueries.get(table).getSelection();
      // A table without filters still takes a slot as "()". The result is one parenthesised group
      // per table in view order, e.g. "((a.x in (?)) and (a.y like ?))()": a selection is always
      // wrapped, since one made of several groups also starts with "(" and ends with ")".
      if (selection == null) {
        selection = "()";
      } else {
        selection = new StringBuilder(selection.length() + 2).append("(").append(selection).append(")").toString();
      }

      // Add to selection string
      stringBuilder.append(selection);
    }

    // Return concatenated arg
    return stringBuilder.toString();
  }

  @Override
  public String[] getSelectionArgs() {

    List<String> result = new ArrayList<>();

    for (DbTable table : dbView.getTables()) {

      String[] tableSelectionArgs = tableQueries.get(table).getSelectionArgs();

      // Each table's arguments are prefixed by their count, or "0" when it has none, e.g. ["1",
      // "acc1", "0"].
      if (tableSelectionArgs != null) {
        // Store the number of arguments on this selection
        result.add(String.valueOf(tableSelectionArgs.length));

        // Add all arguments relative to one table
        result.addAll(Arrays.asList(tableSelectionArgs));
      } else {
        // Indicate that there were zero arguments for this table
        result.add(String.valueOf(0));
      }
    }

    // Return all arguments of all joined tables
    return result.toArray(new String[result.size()]);
  }

  @Override
  public String getSortOrder() {
    return null; // TODO Implement sorting
  }

  /**
   * TODO Only use the operator mapping provided by DbView to query (instead of passing DbColumn?)
   */
  public ViewQuery withAccount(DbTable dbTable, Account account) {
    return with(dbTable, DbColumn.ACCOUNT, account.name);
  }

  public ViewQuery with(DbTable dbTable, DbColumn column, String value) {
    return with(dbTable, column, Arrays.asList(value));
  }

  public ViewQuery with(DbTable dbTable, DbColumn column, List<String> values) {
    // Checking membership first turns an unknown table into an IllegalArgumentException instead of
    // a NullPointerException from get.
    Preconditions.checkArgument(dbView.getTables().contains(dbTable));
    tableQueries.get(dbTable).with(column, values);
    return this;
  }

  public ViewQuery withQuery(DbTable dbTable, DbColumn column, String like) {
    return withQuery(dbTable, column, Arrays.asList(like));
  }

  public ViewQuery withQuery(DbTable dbTable, DbColumn column, List<String> like) {
    Preconditions.checkArgument(dbView.getTables().contains(dbTable));
    tableQueries.get(dbTable).withQuery(column, like);
    return this;
  }

  public ViewQuery withProjection(DbTable dbTable, Set<DbColumn> columns) {
    Preconditions.checkArgument(dbView.getTables().contains(dbTable));
    tableQueries.get(dbTable).withProjection(columns);
    return this;
  }

  public ViewQuery without(DbTable dbTable, DbColumn column, String value) {
    return without(dbTable, column, Arrays.asList(value));
  }

  public ViewQuery without(DbTable dbTable, DbColumn column, List<String> values) {
    Preconditions.checkArgument(dbView.getTables().contains(dbTable));
    tableQueries.get(dbTable).without(column, values);
    return this;
  }
}
