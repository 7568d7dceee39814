package com.galmetra.qmsd.function.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseHelper {

    /**
     * Parses a JSON object; anything else gives an empty object.
     */
    public static JSONObject string2JSON(String str) {
        try {
            return new JSONObject(str);
        } catch (JSONException | NullPointerException e) {
            return new JSONObject();
        }
    }
}
