/*
 * Both methods use the context's default preferences, so loadString returns what saveString last
 * stored under the key.
 */
package com.elneren.calldatatracker.classes;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Saves and loads strings in the default shared preferences.
 */
public class PrefsHelper {
    public void saveString(Context context, String key, String value) {
        // apply writes to disk later, but the new value can be read at once.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    public String loadString(Context context, String key, String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
    }
}
