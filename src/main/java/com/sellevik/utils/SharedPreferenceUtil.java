/*
 * Static wrapper over one private preferences file named runfast; init must be called before any
 * getter or setter, because both fields start null. Writes go through a single shared editor and
 * apply, which commits to disk asynchronously.
 */
package com.sellevik.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceUtil {
    private static final String FILE_NAME = "runfast";
    private static SharedPreferences sharedPreferences;
    private static SharedPreferences.Editor editor;

    public static void init(Context context) {
        sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    public static void putString(String key, String value) {
        editor.putString(key, value).apply();
    }

    public static String getString(String key) {
        return sharedPreferences.getString(key, "");
    }

    public static String getString(String key, String value) {
        return sharedPreferences.getString(key, value);
    }

    public static void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value).apply();
    }

    /**
     * Without an explicit default, a missing key reads as true, unlike getString's empty-string
     * default.
     */
    public static boolean getBoolean(String key) {
        return sharedPreferences.getBoolean(key, true);
    }

    public static boolean getBoolean(String key, boolean value) {
        return sharedPreferences.getBoolean(key, value);
    }

    public static void putInt(String key, int value) {
        editor.putInt(key, value).apply();
    }

    public static int getInt(String key, int value) {
        return sharedPreferences.getInt(key, value);
    }

    public static void clearValue(String key) {
        editor.remove(key).apply();
    }

    /**
     * Clears the stored login keys, including the token that CommonUtils.getHeader falls back to.
     * It does not touch the in-memory RunFastApplication.token.
     */
    public static void logout(){
        clearValue("jizhulogin");
        clearValue("token");
        clearValue("merchant");
        clearValue("shouji");
        clearValue("is_new_login");
    }
}
