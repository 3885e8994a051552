/*
 * Wraps the private "settings" SharedPreferences file to read and write int values by key.
 */
package com.zenvira.whitenoise.library;

import android.content.Context;
import android.content.SharedPreferences;

public class AppSettings {

    private final SharedPreferences prefs;

    public AppSettings(Context context) {
        prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public int getIntForKey(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public void setIntForKey(String key, int value) {
        // apply writes to disk later, but the next read already sees the new value.
        prefs.edit().putInt(key, value).apply();
    }
}
