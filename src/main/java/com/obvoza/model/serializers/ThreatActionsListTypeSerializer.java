/*
 * Lets ActiveAndroid store an ArrayList of ThreatAction as one JSON string column and read it
 * back, using Gson with ThreatActionAdapter registered for the elements.
 */
package com.obvoza.model.serializers;

import com.activeandroid.serializer.TypeSerializer;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.obvoza.gson.ThreatActionAdapter;
import com.dalsato.mobile_shared.enums.ThreatAction;

import java.util.ArrayList;

public class ThreatActionsListTypeSerializer extends TypeSerializer {

    /**
     * Configured once in the static block; every serialize and deserialize call builds a fresh
     * Gson from it.
     */
    private static GsonBuilder sGsonBuilder = new GsonBuilder();

    static {
        sGsonBuilder.registerTypeAdapter(ThreatAction.class, new ThreatActionAdapter());
    }

    @Override
    public Class<?> getDeserializedType() {
        return ArrayList.class;
    }

    @Override
    public Class<?> getSerializedType() {
        return String.class;
    }

    @Override
    public String serialize(Object data) {
        return data == null ? null : sGsonBuilder.create().toJson(data);
    }

    @Override
    public ArrayList<ThreatAction> deserialize(Object data) {
        // The TypeToken keeps the element type, so entries come back as ThreatAction through the
        // adapter; null stays null in both directions.
        return data == null ? null : (ArrayList<ThreatAction>) sGsonBuilder.create().fromJson(data.toString(), new TypeToken<ArrayList<ThreatAction>>(){}.getType());
    }
}
