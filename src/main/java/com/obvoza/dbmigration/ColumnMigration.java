package com.obvoza.dbmigration;

/**
 * One column that an upgrade adds: the column's name, the ALTER TABLE statement that adds it and
 * the table it belongs to. DBHelper runs the statement only when the table lacks the column.
 */
public class ColumnMigration {

	private final String mColumnName;
	private final String mSql;
	private final String mTableName;

	public ColumnMigration(String columnName, String sql, String tableName) {
		mColumnName = columnName;
		mSql = sql;
		mTableName = tableName;
	}

	public String getColumnName() {
		return mColumnName;
	}

	public String getSql() {
		return mSql;
	}

	public String getTableName() {
		return mTableName;
	}
}
