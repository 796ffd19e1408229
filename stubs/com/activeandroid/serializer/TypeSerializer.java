package com.activeandroid.serializer;

/**
 * Stands in for the ActiveAndroid ORM, which no registry serves; own code written from the callers.
 * Converts a field of getDeserializedType() to a column value of getSerializedType() and back.
 */
public abstract class TypeSerializer {

	public abstract Class<?> getDeserializedType();

	public abstract Class<?> getSerializedType();

	public abstract Object serialize(Object data);

	public abstract Object deserialize(Object data);
}
