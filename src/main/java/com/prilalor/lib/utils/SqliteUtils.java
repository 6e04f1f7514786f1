/*
 * Builds SQLite CREATE TABLE statements as plain strings. The getColumnString overloads each
 * produce one column definition, "name Type" followed by a nullability or default clause, and
 * getSqlString joins such definitions into a full statement. Nothing is executed here; callers
 * pass the result to a database themselves.
 */
package com.prilalor.lib.utils;

import java.util.List;

public class SqliteUtils {

    /**
     * Each constant's text is written verbatim as the column type in the generated SQL.
     */
    public enum SqliteDataType {
        Integer("Integer"), Text("Text"), Long("Long"), Double("Double"), Blob(
                "Blob");
        private final String value;

        public String getValue() {
            return value;
        }

        private SqliteDataType(String value) {
            this.value = value;
        }

    }

    /**
     * 列名字，列数据类型，是否为空，是否自增
     *
     * @param colName
     * @param sqliteDataType
     * @param isNull
     * @param isAutoinCrement
     */
    public static String getColumnString(String colName,
                                         SqliteDataType sqliteDataType, boolean isNull,
                                         boolean isAutoinCrement) {
        // Nullable Integer and Double columns get DEFAULT 0, while other types get DEFAULT NULL.
        // For example, ("id", Integer, false, true) yields "id Integer  NOT NULL  PRIMARY KEY
        // AUTOINCREMENT "; the doubled spaces are harmless in SQL.
        String columnString = colName + " " + sqliteDataType.getValue() + " ";
        if (!isNull) {
            columnString += " NOT NULL ";
        } else {
            if (sqliteDataType == SqliteDataType.Integer
                    || sqliteDataType == SqliteDataType.Double)
                columnString += " DEFAULT 0 ";
            else
                columnString += " DEFAULT NULL ";
        }
        if (isAutoinCrement) {
            columnString += " PRIMARY KEY AUTOINCREMENT ";
        }
        return columnString;
    }

    /**
     * Same as the four-argument version but never adds PRIMARY KEY AUTOINCREMENT.
     */
    public static String getColumnString(String colName,
                                         SqliteDataType sqliteDataType, boolean isNull) {
        String columnString = colName + " " + sqliteDataType.getValue() + " ";
        if (!isNull) {
            columnString += " NOT NULL ";
        } else {
            if (sqliteDataType == SqliteDataType.Integer
                    || sqliteDataType == SqliteDataType.Double)
                columnString += " DEFAULT 0 ";
            else
                columnString += " DEFAULT NULL ";
        }

        return columnString;
    }

    public static String getColumnString(String colName,
                                         SqliteDataType sqliteDataType) {
        // Always treated as nullable, so only the default clause is chosen by type.
        String columnString = colName + " " + sqliteDataType.getValue() + " ";
        if (sqliteDataType == SqliteDataType.Integer
                || sqliteDataType == SqliteDataType.Double)
            columnString += " DEFAULT 0 ";
        else
            columnString += " DEFAULT NULL ";
        return columnString;
    }

    public static String getSqlString(String tableName,
                                      List<String> columnStrs) {
        String sqlStr = "Create TABLE " + tableName + " (";
        int size = columnStrs.size();
        String columnStr = "";
        // Each definition is prefixed with a comma. For example, table "t" with ["a Text", "b
        // Integer"] gives ",a Text,b Integer" and finally "Create TABLE t (a Text,b Integer );".
        for (int i = 0; i < size; i++) {
            columnStr += "," + columnStrs.get(i);
        }
        // Strips the leading comma. An empty list leaves columnStr empty, so substring(1) throws
        // and the list must hold at least one column.
        columnStr = columnStr.substring(1);
        sqlStr += columnStr + " );";
        return sqlStr;
    }
}
