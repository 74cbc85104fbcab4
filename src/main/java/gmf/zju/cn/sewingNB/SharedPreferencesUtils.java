/*
 * Wraps one named SharedPreferences file opened in private mode. putValues stores key and value
 * pairs, choosing the storage type from each value's runtime class, and the getters read values
 * back with fixed defaults.
 */
package gmf.zju.cn.sewingNB;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtils {
    SharedPreferences sharedPreferences;

    public SharedPreferencesUtils(Context context, String name) {
        sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }


    /**
     * Only String, Integer, Long and Boolean values are stored; any other type, or a null value,
     * is skipped. Each put commits on its own, synchronously, and a key given twice keeps its last
     * value.
     */
    public void putValues(ContentValue... values) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        for (ContentValue value : values) {
            if (value.value instanceof String) {
                editor.putString(value.key, value.value.toString()).commit();
            }
            if (value.value instanceof Integer) {
                // The value is parsed back from its own string form, which gives the same number
                // for an Integer.
                editor.putInt(value.key, Integer.parseInt(value.value.toString())).commit();
            }
            if (value.value instanceof Long) {
                editor.putLong(value.key, Long.parseLong(value.value.toString())).commit();
            }
            if (value.value instanceof Boolean) {
                editor.putBoolean(value.key, Boolean.parseBoolean(value.value.toString())).commit();
            }
        }
    }


    public String getString(String key) {
        // Returns null for a missing key. getInt and getLong return -1 instead, so a stored -1
        // cannot be told apart from a missing key.
        return sharedPreferences.getString(key, null);
    }

    public boolean getBoolean(String key, Boolean defValue) {
        return sharedPreferences.getBoolean(key, defValue);
    }

    public int getInt(String key) {
        return sharedPreferences.getInt(key, -1);
    }

    public long getLong(String key) {
        return sharedPreferences.getLong(key, -1);
    }

    public void clear() {
        // Removes every key in this preferences file and commits synchronously.
        sharedPreferences.edit().clear().commit();
    }

    /**
     * A key paired with a value of any type. putValues decides how to store it from the value's
     * runtime class.
     */
    static public class ContentValue {
        String key;
        Object value;

        public ContentValue(String key, Object value) {
            this.key = key;
            this.value = value;
        }
    }
}
