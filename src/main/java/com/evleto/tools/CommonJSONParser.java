/*
 * Converts JSON object text into plain Java collections. parse builds a JSONObject, then
 * parseJSONObject and parseJSONArray recurse through parseValue. parseValue turns nested objects
 * into HashMaps and arrays into ArrayLists, and keeps strings, integers, longs, doubles and
 * booleans as they are. For example, {"a":[1,{"b":true}]} becomes a map whose "a" entry is a list
 * holding 1 and a map with b mapped to true.
 */
package com.evleto.tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonJSONParser {
    /**
     * Returns null both for a null argument and for text that is not a valid JSON object; the
     * parse error is only printed.
     */
    public static Map<String, Object> parse(String jsonStr) {
        if(jsonStr==null) return null;

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            return parseJSONObject(jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Any value not of the listed kinds, including the JSON null marker, yields null, so the
     * caller stores a null list element or map entry rather than dropping it.
     */
    private static Object parseValue(Object value) throws JSONException {
        Object ret = null;

        if(value != null)
        {
            if(value instanceof JSONArray)
            {
                ret = parseJSONArray((JSONArray)value);
            }
            else if(value instanceof JSONObject)
            {
                ret = parseJSONObject((JSONObject)value);
            }
            else if(value instanceof String
                    || value instanceof Integer
                    || value instanceof Long
                    || value instanceof Double
                    || value instanceof Boolean) {
                ret = value;
            }
        }

        return ret;
    }

    private static List<Object> parseJSONArray(JSONArray jsonArray) throws JSONException {
        List<Object> valueList = null;

        if(jsonArray != null) {
            valueList = new ArrayList<>();

            for(int i = 0; i < jsonArray.length(); ++i)
            {
                Object value = jsonArray.get(i);

                if(value != null) {
                    valueList.add(parseValue(value));
                }
            }
        }

        return valueList;
    }

    private static Map<String, Object> parseJSONObject(JSONObject jsonObject) throws JSONException {
        Map<String, Object> ret = null;

        if(jsonObject != null) {
            ret = new HashMap<>();

            Iterator<String> keyIt = jsonObject.keys();

            while(keyIt.hasNext()) {
                String curKey = keyIt.next();
                Object value = jsonObject.opt(curKey);

                if(value != null) {
                    ret.put(curKey, parseValue(value));
                }
            }
        }

        return ret;
    }
}
