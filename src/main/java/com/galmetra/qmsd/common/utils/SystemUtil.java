/*
 * Each call builds a new default Gson, so callers share no instance.
 */
package com.galmetra.qmsd.common.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class SystemUtil {

    public static Gson newGsonInstance() {
        return new GsonBuilder().create();
    }
}
