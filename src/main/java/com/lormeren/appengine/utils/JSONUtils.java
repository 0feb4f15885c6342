/*
 * Converts org.json values into plain Java collections in two ways. The deep conversion keeps
 * value types, turning nested objects into maps and arrays into lists. The flat conversion turns
 * every value into a string. Both walk an object's keys, read each with opt and fill a fresh
 * HashMap, so key order is not kept.
 */
package com.lormeren.appengine.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Conversions between org.json values and plain maps and lists.
 */
public class JSONUtils {

    /**
     * Parses a JSON object text into a mutable map. Null, empty or unparseable text gives an
     * empty map.
     */
    public static Map<String, Object> convertJsonToMap(String json) {
        if (json == null || json.isEmpty()) {
            return new HashMap<String, Object>();
        }
        try {
            // Text that parses to something other than an object, such as "[1]", also throws
            // JSONException and so gives an empty map.
            return jsonObjectToMap(new JSONObject(json));
        } catch (JSONException e) {
            return new HashMap<String, Object>();
        }
    }

    /**
     * Nested objects become maps and arrays become lists.
     */
    public static Map<String, Object> jsonObjectToMap(JSONObject json) {
        Map<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Each value is converted recursively through toJava, so objects nested at any depth
            // become maps.
            map.put(key, toJava(json.opt(key)));
        }
        return map;
    }

    private static Object toJava(Object value) {
        if (value instanceof JSONObject) {
            return jsonObjectToMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<Object>(array.length());
            for (int i = 0; i < array.length(); i++) {
                list.add(toJava(array.opt(i)));
            }
            return list;
        }
        // Strings, numbers, booleans and JSONObject.NULL pass through as they are, so a JSON null
        // stays the NULL sentinel rather than becoming Java null.
        return value;
    }

    /**
     * Each value as its string form; a nested object or array as its JSON text.
     */
    public static Map<String, String> fromJsonToMap(JSONObject json) {
        Map<String, String> map = new HashMap<String, String>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // String.valueOf uses toString, so {"a":1,"b":{"c":true},"d":null} gives a="1",
            // b="{"c":true}" and d="null".
            map.put(key, String.valueOf(json.opt(key)));
        }
        return map;
    }

    /**
     * The JSON text of {key: map}, for logs.
     */
    public static String asJsonString(String key, Map<String, Object> map) {
        Map<String, Object> wrapper = new HashMap<String, Object>();
        wrapper.put(key, map);
        // JSONObject's map constructor wraps the nested map too, giving {"key":{...}}.
        return new JSONObject(wrapper).toString();
    }
}
