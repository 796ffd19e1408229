package com.obvoza.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.obvoza.model.policy.PolicyActionParam;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * Reads {"name": {"k": "v"}} into a PolicyActionParam named "name" with map {k=v}.
 */
public class PolicyActionParamAdapter implements JsonDeserializer {

    private static final Type mapType = new StringMapTypeToken().getType();

    private static GsonBuilder gsonBuilder = new GsonBuilder();

    @Override
    public Object deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jdc) throws JsonParseException
    {
        return parsePolicyActionParam(jsonElement, type, jdc);
    }

    public PolicyActionParam parsePolicyActionParam(JsonElement jsonElement, Type type, JsonDeserializationContext jdc)
    {
        // Plain Gson with no custom adapters, so the value must be an object whose values are
        // strings.
        Gson gsonMapper = gsonBuilder.create();


        // Throws IllegalStateException if the input is not a JSON object. An empty object throws
        // NoSuchElementException below.
        JsonObject jo = jsonElement.getAsJsonObject();

        // assuming one mapping per object.
        Map.Entry<String, JsonElement> kv = jo.entrySet().iterator().next();

        Map<String, String> paramMap = gsonMapper.fromJson(kv.getValue(), mapType);

        return new PolicyActionParam(kv.getKey(), paramMap);

    }

}
