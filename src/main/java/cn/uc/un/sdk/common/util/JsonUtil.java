/*
 * Wraps org.json calls so callers need no try block. put logs a JSONException as a warning, and
 * the getters use opt methods that fall back to a default.
 */
package cn.uc.un.sdk.common.util;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    private static final String TAG = JsonUtil.class.getSimpleName();

    /**
     * Puts the value without throwing; a failure is only logged.
     */
    public static void put(JSONObject json, String key, Object value) {
        try {
            // org.json throws for a non-finite number such as Double.NaN, and the key is then left
            // as it was.
            json.put(key, value);
        } catch (JSONException e) {
            Log.w(TAG, "put " + key, e);
        }
    }

    /**
     * The value of the key as an int, or the default when the key is missing or not a number.
     */
    public static int getJsonInt(JSONObject json, String key, int defaultValue) {
        // optInt also converts a numeric string, e.g. "12" gives 12, and truncates 3.7 to 3.
        return json.optInt(key, defaultValue);
    }

    /**
     * The value of the key as a string, or the default when the key is missing.
     */
    public static String getJsonString(JSONObject json, String key, String defaultValue) {
        return json.optString(key, defaultValue);
    }
}
