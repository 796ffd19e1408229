package com.obvoza.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.obvoza.common.logging.LogServices;
import com.obvoza.policy.enums.PolicyItemType;

import java.lang.reflect.Type;

/**
 * Writes PolicyItemType as its JSON name string and reads it back from that name.
 */
public class PolicyItemTypeAdapter implements JsonDeserializer, JsonSerializer {
    @Override
    public Object deserialize(JsonElement json, Type type, JsonDeserializationContext jdc) throws JsonParseException {

        return parseItemType(json, type, jdc);
    }

    @Override
    public JsonElement serialize(Object objectToDeserialize, Type typeOfSrc, JsonSerializationContext context) {

        return serializeItemType((PolicyItemType)objectToDeserialize, typeOfSrc, context);
    }

    public PolicyItemType parseItemType(JsonElement json, Type type, JsonDeserializationContext jdc)
    {
        PolicyItemType result;

        try
        {
            // Other exceptions from getAsString, such as for a JSON object input, are not caught.
            result = PolicyItemType.fromJsonName(json.getAsString());
        }
        catch (IllegalArgumentException e)
        {
            // An unrecognized name becomes UNKNOWN and a warning is logged, so the rest of the
            // parse goes on.
            result = PolicyItemType.UNKNOWN;
            LogServices.warning("PolicyItemType error parsing", e);
        }

        return result;
    }

    public JsonElement serializeItemType(PolicyItemType objectToDeserialize, Type typeOfSrc, JsonSerializationContext context)
    {
        // Uses getJsonName rather than name() so the output round-trips through fromJsonName.
        return new JsonPrimitive(objectToDeserialize.getJsonName());
    }
}
