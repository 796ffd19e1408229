package com.activeandroid;

import android.database.sqlite.SQLiteDatabase;

/**
 * Stands in for the ActiveAndroid ORM, which no registry serves; own code written from the callers.
 * Entry point: opens the database of a Configuration and creates its models' tables.
 */
public final class ActiveAndroid {

	private ActiveAndroid() {
	}

	public static synchronized void initialize(Configuration configuration) {
		Cache.initialize(configuration);
	}

	public static synchronized void dispose() {
		Cache.dispose();
	}

	public static SQLiteDatabase getDatabase() {
		return Cache.openDatabase();
	}

	public static void execSQL(String sql) {
		Cache.openDatabase().execSQL(sql);
	}

	public static void beginTransaction() {
		Cache.openDatabase().beginTransaction();
	}

	public static void setTransactionSuccessful() {
		Cache.openDatabase().setTransactionSuccessful();
	}

	public static void endTransaction() {
		Cache.openDatabase().endTransaction();
	}
}
