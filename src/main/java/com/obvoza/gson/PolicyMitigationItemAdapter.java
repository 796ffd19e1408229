package com.obvoza.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.obvoza.model.policy.PolicyMitigationItem;
import com.obvoza.policy.enums.RiskLevel;
import com.dalsato.mobile_shared.enums.ThreatAction;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * JSON form is {name: {"risk_level": ..., "actions_on": [...], "actions_off": [...]}}, with the
 * outer key as the item's name.
 */
public class PolicyMitigationItemAdapter implements JsonDeserializer, JsonSerializer
{

    /**
     * The inner Gson needs its own RiskLevel and ThreatAction adapters. It must not register this
     * adapter, or fromJson below would recurse.
     */
    private static GsonBuilder gsonBuilder = new GsonBuilder()
            .registerTypeAdapter(RiskLevel.class, new RiskLevelAdapter())
            .registerTypeAdapter(ThreatAction.class, new ThreatActionAdapter());

    @Override
    public Object deserialize(JsonElement json, Type type, JsonDeserializationContext jdc) throws JsonParseException
    {
        return parseMitigationItem(json, type, jdc);
    }

    @Override
    public JsonElement serialize(Object objectToDeserialize, Type typeOfSrc, JsonSerializationContext context)
    {

        return serializeMitigationItem((PolicyMitigationItem)objectToDeserialize, typeOfSrc, context);
    }

    public PolicyMitigationItem parseMitigationItem(JsonElement json, Type type, JsonDeserializationContext jdc)
    {

        Gson gsonMapper = gsonBuilder.create();


        JsonObject jo = json.getAsJsonObject();

        // Only the first key is read; an empty object throws NoSuchElementException.
        Map.Entry<String, JsonElement> kv = jo.entrySet().iterator().next();

        PolicyMitigationItem mitigationItem = gsonMapper.fromJson((kv.getValue()), PolicyMitigationItem.class);

        // The name is not inside the inner object, so it is taken from the outer key.
        mitigationItem.setName(kv.getKey());



        return mitigationItem;
    }

    public JsonElement serializeMitigationItem(PolicyMitigationItem objectToSerialize, Type typeOfSrc, JsonSerializationContext context)
    {
        Gson gsonMapper = gsonBuilder.create();
        JsonObject result = new JsonObject();
        JsonObject contentJo = new JsonObject();

        // Written with toString() but read back with RiskLevel.fromName, so the two must produce
        // and accept the same text.
        contentJo.addProperty("risk_level", objectToSerialize.getRiskLevel().toString());
        // The type token keeps the ThreatAction element type so each action goes through
        // ThreatActionAdapter.
        Type actionListType = new ThreatActionListTypeToken(this).getType();
        contentJo.add("actions_on", gsonMapper.toJsonTree(objectToSerialize.getActionsOn(), actionListType));
        contentJo.add("actions_off", gsonMapper.toJsonTree(objectToSerialize.getActionsOff(), actionListType));

        // The content is wrapped under the item's name, the same shape that parseMitigationItem
        // expects.
        result.add(objectToSerialize.getName(), contentJo);

        return result;
    }
}
