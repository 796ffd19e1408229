package com.obvoza.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.obvoza.common.logging.LogServices;
import com.obvoza.policy.enums.RiskLevel;

import java.lang.reflect.Type;

/**
 * Deserialize only; there is no serializer, so Gson's default is used for output.
 */
public class RiskLevelAdapter implements JsonDeserializer {
    @Override
    public Object deserialize(JsonElement json, Type type, JsonDeserializationContext jdc) throws JsonParseException {

        return parseRiskLevel(json, type, jdc);
    }

    public RiskLevel parseRiskLevel(JsonElement json, Type type, JsonDeserializationContext jdc)
    {
        RiskLevel riskLevel;

        try
        {
            riskLevel = RiskLevel.fromName(json.getAsString());
        }
        catch (IllegalArgumentException e)
        {
            // Names rejected by fromName become UN and are logged, so one bad value does not abort
            // the parse.
            riskLevel = RiskLevel.UN;
            LogServices.warning("RiskLevel error parsing", e);
        }

        return riskLevel;
    }
}
