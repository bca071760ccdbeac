package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings store: one SharedPreferences file. A value is read back with the type of the
 * default given (Integer, Long, Float, Boolean or String); other values are stored as their text.
 * get = getValue = c, put = putValue = putBoolean = e.
 */
public class Prefs {
    private static final String NAME = "lxPrefs";

    private static SharedPreferences sp(Context context) {
        return context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static Object get(Context context, String key, Object def) {
        SharedPreferences p = sp(context);
        if (!p.contains(key)) return def;
        try {
            if (def instanceof Integer) return p.getInt(key, (Integer) def);
            if (def instanceof Long) return p.getLong(key, (Long) def);
            if (def instanceof Float) return p.getFloat(key, (Float) def);
            if (def instanceof Boolean) return p.getBoolean(key, (Boolean) def);
            return p.getString(key, def == null ? null : def.toString());
        } catch (ClassCastException e) {
            // stored under another type: the default stands
            return def;
        }
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor e = sp(context).edit();
        if (value == null) e.remove(key);
        else if (value instanceof Integer) e.putInt(key, (Integer) value);
        else if (value instanceof Long) e.putLong(key, (Long) value);
        else if (value instanceof Float) e.putFloat(key, (Float) value);
        else if (value instanceof Boolean) e.putBoolean(key, (Boolean) value);
        else e.putString(key, value.toString());
        e.apply();
    }

    public static Object getValue(Context context, String key, Object def) {
        return get(context, key, def);
    }

    public static Object c(Context context, String key, Object def) {
        return get(context, key, def);
    }

    public static void putValue(Context context, String key, Object value) {
        put(context, key, value);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        put(context, key, value);
    }

    public static void e(Context context, String key, Object value) {
        put(context, key, value);
    }
}
