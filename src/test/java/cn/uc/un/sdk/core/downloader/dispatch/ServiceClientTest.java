/*
 * Runs ServiceClient and TaskInfoManager against the real DefaultDownloadService under
 * Robolectric, downloading files from the base test case's local server. connect() starts the
 * service, creates the manager, binds the client and pumps until the manager reports a connection.
 * Listeners from recorder() write "state N" and "progress N" lines into a shared log, and the
 * tests wait on those lines. Tasks that must be in the list sent on connect are written to the DAO
 * first, after AppContext.applicationContext is set. Judging by these tests, state 2 is a running
 * task, 3 a paused one and 4 a finished one.
 */
package cn.uc.un.sdk.core.downloader.dispatch;

import android.app.Application;
import android.os.DeadObjectException;

import org.junit.Test;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import cn.uc.un.sdk.HostTestCase;
import cn.uc.un.sdk.common.AppContext;
import cn.uc.un.sdk.core.downloader.DefaultDownloadService;
import cn.uc.un.sdk.core.downloader.db.DownloaderPrefs;
import cn.uc.un.sdk.core.downloader.db.TaskInfoDao;
import cn.uc.un.sdk.core.downloader.info.TaskInfo;
import cn.uc.un.sdk.core.downloader.ipc.DownloadService;
import cn.uc.un.sdk.core.downloader.listener.TaskListener;
import standin.RobolectricHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The client's jobs against the real download service, bound in the app's process. */
public class ServiceClientTest extends HostTestCase {

    /**
     * The id of the 4 MiB task from bigTask(), which most commands and assertions refer to.
     */
    private static final long ID = 7L;
    private final Application app = RobolectricHost.application();
    private final List<String> events = new ArrayList<>();
    private TaskInfoManager manager;
    private ServiceClient client;
    /**
     * Set by the first state-2 event so that a recorder's atStart action runs only once in a test;
     * JUnit makes a new instance for each test, so it starts out false.
     */
    private boolean started;

    @Test
    public void connectBringsTheTaskList() throws Exception {
        // Set before the DAO is used, so the stored tasks go to this app's database and are in the
        // list that connect() loads.
        AppContext.applicationContext = app;
        TaskInfo paused = task(1L, "a.apk");
        TaskInfo finished = task(2L, "b.apk");
        finished.setState(4);
        TaskInfoDao.getInstance(app).insert(paused);
        TaskInfoDao.getInstance(app).insert(finished);

        connect();

        // The paused and the finished task come back in separate lists, under keys 2 and 3.
        assertEquals(1, manager.getTasks(2).size());
        assertEquals(1L, ((TaskInfo) manager.getTasks(2).get(0)).getUniqueId());
        assertEquals(1, manager.getTasks(3).size());
        assertEquals("b.apk", manager.getTask(2L).getShowName());
    }

    @Test
    public void commandsReachTheServiceAndTheirEventsComeBack() throws Exception {
        AppContext.applicationContext = app;
        // The saved limit is 3; after setMaxTaskCount() below the stored value reads 2.
        DownloaderPrefs.getInstance(app).setMaxTaskCount(3);
        DownloaderPrefs.getInstance(app).save();
        connect();
        List<String> droppedEvents = new ArrayList<>();
        TaskListener dropped = recorder(droppedEvents, null);
        manager.registerTaskListener(ID, dropped);
        // Two listeners on the same id; the second one stops the task as soon as it first reports
        // state 2.
        manager.registerTaskListener(ID, recorder(events, () -> client.stopTask(ID)));

        // The listener stops the download as soon as it runs: the pause lands before the end.
        client.createTask(bigTask());
        idleUntil("paused", () -> events.contains("state 3"));
        File file = new File(manager.getTask(ID).getLocalPath());
        // The pause arrives before anything is left at the task's local path.
        assertFalse(file.exists());

        events.clear();
        // Asking for the list again sends the paused state to the listeners once more, which is
        // why the log was cleared first.
        client.requestTaskInfoList();
        idleUntil("the list with the paused task", () -> events.contains("state 3"));

        client.setMaxTaskCount();
        client.startTask(ID);
        awaitFinished("finished");
        // 4 << 20 = 4194304 bytes, the whole file, so progress reached the end.
        assertTrue(events.contains("progress " + (4 << 20)));
        assertEquals(4 << 20, file.length());
        assertEquals(2, DownloaderPrefs.getInstance(app).getMaxTaskCount());

        // A restart downloads again; the unregistered listener hears nothing of it.
        TaskInfoManager.unregisterTaskListener(ID, dropped);
        // The dropped listener's count from before the restart, to show it receives nothing
        // afterwards.
        int heard = droppedEvents.size();
        events.clear();
        client.restartTask(ID);
        awaitFinished("downloaded again");
        assertTrue(events.contains("state 2"));
        assertEquals(heard, droppedEvents.size());

        // Passing true also removes the downloaded file, as the last assertion checks.
        client.deleteTask(ID, true);
        idleUntil("deleted", () -> manager.getTask(ID) == null);
        assertFalse(file.exists());
    }

    @Test
    public void releaseStopsTheTasksAndDisconnectUnbinds() throws Exception {
        connect();
        // Releasing the service at the start of the download stops the task, which then reports
        // state 3.
        manager.registerTaskListener(ID, recorder(events, client::releaseService));
        client.createTask(bigTask());
        idleUntil("stopped", () -> events.contains("state 3"));

        ShadowApplication host = shadowOf(app);
        client.disconnect();
        // Checked before the looper runs: Robolectric reports the unbinding, and the manager rebinds.
        assertEquals(1, host.getUnboundServiceConnections().size());
        assertEquals(DefaultDownloadService.class.getName(),
                host.getNextStoppedService().getComponent().getClassName());
        // After the disconnect, a new command must bind again, adding one connection.
        int bound = host.getBoundServiceConnections().size();
        client.startTask(ID);
        assertEquals(bound + 1, host.getBoundServiceConnections().size());
        awaitFinished("finished");
    }

    @Test
    public void commandsThatMeetADeadServiceRunAfterTheRebind() throws Exception {
        AppContext.applicationContext = app;
        TaskInfo paused = bigTask();
        paused.setState(3);
        TaskInfoDao.getInstance(app).insert(paused);
        TaskInfo other = task(2L, "b.apk");
        other.setState(3);
        TaskInfoDao.getInstance(app).insert(other);
        connect();
        manager.registerTaskListener(ID, recorder(events, null));
        List<String> otherEvents = new ArrayList<>();
        manager.registerTaskListener(2L, recorder(otherEvents, null));
        // Every call on this proxy throws DeadObjectException, so each command fails as if the
        // service had died.
        client.mService = (DownloadService) Proxy.newProxyInstance(DownloadService.class.getClassLoader(),
                new Class<?>[] {DownloadService.class}, (proxy, method, args) -> {
                    throw new DeadObjectException();
                });

        // The failure makes the manager ask for the task list again; both commands wait for the rebind.
        client.startTask(ID);
        // Task 2 never runs, so its state 3 can only come from the task list sent again after the
        // rebind.
        idleUntil("the task list again", () -> otherEvents.contains("state 3"));
        awaitFinished("finished after the rebind");
    }

    private void connect() throws InterruptedException {
        startService();
        TaskInfoManager.init();
        client = ServiceClient.getInstance();
        client.connect();
        manager = TaskInfoManager.getInstance();
        // Nothing can be sent until the manager reports a connection.
        idleUntil("connected", manager::isConnected);
    }

    private TaskInfo task(long id, String name) {
        return TaskUtils.createTaskInfo(id, server.baseUrl() + "/files/" + name, "", name, "1.0", "demo");
    }

    /** A task for a file big enough that a pause sent at its start lands before its end. */
    private TaskInfo bigTask() throws Exception {
        // Makes a 4 MiB file in filesDir, which the local server offers under /files/.
        try (RandomAccessFile file = new RandomAccessFile(new File(filesDir, "big.apk"), "rw")) {
            file.setLength(4 << 20);
        }
        return task(ID, "big.apk");
    }

    /** Records what the listener hears; runs atStart when the download first starts. */
    private TaskListener recorder(List<String> log, Runnable atStart) {
        return new TaskListener() {
            @Override
            public void onTaskChanged(TaskInfo info) {
                log.add("state " + info.getState());
                // Only the first state-2 event fires atStart; later starts, such as the restart,
                // do not.
                if (atStart != null && info.getState() == 2 && !started) {
                    started = true;
                    atStart.run();
                }
            }

            @Override
            public void onTaskProgress(TaskInfo info, float ratio) {
                // Logs the downloaded byte count rather than the ratio, so tests can compare it
                // with the exact file size.
                log.add("progress " + info.getDownloadedSize());
            }
        };
    }

    /** Waits for the task to finish: the client reports a finished task to listeners 250 ms later. */
    private void awaitFinished(String what) throws InterruptedException {
        idleUntil(what, () -> manager.getTask(ID) != null && manager.getTask(ID).getState() == 4);
        // Advances the main looper by the 250 ms delay so that the delayed state-4 report reaches
        // the listeners.
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
        assertTrue(events.contains("state 4"));
    }
}
