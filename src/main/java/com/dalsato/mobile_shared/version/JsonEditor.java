package com.dalsato.mobile_shared.version;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Edits a JSON message between API versions. The member named arrayName may hold one object or
 * an array of objects; the property is removed from, or added to, each of those objects.
 */
public class JsonEditor {

	public static String removePropertyFromArray(String json, String arrayName, String property) {
		JsonObject root = new JsonParser().parse(json).getAsJsonObject();
		for (JsonObject item : objectsOf(root.get(arrayName))) {
			item.remove(property);
		}
		return root.toString();
	}

	public static String addPropertyToArray(String json, String arrayName, String property, JsonElement value) {
		JsonObject root = new JsonParser().parse(json).getAsJsonObject();
		for (JsonObject item : objectsOf(root.get(arrayName))) {
			item.add(property, value.deepCopy());
		}
		return root.toString();
	}

	private static java.util.List<JsonObject> objectsOf(JsonElement element) {
		java.util.List<JsonObject> objects = new java.util.ArrayList<JsonObject>();
		if (element == null) {
			return objects;
		}
		if (element.isJsonObject()) {
			objects.add(element.getAsJsonObject());
		} else if (element.isJsonArray()) {
			for (JsonElement item : element.getAsJsonArray()) {
				if (item.isJsonObject()) {
					objects.add(item.getAsJsonObject());
				}
			}
		}
		return objects;
	}
}
