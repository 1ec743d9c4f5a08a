/*
 * Keeps download settings, timestamps and counters in memory, loaded once from the
 * "sdk_downloader_pref" preferences file when the single instance is built. Setters change only
 * the in-memory fields, and nothing reaches storage until save() writes every field back at once.
 */
package cn.uc.un.sdk.core.downloader.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

/**
 * @FileName: cn.uc.un.sdk.core.downloader.db.DownloaderPrefs.java
 */
public class DownloaderPrefs {

    /**
     * Built once by getInstance, and the context from that first call decides which preferences
     * file is read.
     */
    private static volatile DownloaderPrefs instance;
    private SharedPreferences prefs;

    private int launchCode = 0;//首次启动应用
    private int maxTaskCount = 2;//最大下载任务数
    private boolean wifiOnly = true;//仅wifi下下载
    private String cookie;
    private int crashCount = 0;// 异常重启的次数
    private long lastCrashTime = 0L;//上一次主动crash的时间
    private long lastNegativeTime = 0L;
    private long lastPullTime = 0L;// 上一次拉取数据的时间
    private long launcherTime = 0L;//启动应用的时间
    private boolean showKooMovieAd = true;

    private DownloaderPrefs(final Context context) {

        if (context != null) {

            prefs = context.getSharedPreferences("sdk_downloader_pref", Context.MODE_PRIVATE);

            // On an empty file, as before the first save(), every field keeps its initializer
            // default, for example maxTaskCount 2 and wifiOnly true.
            if (!prefs.getAll().isEmpty()) {
                launchCode = prefs.getInt("launch_code", launchCode);
                maxTaskCount = prefs.getInt("max_task_cnt", maxTaskCount);
                wifiOnly = prefs.getBoolean("wifi_only", wifiOnly);
                // These key strings must match the ones in save() exactly, including
                // "lastNagetiveTime" and "laucherTime", or stored values would no longer be found.
                lastNegativeTime = prefs.getLong("lastNagetiveTime", 0);
                lastCrashTime = prefs.getLong("lastCrashTime", 0);
                lastPullTime = prefs.getLong("lastPullTime", 0);
                crashCount = prefs.getInt("crashCount", 0);
                launcherTime = prefs.getLong("laucherTime", 0);
                // A missing cookie is read as an empty string, while an instance built from an
                // empty file leaves cookie null.
                cookie = prefs.getString("cookie", "");
                showKooMovieAd = prefs.getBoolean("show_koo_movie_ad", true);
            }
        }
    }

    public static DownloaderPrefs getInstance(final Context context) {
        if (instance == null) {
            synchronized (DownloaderPrefs.class) {
                if (instance == null) {
                    instance = new DownloaderPrefs(context);
                }
            }
        }

        return instance;

    }

    /**
     * Writes all ten fields, including those with no setter here, so values restored by the
     * constructor are written back unchanged.
     */
    public final void save() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("launch_code", launchCode);
        editor.putInt("max_task_cnt", maxTaskCount);
        editor.putBoolean("wifi_only", wifiOnly);
        editor.putLong("lastNagetiveTime", lastNegativeTime);
        editor.putLong("lastPullTime", lastPullTime);
        editor.putLong("lastCrashTime", lastCrashTime);
        editor.putInt("crashCount", crashCount);
        editor.putLong("laucherTime", launcherTime);
        editor.putString("cookie", cookie);
        editor.putBoolean("show_koo_movie_ad", showKooMovieAd);

        // apply() queues the disk write in the background and returns at once; commit(), used
        // below API 9 where apply() does not exist, writes synchronously.
        if (Build.VERSION.SDK_INT >= 9) {
            editor.apply();

        } else {
            editor.commit();
        }
    }

    /**
     * Reaches storage only after save(), and the value is stored without any range check.
     */
    public final void setMaxTaskCount(int value) {
        this.maxTaskCount = value;

    }

    public final void setCookie(String value) {
        this.cookie = value;

    }

    public final void setWifiOnly(boolean value) {
        this.wifiOnly = value;

    }

    /**
     * reset launchCode=2
     */
    public final void resetLaunchCode() {
        this.launchCode = 2;

    }

    public final int getMaxTaskCount() {
        return maxTaskCount;
    }

    public final boolean isWifiOnly() {
        return wifiOnly;
    }

    public final String getCookie() {
        return cookie;
    }


}
