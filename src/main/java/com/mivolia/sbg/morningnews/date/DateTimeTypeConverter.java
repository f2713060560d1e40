/*
 * Converts Joda DateTime values to and from JSON strings for Gson, using a pattern-based
 * formatter. The default pattern is year-month-day then 24-hour time to the second. Serializing
 * prints the value with that formatter. Deserializing parses with the same pattern and falls back
 * to Gson's own Date parsing when the text does not match.
 */
package com.mivolia.sbg.morningnews.date;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DateTimeTypeConverter implements
        JsonSerializer<DateTime>, JsonDeserializer<DateTime> {

    private DateTimeFormatter mDateFormat;

    public DateTimeTypeConverter() {
        mDateFormat = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
    }

    public DateTimeTypeConverter(String pattern) {
        mDateFormat = DateTimeFormat.forPattern(pattern);
    }

    @Override
    public JsonElement serialize(DateTime src, Type typeOfSrc,
                                 JsonSerializationContext context) {
        // Prints the fields in the DateTime's own zone, with no zone conversion.
        return new JsonPrimitive(mDateFormat.print(src));
    }

    @Override
    public DateTime deserialize(JsonElement json, Type typeOfT,
                                JsonDeserializationContext context)  throws JsonParseException {

        DateTime dateTime;
        try {
            // withZoneRetainFields keeps the parsed wall-clock fields and labels them UTC. For
            // example, the time 08:30:00 becomes 08:30 UTC whatever the device zone is.
            dateTime = mDateFormat.parseDateTime(json.getAsString()).withZoneRetainFields(DateTimeZone.UTC);
        } catch (IllegalArgumentException e) {
            // Not in the expected pattern, fall back to Gson's Date handling
            Date date = context.deserialize(json, Date.class);
            // The fallback value is built in the default time zone, not UTC.
            dateTime = new DateTime(date);
        }

        return dateTime;
    }

}
