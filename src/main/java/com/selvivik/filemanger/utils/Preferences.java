/*
 * Wraps one private SharedPreferences file, opened in the constructor, and reads and writes
 * strings by key.
 */
package com.selvivik.filemanger.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values in the SharedPreferences file of the given name.
 */
public class Preferences {
    private SharedPreferences preferences;

    public Preferences(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * An unset key gives "", never null.
     */
    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void set(String key, String value) {
        // apply writes to disk in the background, but getString sees the new value at once.
        preferences.edit().putString(key, value).apply();
    }
}
