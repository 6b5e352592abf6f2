package com.google.android.apps.gcd.discovery.db.base;

import android.database.DatabaseUtils;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builder for raw sql queries used in the base layer of the application.
 */
public class RawSqlQueryBuilder {
  /**
   * Creates an sql query to a view on the Gcd database.
   */
  public String createViewQuery(DbView view, String[] projection, String selection,
      String[] selectionArgs, String sortOrder) {
    // Each join type yields one statement. Callers pass selection and selectionArgs with one slot
    // per view table, in view order.
    String rawSqlQuery;

    if (view.getJoinType() == JoinType.LEFT_OUTER) {
      // Left outer join the first table of the view with the other tables
      rawSqlQuery = createSqlSelectionWithJoin(view, view.getTables().get(0), new HashSet<DbTable>(),
          projection, selection, selectionArgs);
    } else if (view.getJoinType() == JoinType.FULL_OUTER) {
      // Perform left outer join on every combination of 2 tables, sort of emulating
      // a full outer join behaviour
      Set<DbTable> excludeTables = new HashSet<>();
      // Each table takes a turn as the driving table. For tables A, B, C the passes are: A joined
      // with B and C; B joined with A and C where A's join column is null; C joined with A and B
      // where A's and B's join columns are null.
      List<String> joins = new ArrayList<>();
      for (DbTable table : view.getTables()) {
        joins.add(createSqlSelectionWithJoin(view, table, excludeTables, projection, selection,
            selectionArgs));
        // Added after the call, so a table is never excluded from its own pass, only from the
        // passes after it.
        excludeTables.add(table);
      }
      // Union all does not drop duplicate rows. The null conditions keep each pass from repeating
      // rows that an earlier pass already matched.
      rawSqlQuery = Joiner.on(" union all ").join(joins);
    } else {
      // A null join type also ends up here.
      throw new IllegalArgumentException("Unsupported join type");
    }

    if (!Strings.isNullOrEmpty(sortOrder)) {
      rawSqlQuery += " order by " + sortOrder;
    }

    return rawSqlQuery;
  }

  /**
   * Creates an SQL statement that left joins a table with the other tables of a view excepting
   * tables given through the excludeTables argument which do not participate in the join.
   */
  String createSqlSelectionWithJoin(DbView view, DbTable queryTable, Set<DbTable> excludeTables,
      String[] projection, String selection, String[] selectionArgs) {
    // Define projection
    List<String> tableFullProjectionList = new ArrayList<>();
    // The column list is built from every table in view order, whichever table drives the query.
    // This keeps the branches of the union all aligned column for column.
    for (DbTable table : view.getTables()) {
      tableFullProjectionList.addAll(getArgumentsListForIndex(projection,
              tableIndex(view, table), false));
    }
    String selectionStatement =
        String.format("select %s from %s",
            Joiner.on(", ").join(tableFullProjectionList),
            createTableSqlSelect(view, queryTable, projection, selection, selectionArgs));

    // Create sql query
    List<String> joinStatements = new ArrayList<>();
    // Identity comparison. The query table is an element of the view's own table list.
    for (DbTable table : view.getTables()) {
      if (table != queryTable) {
        joinStatements.add(createSqlJoinStatement(view, queryTable, table, projection, selection,
            selectionArgs));
      }
    }
    // With a single table there are no joins, and this is an empty string.
    String joins = Joiner.on(" ").skipNulls().join(joinStatements);
    // This is null when nothing is excluded. The skipNulls below drops it.
    String exclusions = createSqlJoinExcludeStatement(view, excludeTables);

    return Joiner.on(" ").skipNulls().join(selectionStatement, joins, exclusions);
  }

  /**
   * Creates an SQL statement for selecting entries from a table.
   */
  String createTableSqlSelect(DbView view, DbTable table, String[] projection, String selection,
      String[] selectionArgs) {
    // Create the projection
    String selectStatement =
        String.format("select %s from %s", 
            Joiner.on(",").join(getArgumentsListForIndex(projection, tableIndex(view, table), false)), 
            table.getName());

    // Create the selection
    String subSelection = getSelectionForIndex(
        selection, view.getTables().size(), tableIndex(view, table));
    // An empty bracket group, such as "()", means this table gets no where clause.
    if (!Strings.isNullOrEmpty(subSelection)) {
      // Clear up arguments to replace in the selection statement
      List<String> selectionArgsList = getArgumentsListForIndex(selectionArgs,
          tableIndex(view, table), true);
      // Each '?' is replaced in order by a quoted, escaped literal taken from this table's slot in
      // selectionArgs. For "(name = ?)()" with args {"1","foo","0"}, table 0 gets "name = 'foo'"
      // and table 1 gets no condition.
      subSelection = String.format(subSelection.replace("%", "%%").replaceAll("\\?", "%s"),
          selectionArgsList.toArray(new Object[selectionArgsList.size()]));

      // Add where statement to the selection
      subSelection = Joiner.on(" ").join(
          selectStatement, "where " + subSelection);
    } else {
      subSelection = selectStatement;
    }

    // Pack into a subscript
    return "(" + subSelection + ") as " + table.getName();
  }

  /**
   * Creates a left outer join clause that joins a query table on a specified table index.
   */
  String createSqlJoinStatement(DbView view, DbTable queryTable, DbTable joinTable,
      String[] projection, String selection, String[] selectionArgs) {
    // Both sides are qualified with table names, which match the aliases given to the subqueries.
    return String.format("left outer join %s on (%s == %s)",
        createTableSqlSelect(view, joinTable, projection, selection, selectionArgs),
        getJoinColumn(view, queryTable), getJoinColumn(view, joinTable));
  }

  /**
   * Creates a where clause that drops the rows whose join columns of the given tables are not
   * null, i.e. rows already matched by those tables.
   */
  String createSqlJoinExcludeStatement(DbView view, Set<DbTable> excludeTables) {
    // Callers join with skipNulls, so null stands for "no clause".
    String excludeStatement = null;

    // Only build a clause if there are tables to exclude
    if (!excludeTables.isEmpty()) {
      // Prepare a list of join column names
      List<String> joinColumns = new ArrayList<>();
      // Set order is unspecified. The conditions are ANDed, so order does not affect the result.
      for (DbTable table : excludeTables) {
        joinColumns.add(getJoinColumn(view, table));
      }
      // Create a list of conditions, e.g. "(column1 is null) and (column2 is null) ..."
      excludeStatement = String.format(
          "where " + Joiner.on(" and ").join(Collections.nCopies(joinColumns.size(), "(%s is null)")),
          joinColumns.toArray(new Object[joinColumns.size()]));
    }

    // A null value reveals that there is no exclusion of tables to be done.
    return excludeStatement;
  }

  /**
   * Returns the elements belonging to the given index from a length-prefixed argument array.
   */
  private List<String> getArgumentsListForIndex(String[] argsList, int index,
      boolean escapeString) {
    // Find the elements corresponding with the index
    int offset = 0;
    // Arguments are length-prefixed groups, one group per table. For {"2","a","b","1","c"} and
    // index 1, the offset skips 2+1 entries to reach 3, and the result is {"c"}. An empty group is
    // written as "0".
    for (int i = 0; i < index; ++i) {
      offset += Integer.valueOf(argsList[offset]) + 1;
    }
    // A count that is not numeric throws NumberFormatException. A count larger than the remaining
    // entries throws ArrayIndexOutOfBoundsException.
    int arrayLength = Integer.valueOf(argsList[offset]);

    // Return the elements
    List<String> queryArguments = new ArrayList<>();
    for (int i = offset + 1; i < offset + arrayLength + 1; ++i) {
      queryArguments.add(escapeString ? DatabaseUtils.sqlEscapeString(argsList[i]) :
          argsList[i]);
    }
    return queryArguments;
  }

  /**
   * Returns the bracketed selection clause corresponding to the given index.
   */
  private String getSelectionForIndex(String selection, int totalNumberOfSelections, int index) {
    // The selection must be exactly N bracketed groups side by side. For N = 2 that looks like "(a
    // = ?)(b = ?)".
    String regex = "\\((.*)\\)";
    String matcherString = Joiner.on("").join(Collections.nCopies(totalNumberOfSelections,
            regex));
    Pattern pattern = Pattern.compile(matcherString);
    Matcher matcher = pattern.matcher(selection);
    // If the selection does not match, the group() call below throws IllegalStateException.
    matcher.matches();
    // Group 0 is the whole match, so table i is group i+1.
    return matcher.group(index + 1);
  }

  /**
   * Returns the index of a table, as it's defined by the view.
   */
  private int tableIndex(DbView view, DbTable table) {
    // This returns -1 when the table is not part of the view.
    return view.getTables().indexOf(table);
  }

  /**
   * Returns the complete name of the join column associated with a table in a view.
   */
  private String getJoinColumn(DbView view, DbTable table) {
    // getJoinOnColumns is read in parallel with getTables, by position.
    int tableIndex = view.getTables().indexOf(table);
    return view.getTables().get(tableIndex).getName() + "." +
        view.getJoinOnColumns().get(tableIndex).getName();
  }
}
