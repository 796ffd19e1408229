package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.activeandroid.serializer.TypeSerializer;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stands in for the ActiveAndroid ORM, which no registry serves; own code written from the callers.
 * Holds the open helper, the table of each model class and the registered type serializers.
 * Every call asks the helper for the database, so a caller may close what openDatabase() gave it.
 */
public final class Cache {

	private static Configuration sConfiguration;
	private static DatabaseHelper sDatabaseHelper;
	private static final Map<Class<?>, TableInfo> sTables = new LinkedHashMap<Class<?>, TableInfo>();
	private static final Map<Class<?>, TypeSerializer> sSerializers = new LinkedHashMap<Class<?>, TypeSerializer>();

	private Cache() {
	}

	static synchronized void initialize(Configuration configuration) {
		if (sDatabaseHelper != null) {
			if (sConfiguration.getContext() == configuration.getContext()) {
				return;
			}
			// another application instance (a new test run): start over with its database
			dispose();
		}
		sConfiguration = configuration;
		for (Class<? extends TypeSerializer> type : configuration.getTypeSerializers()) {
			try {
				TypeSerializer serializer = type.getDeclaredConstructor().newInstance();
				sSerializers.put(serializer.getDeserializedType(), serializer);
			} catch (ReflectiveOperationException e) {
				throw new IllegalArgumentException("Cannot create type serializer " + type.getName(), e);
			}
		}
		for (Class<? extends Model> type : configuration.getModelClasses()) {
			getTableInfo(type);
		}
		sDatabaseHelper = new DatabaseHelper(configuration);
		openDatabase();
	}

	static synchronized void dispose() {
		if (sDatabaseHelper != null) {
			sDatabaseHelper.close();
		}
		sDatabaseHelper = null;
		sConfiguration = null;
		sTables.clear();
		sSerializers.clear();
	}

	public static synchronized boolean isInitialized() {
		return sDatabaseHelper != null;
	}

	public static Context getContext() {
		return sConfiguration.getContext();
	}

	public static synchronized SQLiteDatabase openDatabase() {
		if (sDatabaseHelper == null) {
			throw new IllegalStateException("ActiveAndroid is not initialized");
		}
		return sDatabaseHelper.getWritableDatabase();
	}

	public static synchronized TableInfo getTableInfo(Class<? extends Model> type) {
		TableInfo info = sTables.get(type);
		if (info == null) {
			info = new TableInfo(type);
			sTables.put(type, info);
		}
		return info;
	}

	public static String getTableName(Class<? extends Model> type) {
		return getTableInfo(type).getTableName();
	}

	/** The serializer registered for exactly this type, else one whose type the given type extends. */
	public static synchronized TypeSerializer getParserForType(Class<?> type) {
		TypeSerializer serializer = sSerializers.get(type);
		if (serializer == null) {
			for (Map.Entry<Class<?>, TypeSerializer> entry : sSerializers.entrySet()) {
				if (entry.getKey().isAssignableFrom(type)) {
					return entry.getValue();
				}
			}
		}
		return serializer;
	}

	/** A value as SQLite stores it: Long, Double, String, byte[] or null. */
	public static Object toSqlValue(Object value) {
		if (value == null) {
			return null;
		}
		TypeSerializer serializer = getParserForType(value.getClass());
		if (serializer != null) {
			value = serializer.serialize(value);
		}
		return toPlainSqlValue(value);
	}

	/** As toSqlValue, without a type serializer. */
	static Object toPlainSqlValue(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof Boolean) {
			return ((Boolean) value) ? 1L : 0L;
		}
		if (value instanceof Date) {
			return ((Date) value).getTime();
		}
		if (value instanceof Enum) {
			return ((Enum<?>) value).name();
		}
		if (value instanceof Model) {
			return ((Model) value).getId();
		}
		if (value instanceof Float || value instanceof Double) {
			return ((Number) value).doubleValue();
		}
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		if (value instanceof byte[] || value instanceof String) {
			return value;
		}
		return value.toString();
	}

	/** Creates the table of every configured model that the database does not hold yet. */
	private static final class DatabaseHelper extends SQLiteOpenHelper {
		private final Configuration mConfiguration;

		DatabaseHelper(Configuration configuration) {
			super(configuration.getContext(), configuration.getDatabaseName(), null, configuration.getDatabaseVersion());
			mConfiguration = configuration;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			createTables(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			createTables(db);
		}

		@Override
		public void onOpen(SQLiteDatabase db) {
			createTables(db);
		}

		private void createTables(SQLiteDatabase db) {
			for (Class<? extends Model> type : mConfiguration.getModelClasses()) {
				db.execSQL(getTableInfo(type).getCreateTableSql());
			}
		}
	}
}
