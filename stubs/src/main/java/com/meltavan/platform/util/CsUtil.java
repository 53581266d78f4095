/* Stand-in for the platform's client-server helpers: JSON text sent by a page, as maps and lists (Gson). */
package com.meltavan.platform.util;

import java.util.Map;

import com.google.gson.Gson;

public class CsUtil {

    public static Map unserializeJson(String json) {
        return json == null ? null : new Gson().fromJson(json, Map.class);
    }

    /** The map as JSON text (for the page). */
    public static String serializeToJson(Map map) {
        return new Gson().toJson(map);
    }

    /** The map as text to store (JSON); unserializeJson reads it back. */
    public static String serialize(Map map) {
        return new Gson().toJson(map);
    }

    /** "a=b&c=d" as a map {a=b, c=d}; a part without one "=" is left out; empty for blank text. */
    public static Map<String, String> buildAttributeMap(String text) {
        Map<String, String> map = new java.util.LinkedHashMap<String, String>();
        if (text != null) {
            for (String part : text.split("&")) {
                String[] pair = part.split("=");
                if (pair.length == 2) {
                    map.put(pair[0].trim(), pair[1].trim());
                }
            }
        }
        return map;
    }

    /** "a,b,c" as its parts; none for null or blank text. */
    public static String[] splitString(String text) {
        return text == null || text.trim().length() == 0 ? new String[0] : text.split(",");
    }
}
