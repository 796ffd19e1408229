package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.serializer.TypeSerializer;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the ActiveAndroid ORM, which no registry serves; own code written from the callers.
 * Maps one Model class to its table: the "Id" INTEGER PRIMARY KEY AUTOINCREMENT column plus one
 * column per @Column field (of its class and superclasses up to Model).
 */
public final class TableInfo {

	public static final String ID_COLUMN = "Id";

	private final Class<? extends Model> mType;
	private final String mTableName;
	private final Map<Field, String> mColumns = new LinkedHashMap<Field, String>();

	TableInfo(Class<? extends Model> type) {
		mType = type;
		Table table = type.getAnnotation(Table.class);
		mTableName = table != null ? table.name() : type.getSimpleName();
		List<Class<?>> hierarchy = new ArrayList<Class<?>>();
		for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
			hierarchy.add(0, c);
		}
		for (Class<?> c : hierarchy) {
			for (Field field : c.getDeclaredFields()) {
				Column column = field.getAnnotation(Column.class);
				if (column == null || Modifier.isStatic(field.getModifiers())) {
					continue;
				}
				field.setAccessible(true);
				mColumns.put(field, column.name().length() > 0 ? column.name() : field.getName());
			}
		}
	}

	public Class<? extends Model> getType() {
		return mType;
	}

	public String getTableName() {
		return mTableName;
	}

	public List<String> getColumnNames() {
		List<String> names = new ArrayList<String>();
		names.add(ID_COLUMN);
		names.addAll(mColumns.values());
		return names;
	}

	String getCreateTableSql() {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(mTableName)
				.append(" (").append(ID_COLUMN).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
		for (Map.Entry<Field, String> column : mColumns.entrySet()) {
			sql.append(", ").append(column.getValue()).append(' ').append(sqlType(column.getKey().getType()));
		}
		return sql.append(')').toString();
	}

	private static String sqlType(Class<?> type) {
		TypeSerializer serializer = Cache.getParserForType(type);
		if (serializer != null) {
			type = serializer.getSerializedType();
		}
		if (type == boolean.class || type == Boolean.class || type == int.class || type == Integer.class
				|| type == long.class || type == Long.class || type == short.class || type == Short.class
				|| type == byte.class || type == Byte.class || Date.class.isAssignableFrom(type)
				|| Model.class.isAssignableFrom(type)) {
			return "INTEGER";
		}
		if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
			return "REAL";
		}
		if (type == byte[].class) {
			return "BLOB";
		}
		return "TEXT";
	}

	ContentValues toContentValues(Model model) {
		ContentValues values = new ContentValues();
		for (Map.Entry<Field, String> column : mColumns.entrySet()) {
			Field field = column.getKey();
			Object value;
			try {
				value = field.get(model);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
			TypeSerializer serializer = value == null ? null : Cache.getParserForType(field.getType());
			if (serializer != null) {
				value = serializer.serialize(value);
			}
			put(values, column.getValue(), Cache.toPlainSqlValue(value));
		}
		return values;
	}

	private static void put(ContentValues values, String key, Object value) {
		if (value == null) {
			values.putNull(key);
		} else if (value instanceof Long) {
			values.put(key, (Long) value);
		} else if (value instanceof Double) {
			values.put(key, (Double) value);
		} else if (value instanceof byte[]) {
			values.put(key, (byte[]) value);
		} else {
			values.put(key, value.toString());
		}
	}

	/** Builds a model from the cursor's current row. */
	public <T extends Model> T load(Cursor cursor) {
		try {
			Constructor<? extends Model> constructor = mType.getDeclaredConstructor();
			constructor.setAccessible(true);
			Model model = constructor.newInstance();
			int idIndex = cursor.getColumnIndex(ID_COLUMN);
			if (idIndex != -1 && !cursor.isNull(idIndex)) {
				model.setId(cursor.getLong(idIndex));
			}
			for (Map.Entry<Field, String> column : mColumns.entrySet()) {
				int index = cursor.getColumnIndex(column.getValue());
				if (index == -1) {
					continue;
				}
				Field field = column.getKey();
				Class<?> type = field.getType();
				TypeSerializer serializer = Cache.getParserForType(type);
				Object value;
				if (serializer != null) {
					value = serializer.deserialize(read(cursor, index, serializer.getSerializedType()));
				} else {
					value = read(cursor, index, type);
				}
				if (value != null || !type.isPrimitive()) {
					field.set(model, value);
				}
			}
			@SuppressWarnings("unchecked")
			T result = (T) model;
			return result;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot load " + mType.getName(), e);
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object read(Cursor cursor, int index, Class<?> type) {
		if (cursor.isNull(index)) {
			return null;
		}
		if (type == String.class) {
			return cursor.getString(index);
		}
		if (type == int.class || type == Integer.class) {
			return cursor.getInt(index);
		}
		if (type == long.class || type == Long.class) {
			return cursor.getLong(index);
		}
		if (type == short.class || type == Short.class) {
			return cursor.getShort(index);
		}
		if (type == byte.class || type == Byte.class) {
			return (byte) cursor.getInt(index);
		}
		if (type == boolean.class || type == Boolean.class) {
			return cursor.getInt(index) != 0;
		}
		if (type == double.class || type == Double.class) {
			return cursor.getDouble(index);
		}
		if (type == float.class || type == Float.class) {
			return cursor.getFloat(index);
		}
		if (type == char.class || type == Character.class) {
			String s = cursor.getString(index);
			return s.length() > 0 ? s.charAt(0) : null;
		}
		if (type == byte[].class) {
			return cursor.getBlob(index);
		}
		if (Date.class.isAssignableFrom(type)) {
			return new Date(cursor.getLong(index));
		}
		if (type.isEnum()) {
			try {
				return Enum.valueOf((Class<? extends Enum>) type, cursor.getString(index));
			} catch (IllegalArgumentException e) {
				return null;
			}
		}
		if (Model.class.isAssignableFrom(type)) {
			return Model.load((Class<? extends Model>) type, cursor.getLong(index));
		}
		return cursor.getString(index);
	}
}
