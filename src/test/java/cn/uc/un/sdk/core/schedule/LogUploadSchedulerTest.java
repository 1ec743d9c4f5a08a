/*
 * Follows LogUploadScheduler through three rounds on Robolectric's main looper. A round, due
 * DELAY_MILLIS after schedule, posts the error entries Logger kept to /mapi/log.upload and queues
 * the next round. A round that finds AppContext.currentContext null sends nothing and stops. Time
 * moves only through idleMainLooper. Uploads are read back from the server, and Logger's kept
 * entries are reached by reflection so the test can hold their lock.
 */
package cn.uc.un.sdk.core.schedule;

import android.os.SystemClock;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

import cn.uc.un.sdk.HostTestCase;
import cn.uc.un.sdk.common.AppCommonConfig;
import cn.uc.un.sdk.common.AppContext;
import cn.uc.un.sdk.common.log.Logger;
import standin.RobolectricHost;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class LogUploadSchedulerTest extends HostTestCase {

    @Test
    public void errorLogsGoUpEveryThreeMinutesWhileThePortalIsShown() throws Exception {
        // Both contexts are set before anything loads config or logs. A non-null currentContext is
        // what keeps the rounds going until the last part of the test clears it.
        AppContext.applicationContext = RobolectricHost.application();
        AppContext.currentContext = AppContext.applicationContext;
        AppCommonConfig.loadProp();
        Logger.error("Test", "first", "first failure", new IllegalStateException());
        idle();

        LogUploadScheduler.schedule();
        // schedule only queues a task: the looper's next task is due exactly DELAY_MILLIS from
        // now, and nothing has been sent yet.
        assertEquals(SystemClock.uptimeMillis() + LogUploadScheduler.DELAY_MILLIS, nextTaskTime());
        nextRound();
        // Waits for both the server to hold one body and a new round to be queued, since the
        // upload does not finish within the looper step.
        idleUntil("the first upload and the next round", () -> uploads().size() == 1 && nextTaskTime() > 0);
        JSONObject first = new JSONObject(uploads().get(0));
        assertEquals("ERROR", first.getString("type"));
        assertEquals("2001", first.getString("chId"));
        assertEquals("first failure", onlyLog(first).getString("msg"));

        Logger.error("Test", "second", "second failure", null);
        synchronized (keptEntries()) {
            // The upload reads the kept entries under this lock: off the main thread it has to wait.
            nextRound();
            assertEquals("second round uploaded on the main thread", 1, uploads().size());
        }
        idleUntil("the second upload and the next round", () -> uploads().size() == 2 && nextTaskTime() > 0);
        // The first entry went with the first round and was cleared.
        assertEquals("second failure", onlyLog(new JSONObject(uploads().get(1))).getString("msg"));

        // With no current context, the next round sends nothing, clears scheduled and leaves no
        // task on the looper.
        AppContext.currentContext = null;
        nextRound();
        idleUntil("the rounds to stop", () -> !LogUploadScheduler.scheduled);
        assertEquals("nothing kept, nothing sent", 2, uploads().size());
        assertEquals(0, nextTaskTime());
    }

    private static void nextRound() {
        ShadowLooper.idleMainLooper(LogUploadScheduler.DELAY_MILLIS, TimeUnit.MILLISECONDS);
    }

    /**
     * Uptime in milliseconds of the main looper's next queued task. It is 0 when none is queued,
     * which the last check relies on.
     */
    private static long nextTaskTime() {
        return shadowOf(getMainLooper()).getNextScheduledTaskTime().toMillis();
    }

    private List<String> uploads() {
        return server.received("/mapi/log.upload");
    }

    private static JSONObject onlyLog(JSONObject upload) throws Exception {
        JSONArray logs = upload.getJSONArray("logs");
        assertEquals(1, logs.length());
        return logs.getJSONObject(0);
    }

    /**
     * Logger's private static entries field, read with get(null). Its monitor is the lock the
     * upload takes.
     */
    private static Object keptEntries() throws Exception {
        Field entries = Logger.class.getDeclaredField("entries");
        entries.setAccessible(true);
        return entries.get(null);
    }
}
