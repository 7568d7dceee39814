/*
 * Keeps whether a product was clicked in the private base_config preferences file; the value is
 * false until it is set.
 */
package com.galmetra.qmsd.function.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.galmetra.qmsd.function.base.ClientApplication;

/**
 * The app's own settings, kept across restarts.
 */
public class BaseConfigPreferences {

    private static final String KEY_PRODUCT_CLICKED = "productClicked";

    private final SharedPreferences preferences;

    private BaseConfigPreferences(Context context) {
        preferences = context.getSharedPreferences("base_config", Context.MODE_PRIVATE);
    }

    /**
     * A new wrapper on each call still shares data, because Android caches SharedPreferences by
     * file name.
     */
    public static BaseConfigPreferences getInstance() {
        return new BaseConfigPreferences(ClientApplication.getInstance());
    }

    public boolean isProductClicked() {
        return preferences.getBoolean(KEY_PRODUCT_CLICKED, false);
    }

    public void setProductClicked(boolean clicked) {
        // apply changes memory at once and writes to disk in the background.
        preferences.edit().putBoolean(KEY_PRODUCT_CLICKED, clicked).apply();
    }
}
