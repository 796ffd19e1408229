package com.obvoza.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.dalsato.mobile_shared.enums.ThreatAction;

import java.lang.reflect.Type;

public final class ThreatActionAdapter implements JsonDeserializer
{

	@Override
	public Object deserialize(JsonElement input, Type type, JsonDeserializationContext jdc) throws JsonParseException
	{
	    return parseThreatAction(input, type, jdc);
	}
	
	/**
	 * Exact, case-sensitive match on the constant name(). Unlike valueOf, this never throws for an
	 * unknown name.
	 */
	public ThreatAction parseThreatAction(JsonElement input, Type type, JsonDeserializationContext jdc)
	{
        ThreatAction result = null;

        boolean found = false;
        for (ThreatAction item : ThreatAction.values())
        {
            if (item.name().equals(input.getAsString()))
            {
                result = item;
                found = true;
                break;
            }
        }

        // unknown names fall back to NO_OP
        if (!found)
        {
            result = ThreatAction.NO_OP;
        }

        return result;
    }
}
