package com.nx.main.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's switches, kept in its default preferences file.
 */
public class PrefsHelper {
    private static SharedPreferences prefs(Context context) {
        // <package>_preferences is the file the default SharedPreferences use, so the settings
        // screen's values are read here.
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        return prefs(context).getBoolean(key, def);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // apply writes to disk later; reads in this process see the new value at once.
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
