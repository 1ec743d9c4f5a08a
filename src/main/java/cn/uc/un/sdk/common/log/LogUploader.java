/*
 * Builds JSON bodies from config values and hands them to SDKHttpWorker. Stats are sent
 * fire-and-forget on a new thread. Kept entries are sent on the caller's thread and removed from
 * Logger only after the post returned without throwing.
 */
package cn.uc.un.sdk.common.log;

import cn.uc.un.sdk.common.AppApplication;
import cn.uc.un.sdk.common.AppCommonConfig;
import cn.uc.un.sdk.common.http.SDKHttpWorker;
import cn.uc.un.sdk.common.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * Sends stats and kept log entries to the server.
 */
public class LogUploader {

    private static final String TAG = LogUploader.class.getSimpleName();

    static final String STAT_PATH = "/mapi/stat.realtime";

    static final String LOG_PATH = "/mapi/log.upload";

    /**
     * Called on the UI thread ("open", "close"); the post runs on a thread of its own. A failure
     * is only logged.
     */
    public static void uploadRealtimeStat(String action) {
        final JSONObject body = new JSONObject();
        JsonUtil.put(body, "action", action);
        JsonUtil.put(body, "chId", AppCommonConfig.getChannelId());
        JsonUtil.put(body, "si", AppCommonConfig.getSi());
        JsonUtil.put(body, "time", System.currentTimeMillis());
        // A new thread per stat, so the UI thread never waits on the network.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SDKHttpWorker.syncPost(STAT_PATH, body, AppApplication.getApplicationContext());
                } catch (Exception e) {
                    Logger.debug(TAG, "uploadRealtimeStat", "upload failed: " + e);
                }
            }
        }, "stat-upload").start();
    }

    /**
     * Blocking: posts the kept entries of that type and drops them once the server took them. With
     * no entries nothing is sent; on failure they stay for the next round.
     */
    public static void uploadLogToServer(LogType type) {
        // A snapshot, so entries logged during the post are neither sent nor removed in this
        // round.
        List<JSONObject> logs = Logger.getEntries(type);
        if (logs.isEmpty()) {
            return;
        }
        JSONObject body = new JSONObject();
        JsonUtil.put(body, "type", type.name());
        JsonUtil.put(body, "chId", AppCommonConfig.getChannelId());
        // The array wraps the same JSONObject instances taken from Logger, which is what lets
        // removeEntries find them afterwards.
        JsonUtil.put(body, "logs", new JSONArray(logs));
        try {
            SDKHttpWorker.syncPost(LOG_PATH, body, AppApplication.getApplicationContext());
            // Reached only when syncPost returned, meaning the server answered with a success
            // status and a JSON reply.
            Logger.removeEntries(logs);
        } catch (Exception e) {
            // Logged at debug, not error, so a failed upload does not add another ERROR entry to
            // the list it was trying to send.
            Logger.debug(TAG, "uploadLogToServer", "upload failed: " + e);
        }
    }
}
