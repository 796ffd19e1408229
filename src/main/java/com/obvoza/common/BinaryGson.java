package com.obvoza.common;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.inject.Singleton;

@Singleton
public class BinaryGson {

    /**
     * Builds a Gson where byte arrays go through ByteArrayJsonAdapter instead of Gson's default
     * JSON array of numbers.
     */
    public Gson createGson()
    {
        Gson gson = new GsonBuilder()
                .registerTypeHierarchyAdapter(byte[].class, new ByteArrayJsonAdapter())
                .create();
        return gson;
    }
}
