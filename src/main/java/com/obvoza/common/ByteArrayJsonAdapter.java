/*
 * Gson adapter that writes a byte array as one Base64 JSON string and reads such a string back
 * into bytes. Both directions use Android's Base64 with NO_WRAP, so the text carries no line
 * breaks.
 */
package com.obvoza.common;

import android.util.Base64;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

class ByteArrayJsonAdapter implements JsonDeserializer<byte[]>,
        JsonSerializer<byte[]> {

    @Override
    public byte[] deserialize(JsonElement json, Type typeOfT,
                              JsonDeserializationContext context) {

        // The interface methods only forward to the public helpers, which can also be called
        // directly. Both helpers ignore their type and context arguments.
        return deserializeBytes(json, typeOfT, context);
    }

    @Override
    public JsonElement serialize(byte[] src, Type typeOfSrc,
                                 JsonSerializationContext context) {

        return serializeBytes(src, typeOfSrc, context);
    }

    public byte[] deserializeBytes(JsonElement json, Type typeOfT,
                              JsonDeserializationContext context) {

        // Decoding with the same NO_WRAP flag as serializeBytes lets a value written by this
        // adapter be read back unchanged.
        return Base64.decode(json.getAsString(), Base64.NO_WRAP);
    }

    public JsonElement serializeBytes(byte[] src, Type typeOfSrc,
                                 JsonSerializationContext context) {

        return new JsonPrimitive(Base64.encodeToString(src, Base64.NO_WRAP));
    }

}
