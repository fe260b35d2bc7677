package com.lanvaro.v900.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept in the app's SharedPreferences, typed by the value or default given.
 */
public class SpUtil {

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * The stored value, or defaultValue when the key has none.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getParam(Context context, String key, T defaultValue) {
        Object value = preferences(context).getAll().get(key);
        return value == null ? defaultValue : (T) value;
    }

    public static void setParam(Context context, String key, Object value) {
        SharedPreferences.Editor editor = preferences(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }
}
