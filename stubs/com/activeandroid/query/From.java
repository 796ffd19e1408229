package com.activeandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stands in for the ActiveAndroid ORM, which no registry serves; own code written from the callers.
 * The table part of a Select or Delete, with its conditions. Every "?" in a condition is bound to
 * the matching argument (booleans as 1/0, dates as milliseconds, enums by name, models by Id).
 */
public final class From {

	private final Class<? extends Model> mType;
	private final boolean mDelete;
	private final StringBuilder mWhere = new StringBuilder();
	private final List<Object> mArguments = new ArrayList<Object>();
	private String mOrderBy;
	private Integer mLimit;

	From(Class<? extends Model> type, boolean delete) {
		mType = type;
		mDelete = delete;
	}

	public From where(String clause, Object... args) {
		if (mWhere.length() > 0) {
			mWhere.append(" AND ");
		}
		mWhere.append('(').append(clause).append(')');
		if (args != null) {
			for (Object arg : args) {
				mArguments.add(Cache.toSqlValue(arg));
			}
		}
		return this;
	}

	public From and(String clause, Object... args) {
		return where(clause, args);
	}

	public From orderBy(String orderBy) {
		mOrderBy = orderBy;
		return this;
	}

	public From limit(int limit) {
		mLimit = limit;
		return this;
	}

	public String toSql() {
		StringBuilder sql = new StringBuilder(mDelete ? "DELETE FROM " : "SELECT * FROM ")
				.append(Cache.getTableName(mType));
		if (mWhere.length() > 0) {
			sql.append(" WHERE ").append(mWhere);
		}
		if (!mDelete) {
			if (mOrderBy != null) {
				sql.append(" ORDER BY ").append(mOrderBy);
			}
			if (mLimit != null) {
				sql.append(" LIMIT ").append(mLimit);
			}
		}
		return sql.toString();
	}

	/** Runs a query with the arguments bound by their own types (null included). */
	private Cursor query(String sql) {
		return Cache.openDatabase().rawQueryWithFactory(new BindingCursorFactory(mArguments), sql, null, null);
	}

	/** Runs the query and loads its rows; a Delete deletes and returns an empty list. */
	public <T extends Model> List<T> execute() {
		if (mDelete) {
			Cache.openDatabase().execSQL(toSql(), mArguments.toArray());
			return Collections.emptyList();
		}
		TableInfo info = Cache.getTableInfo(mType);
		List<T> result = new ArrayList<T>();
		Cursor cursor = query(toSql());
		try {
			while (cursor.moveToNext()) {
				result.add(info.<T>load(cursor));
			}
		} finally {
			cursor.close();
		}
		return result;
	}

	/** The first row, or null; a Delete deletes and returns null. */
	public <T extends Model> T executeSingle() {
		if (mDelete) {
			execute();
			return null;
		}
		limit(1);
		List<T> result = execute();
		return result.isEmpty() ? null : result.get(0);
	}

	public int count() {
		StringBuilder sql = new StringBuilder("SELECT COUNT(*) FROM ").append(Cache.getTableName(mType));
		if (mWhere.length() > 0) {
			sql.append(" WHERE ").append(mWhere);
		}
		Cursor cursor = query(sql.toString());
		try {
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			cursor.close();
		}
	}

	public boolean exists() {
		return count() > 0;
	}

	private static final class BindingCursorFactory implements SQLiteDatabase.CursorFactory {
		private final List<Object> mArguments;

		BindingCursorFactory(List<Object> arguments) {
			mArguments = arguments;
		}

		@Override
		public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
			for (int i = 0; i < mArguments.size(); i++) {
				Object arg = mArguments.get(i);
				if (arg == null) {
					query.bindNull(i + 1);
				} else if (arg instanceof Long) {
					query.bindLong(i + 1, (Long) arg);
				} else if (arg instanceof Double) {
					query.bindDouble(i + 1, (Double) arg);
				} else if (arg instanceof byte[]) {
					query.bindBlob(i + 1, (byte[]) arg);
				} else {
					query.bindString(i + 1, arg.toString());
				}
			}
			return new SQLiteCursor(driver, editTable, query);
		}
	}
}
