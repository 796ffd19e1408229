package com.obvoza.gson;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * Keeps Map<String, String> as a type despite erasure, so Gson builds a string map.
 */
final class StringMapTypeToken
        extends TypeToken<Map<String, String>>
{
}
