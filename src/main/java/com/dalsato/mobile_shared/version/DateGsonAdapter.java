package com.dalsato.mobile_shared.version;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Writes a Date as its milliseconds since the epoch. Reads milliseconds (as a number or a numeric
 * string), ISO 8601 text, and the text a plain Gson writes for a Date (US or this machine's
 * locale), so messages written by either side can be read back.
 */
public class DateGsonAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {

	@Override
	public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
		return new JsonPrimitive(src.getTime());
	}

	@Override
	public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		String text = json.getAsString().trim();
		if (text.matches("-?\\d+")) {
			return new Date(Long.parseLong(text));
		}
		for (DateFormat format : formats()) {
			try {
				return format.parse(text);
			} catch (ParseException e) {
				// try the next format
			}
		}
		throw new JsonParseException("Unparseable date: " + text);
	}

	private static DateFormat[] formats() {
		SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US);
		SimpleDateFormat isoSeconds = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US);
		SimpleDateFormat isoUtc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
		isoUtc.setTimeZone(TimeZone.getTimeZone("UTC"));
		return new DateFormat[] {
				DateFormat.getDateTimeInstance(DateFormat.DEFAULT, DateFormat.DEFAULT, Locale.US),
				DateFormat.getDateTimeInstance(DateFormat.DEFAULT, DateFormat.DEFAULT),
				iso, isoSeconds, isoUtc
		};
	}
}
