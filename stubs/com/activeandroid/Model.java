package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Stands in for the ActiveAndroid ORM, which no registry serves; own code written from the callers.
 * A stored row: save() inserts it (and takes the new Id) or updates the row with its Id;
 * delete() removes that row.
 */
public abstract class Model {

	private Long mId;

	public Model() {
	}

	public final Long getId() {
		return mId;
	}

	final void setId(Long id) {
		mId = id;
	}

	public final Long save() {
		TableInfo info = Cache.getTableInfo(getClass());
		ContentValues values = info.toContentValues(this);
		SQLiteDatabase db = Cache.openDatabase();
		if (mId == null) {
			long id = db.insert(info.getTableName(), null, values);
			if (id != -1) {
				mId = id;
			}
		} else {
			db.update(info.getTableName(), values, TableInfo.ID_COLUMN + " = ?", new String[] { mId.toString() });
		}
		return mId;
	}

	public final void delete() {
		if (mId == null) {
			return;
		}
		TableInfo info = Cache.getTableInfo(getClass());
		Cache.openDatabase().delete(info.getTableName(), TableInfo.ID_COLUMN + " = ?", new String[] { mId.toString() });
		mId = null;
	}

	public static <T extends Model> T load(Class<T> type, long id) {
		TableInfo info = Cache.getTableInfo(type);
		Cursor cursor = Cache.openDatabase().rawQuery("SELECT * FROM " + info.getTableName() + " WHERE "
				+ TableInfo.ID_COLUMN + " = ?", new String[] { Long.toString(id) });
		try {
			return cursor.moveToFirst() ? info.<T>load(cursor) : null;
		} finally {
			cursor.close();
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		Long otherId = ((Model) obj).mId;
		return mId == null ? otherId == null : mId.equals(otherId);
	}

	@Override
	public int hashCode() {
		return mId == null ? 0 : mId.hashCode();
	}

	@Override
	public String toString() {
		return Cache.getTableName(getClass()) + "@" + mId;
	}
}
