/*
 * Every level goes to android.util.Log. error also builds a JSON entry with type ERROR, time,
 * location, message, code and stack, and appends it to one list shared across threads. LogUploader
 * reads that list through getEntries and trims it with removeEntries, both under the list's own
 * lock.
 */
package cn.uc.un.sdk.common.log;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes to android.util.Log. Error entries are also kept in memory until LogUploader has sent
 * them to the server.
 */
public class Logger {

    /**
     * Guarded by synchronizing on itself; it only shrinks when uploads remove entries.
     */
    private static final List<JSONObject> entries = new ArrayList<JSONObject>();

    public static void info(String tag, String method, String msg) {
        Log.i(tag, method + ": " + msg);
    }

    public static void debug(String tag, String method, String msg) {
        Log.d(tag, method + ": " + msg);
    }

    public static void error(String tag, String method, String msg, Throwable e) {
        // The short form records an empty module and code 0.
        error(tag, method, "", msg, e, 0);
    }

    public static void error(String tag, String method, String module, String msg, Throwable e, int code) {
        Log.e(tag, method + ": " + msg, e);
        JSONObject entry = new JSONObject();
        try {
            entry.put("type", LogType.ERROR.name());
            entry.put("time", System.currentTimeMillis());
            entry.put("tag", tag);
            entry.put("method", method);
            entry.put("module", module);
            entry.put("msg", msg);
            entry.put("code", code);
            entry.put("stack", Log.getStackTraceString(e));
        } catch (JSONException ex) {
            Log.e(tag, "fail to keep log entry", ex);
        }
        synchronized (entries) {
            entries.add(entry);
        }
    }

    /**
     * A copy of the kept entries of that type, oldest first.
     */
    static List<JSONObject> getEntries(LogType type) {
        List<JSONObject> result = new ArrayList<JSONObject>();
        synchronized (entries) {
            for (JSONObject entry : entries) {
                // optString gives an empty string for an entry without a type, so such an entry
                // matches no type.
                if (type.name().equals(entry.optString("type"))) {
                    result.add(entry);
                }
            }
        }
        return result;
    }

    /**
     * Drops the given entries; those kept since are left.
     */
    static void removeEntries(List<JSONObject> sent) {
        synchronized (entries) {
            // JSONObject does not override equals, so only the very objects handed out by
            // getEntries are removed, never an equal-looking copy.
            entries.removeAll(sent);
        }
    }
}
