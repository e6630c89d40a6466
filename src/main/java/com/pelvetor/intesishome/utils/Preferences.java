/*
 * Thin wrappers over the default SharedPreferences. Every write here uses commit, so it is stored
 * synchronously before the call returns.
 */
package com.pelvetor.intesishome.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's stored values, in the default SharedPreferences: the credentials ("user", "password"),
 * whether to remember them ("remember"), the user's rights and the settings.
 */
public class Preferences {
    public static final String KEY_REMEMBER = "remember";

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getString(Context context, String key) {
        // Null when the key was never stored or has been removed.
        return prefs(context).getString(key, null);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).commit();
    }

    public static void removeString(Context context, String key) {
        prefs(context).edit().remove(key).commit();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return prefs(context).getInt(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).commit();
    }

    public static float getFloat(Context context, String key, float defaultValue) {
        return prefs(context).getFloat(key, defaultValue);
    }

    public static boolean mustRemember(Context context) {
        // False until setRemember stores true, so by default credentials are not remembered.
        return prefs(context).getBoolean(KEY_REMEMBER, false);
    }

    public static void setRemember(Context context, boolean remember) {
        prefs(context).edit().putBoolean(KEY_REMEMBER, remember).commit();
    }

    /** Forgets the credentials and the rights that came with them (logout). */
    public static void removeCredentials(Context context) {
        // One commit removes all these keys together; other stored settings are kept.
        prefs(context).edit().remove("user").remove("password").remove(KEY_REMEMBER)
                .remove("canEditDevice").remove("canEditProfile").remove("canEditFacility").commit();
    }
}
