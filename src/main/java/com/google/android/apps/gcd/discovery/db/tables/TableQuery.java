package com.google.android.apps.gcd.discovery.db.tables;

import android.accounts.Account;
import android.net.Uri;

import com.google.android.apps.gcd.discovery.db.base.DbColumn;
import com.google.android.apps.gcd.discovery.db.base.DbTable;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Representation of a query performed over a single table in the DB.
 */
public class TableQuery implements Query {

  private final DbTable dbTable;
  private final Set<String> projection;
  /**
   * Keys are full "table.column" names. HashMultimap drops duplicate column/value pairs, so
   * with(ID, ["a", "a"]) yields "in (?)" with a single argument.
   */
  private final Multimap<String, String> withArgs;
  private final Multimap<String, String> withoutArgs;
  private final Multimap<String, String> withQueryArgs;

  public TableQuery(DbTable dbTable) {
    this.dbTable = Preconditions.checkNotNull(dbTable);
    this.projection = new HashSet<>();
    this.withArgs = HashMultimap.create();
    this.withQueryArgs = HashMultimap.create();
    this.withoutArgs = HashMultimap.create();
  }

  /**
   * Creates a full copy of the query specifying DB actions
   */
  private TableQuery(TableQuery query) {
    this.dbTable = query.dbTable;
    // New collections are made, so filters added to the copy never reach the original. Only
    // dbTable is shared.
    this.projection = new HashSet<>(query.projection);
    this.withArgs = HashMultimap.create(query.withArgs);
    this.withQueryArgs = HashMultimap.create(query.withQueryArgs);
    this.withoutArgs = HashMultimap.create(query.withoutArgs);
  }

  @Override
  public TableQuery copy() {
    return new TableQuery(this);
  }

  @Override
  public Uri getContentUri() {
    return dbTable.getContentUri();
  }

  @Override
  public String[] getProjection() {
    // With no projection set, every column is selected as "t.*" for table name t.
    return projection.isEmpty() ? new String[]{dbTable.getName() + ".*"} : getProjection(projection);
    // NOTE: When none specified, return ALL fields as tablename.*
  }

  @Override
  public String getSelection() {
    // Build SQL clauses
    String clauseForWhere = getExactMatchSqlClause(withArgs, true);
    // Clauses are joined in the order with, like, without. getSelectionArgs emits arguments in
    // that same order and walks the same keySet order, so placeholders and arguments line up only
    // while the maps are not changed between the two calls.
    String clauseForWhereQuery = getWhereWithQuerySqlClause(withQueryArgs);
    String clauseForWithout = getExactMatchSqlClause(withoutArgs, false);

    // Build selection using separator clause and skipping null strings
    String selection = Joiner.on(" and ")
        .skipNulls()
        .join(clauseForWhere, clauseForWhereQuery, clauseForWithout);

    // skipNulls drops absent clause groups. With none at all the joined string is empty and is
    // returned as null.
    return Strings.isNullOrEmpty(selection) ? null : selection;
    // NOTE: If empty, returns null so that selection is ignored by DB query
  }

  @Override
  public String[] getSelectionArgs() {
    // Collect arguments by iterating on argument maps and flat-mapping them
    List<String> args = new ArrayList<>();

    // Process "with" matches
    for (String column : withArgs.keySet()) {
      args.addAll(withArgs.get(column));
    }

    // Process "with" likely matches
    for (String column : withQueryArgs.keySet()) {
      // A null term is appended by StringBuilder as "%null%".
      for (String option : withQueryArgs.get(column)) {
        // NOTE: LIKE operator has wildcards, so we need to add them as "%term%"
        args.add(new StringBuilder(String.valueOf(option).length() + 2).append("%").append(option).append("%").toString());
      }
    }

    // Process "without" matches
    for (String column : withoutArgs.keySet()) {
      args.addAll(withoutArgs.get(column));
    }

    // Return all arguments
    return args.isEmpty() ? null : args.toArray(new String[args.size()]);
    // NOTE: If empty, returns null so that selection is ignored by DB query
  }

  @Override
  public String getSortOrder() {
    return null; // TODO Implement sorting
  }

  /**
   * TODO Only use the operator mapping provided by DbView to query (instead of passing DbColumn?)
   */
  public TableQuery withAccount(Account account) {
    // A null account throws. account.name is matched exactly against the ACCOUNT column.
    return with(DbColumn.ACCOUNT, account.name);
  }

  public TableQuery with(DbColumn column, String value) {
    return with(column, Arrays.asList(value));
  }

  public TableQuery with(DbColumn column, List<String> values) {
    // putAll adds to existing values, so repeated calls on one column widen its "in" list (any
    // value matches) rather than narrowing it.
    withArgs.putAll(getFullColumnName(column), values);
    return this;
  }

  public TableQuery withQuery(DbColumn column, String like) {
    return withQuery(column, Arrays.asList(like));
  }

  public TableQuery withQuery(DbColumn column, List<String> like) {
    // Like terms are ORed both within a column and across columns, so any single matching term is
    // enough.
    withQueryArgs.putAll(getFullColumnName(column), like);
    return this;
  }

  public TableQuery withProjection(Set<DbColumn> columns) {
    Preconditions.checkNotNull(columns);
    // Were columns on projection actually in the original table?
    for (DbColumn column : columns) {
      // All columns are checked before the projection is cleared, so a rejected call leaves the
      // previous projection in place.
      Preconditions.checkArgument(dbTable.getDbColumns().contains(column));
    }
    // Replaces, rather than extends, any earlier projection.
    projection.clear();
    for (DbColumn column : columns) {
      projection.add(getFullColumnName(column));
    }
    return this;
  }

  public TableQuery without(DbColumn column, String value) {
    return without(column, Arrays.asList(value));
  }

  public TableQuery without(DbColumn column, List<String> values) {
    withoutArgs.putAll(getFullColumnName(column), values);
    return this;
  }

  /**
   * Builds a selection string by doing exact match with the columns.
   *
   * Examples:
   * (foo in (?))
   * (foo in (?,?))
   * (foo not in (?))
   * (foo in (?) and foo2 in (?,?))
   *
   * @param argsMap        map of columns to single/empty
   * @param positiveSearch true to search for containment; false to exclude the terms
   * @return a single clause string using "in"/"not in" 'AND'-ed and enclosed in paranthesis
   */
  private String getExactMatchSqlClause(Multimap<String, String> argsMap, boolean positiveSearch) {

    String predicate = positiveSearch ? "in" : "not in";

    // Build a list of columns with selection clauses
    List<String> clausesPerColumn = new ArrayList<>(argsMap.size());
    if (!argsMap.isEmpty()) {
      // Example: column "t.id" with two values gives "t.id in (?,?)". Two columns give "(t.id in
      // (?,?) and t.name in (?))".
      for (String column : argsMap.keySet()) {

        // Build clause
        String clauseFormat = new StringBuilder(predicate.length() + 8)
            .append("%s ").append(predicate).append(" (%s)")
            .toString();
        // Uncommon: `foo in (?,?,?)`
        // Common: `foo in (?)` or `foo not in (?)`
        String clause = String.format(clauseFormat, column,
            Joiner.on(",").join(Collections.nCopies(argsMap.get(column).size(), "?")));

        // Add clause to list
        clausesPerColumn.add(clause);
      }
    }

    // If empty, return null doing nothing
    if (clausesPerColumn.isEmpty()) return null;

    // Join the clauses
    String clauses = Joiner.on(" and ").join(clausesPerColumn);
    return new StringBuilder(clauses.length() + 2).append("(").append(clauses).append(")").toString();
  }

  /**
   * Builds a "like" selection string using placeholders for the values.
   *
   * @param argsMap map of columns to single/empty values
   * @return multiple clauses "foo like ?" separated by 'OR' and enclosed in parenthesis
   */
  private String getWhereWithQuerySqlClause(Multimap<String, String> argsMap) {

    // Build a list of columns with selection clauses
    List<String> clausesPerColumn = new ArrayList<>(argsMap.size());
    if (!argsMap.isEmpty()) {
      for (String column : argsMap.keySet()) {

        // Build clause
        String eachClause = column + " like ?"; // Example: foo like ?
        // Two terms on "t.name" give "t.name like ? or t.name like ?". The outer parentheses keep
        // these ORs grouped when getSelection joins clauses with " and ".
        List<String> eachClauseAsList = Collections.nCopies(argsMap.get(column).size(), eachClause);
        String clause = Joiner.on(" or ").join(eachClauseAsList);

        // Add clause to list
        clausesPerColumn.add(clause);
      }
    }

    // If empty, return null doing nothing
    if (clausesPerColumn.isEmpty()) return null;

    // Join the clauses
    String clauses = Joiner.on(" or ").join(clausesPerColumn);
    return new StringBuilder(clauses.length() + 2).append("(").append(clauses).append(")").toString();
  }

  /**
   * Converts a set of column names to project to a String array.
   *
   * @param dbColumns columns to project to
   * @return columns to project to as strings
   */
  private String[] getProjection(Set<String> dbColumns) {
    // Order follows the HashSet and is not the order in which the columns were given.
    return dbColumns.toArray(new String[dbColumns.size()]);
  }

  /**
   * @param column relevant column of the table
   * @return full column name with table name
   */
  private String getFullColumnName(DbColumn column) {
    // String.valueOf turns a null name into "null" instead of throwing. Example: table "t" and
    // column "id" give "t.id".
    String table = String.valueOf(dbTable.getName());
    String name = String.valueOf(column.getName());
    return new StringBuilder(table.length() + 1 + name.length()).append(table).append(".").append(name).toString();
  }
}
