package com.obvoza.model.serializers;

import com.activeandroid.serializer.TypeSerializer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

/**
 * Stores an action's parameters (name to value) as a JSON object in a text column.
 */
public class ActionParamsTypeSerializer extends TypeSerializer {

    private static final Gson sGson = new Gson();

    @Override
    public Class<?> getDeserializedType() {
        return Map.class;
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
    public Map<String, String> deserialize(Object data) {
        return data == null ? null : (Map<String, String>) sGson.fromJson(data.toString(), new TypeToken<HashMap<String, String>>(){}.getType());
    }
}
