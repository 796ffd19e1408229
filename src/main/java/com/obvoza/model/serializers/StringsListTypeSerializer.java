package com.obvoza.model.serializers;

import com.activeandroid.serializer.TypeSerializer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores a list of strings as a JSON array in a text column.
 */
public class StringsListTypeSerializer extends TypeSerializer {

    private static final Gson sGson = new Gson();

    @Override
    public Class<?> getDeserializedType() {
        return List.class;
    }

    @Override
    public Class<?> getSerializedType() {
        return String.class;
    }

    @Override
    public String serialize(Object data) {
        return data == null ? null : sGson.toJson(data);
    }

    @Override
    public List<String> deserialize(Object data) {
        return data == null ? null : (List<String>) sGson.fromJson(data.toString(), new TypeToken<ArrayList<String>>(){}.getType());
    }
}
