/*
 * Before each test, bind gets the service's binder, registers a Recorder and waits for the task
 * manager to be ready. The Recorder turns callbacks into "kind id value" strings in events, and
 * the test servers record every Range header in ranges. A test steers a download by calling binder
 * methods. It checks the download through await on the in-memory manager, row and savedOffsets on
 * the database, and the bytes written. Between the HELD bytes of a held reply and the rest, the
 * test can stop or reconfigure the task. release opens the gate and stops the test's server after
 * every test.
 */
package cn.uc.un.sdk.core.downloader;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import cn.uc.un.sdk.HostTestCase;
import cn.uc.un.sdk.core.downloader.action.DownloadIoThread;
import cn.uc.un.sdk.core.downloader.action.TaskManager;
import cn.uc.un.sdk.core.downloader.action.SpeedEstimator;
import cn.uc.un.sdk.core.downloader.db.TaskInfoDao;
import cn.uc.un.sdk.core.downloader.db.TaskSegDao;
import cn.uc.un.sdk.core.downloader.dispatch.TaskUtils;
import cn.uc.un.sdk.core.downloader.info.TaskInfo;
import cn.uc.un.sdk.core.downloader.info.TaskSegInfo;
import cn.uc.un.sdk.core.downloader.ipc.DownloadCallbackStub;
import cn.uc.un.sdk.core.downloader.ipc.DownloadService;
import cn.uc.un.sdk.core.downloader.ipc.DownloadServiceStub;
import standin.RobolectricHost;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs of the download service, each driven through its binder as the client drives it, and
 * the failure, retry and timer rules they rest on. Files come from the stand-in server or, where a
 * test must catch a download halfway, from a small server of the test's own that holds its replies
 * until the test opens the gate.
 */
public class DownloadServiceTest extends HostTestCase {

    /** Over 256 KiB: fetched in two segments. */
    private static final int BIG = 300000;
    /** Bytes of each reply sent before the test server holds it. */
    private static final int HELD = 1000;

    /**
     * Both lists are written by callback and server-handler threads while the test thread reads
     * them; copy-on-write lets the reads iterate without locking.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final List<String> ranges = new CopyOnWriteArrayList<>();
    /**
     * A one-shot latch: every held reply blocks on it, and one countDown releases them all. It
     * cannot be closed again, so each test has a single hold phase.
     */
    private final CountDownLatch gate = new CountDownLatch(1);
    private HttpServer http;
    private DownloadService binder;

    @Before
    public void bind() throws Exception {
        startService();
        binder = DownloadServiceStub.asInterface(service.get().onBind(new Intent()));
        binder.registerCallback(new Recorder());
        idleUntil("engine ready", () -> TaskManager.getInstance().isReady());
    }

    @After
    public void release() {
        // Opening the gate lets handler threads still holding replies finish before the server
        // stops.
        gate.countDown();
        if (http != null) {
            http.stop(0);
        }
    }

    @Test
    public void downloadsFileInSegments() throws Exception {
        byte[] body = random(BIG);
        // With held set to -1 the reply holds even its headers, so the task can be seen in state 2
        // before any byte arrives.
        String url = serve(body, true, -1);
        binder.addTask(task(1, url));
        await(1, 2);
        gate.countDown();
        // the first segment reads the whole file before the main looper splits it
        String tmp = manager().getTaskById(1).getTmpPath();
        waitUntil("whole file written", () -> new File(tmp).length() == BIG);
        TaskInfo t = await(1, 4);
        assertArrayEquals(body, read(t.getLocalPath()));
        assertEquals(BIG, t.getFileSize());
        // The first request is open-ended. The second starts at the midpoint, 300000 / 2 = 150000,
        // and runs to the last byte, 299999.
        assertEquals("[bytes=0-, bytes=150000-299999]", ranges.toString());
        idleUntil("row finished", () -> row(1).getState() == 4 && row(1).getFileSize() == BIG);
        assertEquals("[progress 1 3, done 1 2, done 1 4]", events("progress", "done"));
    }

    @Test
    public void pauseAndResumeContinueFromSavedOffsets() throws Exception {
        byte[] body = random(BIG);
        binder.addTask(task(2, serve(body, true, HELD)));
        // Each of the two segments has exactly the 1000 held bytes when the stop lands.
        awaitHeld(2, 2);
        binder.stopTask(2);
        await(2, 3);
        gate.countDown();
        idleUntil("offsets saved", () -> savedOffsets(2).equals("[1000, 1000]"));
        // Clearing ranges leaves only the resumed requests. Each resumes at its saved offset: 0 +
        // 1000 = 1000 up to 149999, and 150000 + 1000 = 151000 up to 299999. They are sorted
        // because the two segments may ask in either order.
        ranges.clear();
        binder.startTask(2);
        TaskInfo t = await(2, 4);
        assertEquals("[bytes=1000-149999, bytes=151000-299999]", sorted(ranges));
        assertArrayEquals(body, read(t.getLocalPath()));
        assertEquals(BIG, t.getFileSize());
    }

    @Test
    public void restartAndReloadDownloadAgainUnderTheSameId() throws Exception {
        write("a.apk", 1000);
        binder.addTask(task(3, server.baseUrl() + "/files/a.apk"));
        await(3, 4);
        // random is seeded by size, so the 2000-byte file differs from the first one and the
        // comparison proves that a fresh fetch happened.
        byte[] second = write("a.apk", 2000);
        binder.restartTask(3);
        idleUntil("restarted", () -> events("progress").contains("progress 3 5"));
        assertArrayEquals(second, read(await(3, 4).getLocalPath()));

        byte[] third = write("b.apk", 3000);
        // Without the clear, the "progress 3 5" left by the restart would end the reload's wait
        // early.
        events.clear();
        binder.reloadTask(task(3, server.baseUrl() + "/files/b.apk"));
        idleUntil("reloaded", () -> events("progress").contains("progress 3 5"));
        assertArrayEquals(third, read(await(3, 4).getLocalPath()));
        idleUntil("row of the new url", () -> row(3).getDownloadUrl().endsWith("/files/b.apk"));
    }

    @Test
    public void deleteDropsRowsAndSegmentsAndFilesAsAsked() throws Exception {
        binder.addTask(task(40, serve(random(BIG), true, HELD)));
        // Task 40 is stopped halfway, so it has segment rows and a temp file; tasks 41 to 43
        // finish from the same small file.
        awaitHeld(40, 2);
        binder.stopTask(40);
        await(40, 3);
        write("d.apk", 1000);
        for (long id = 41; id <= 43; id++) {
            binder.addTask(task(id, server.baseUrl() + "/files/d.apk"));
            await(id, 4);
        }
        String kept = manager().getTaskById(41).getLocalPath();
        String gone = manager().getTaskById(42).getLocalPath();
        binder.deleteTask(41, 0, false);
        // The last flag decides whether the downloaded file goes with the row: 41 keeps its file
        // and 42 loses it.
        binder.deleteTask(42, 0, true);
        idleUntil("rows deleted", () -> row(41) == null && row(42) == null);
        assertTrue(new File(kept).exists());
        assertFalse(new File(gone).exists());
        assertNull(manager().getTaskById(41));

        TaskInfo paused = manager().getTaskById(40);
        String finished = manager().getTaskById(43).getLocalPath();
        // The batch code comes back unchanged in onTasksDeleted. The paused task's segment rows
        // and temp file go, and 43's finished file stays because the flag is false.
        binder.deleteTasks(Arrays.asList(paused, manager().getTaskById(43)), 10, false);
        idleUntil("batch deleted", () -> events("status").equals("[status [40, 43] 10]"));
        assertNull(row(40));
        assertNull(row(43));
        assertEquals("[]", savedOffsets(40));
        assertFalse(new File(paused.getTmpPath()).exists());
        assertTrue(new File(finished).exists());
    }

    @Test
    public void secondTaskWaitsForTheFirstUnderALimitOfOne() throws Exception {
        byte[] body = random(5000);
        String url = serve(body, true, HELD);
        binder.setMaxConcurrent(1);
        binder.addTask(task(51, url));
        binder.addTask(task(52, url));
        await(51, 2);
        await(52, 1);
        gate.countDown();
        await(52, 4);
        // Task 52 stays in state 1 until task 51 reaches 4, and only then moves to 2 and finishes.
        assertEquals("[done 51 2, done 52 1, done 51 4, done 52 2, done 52 4]", events("done"));
        assertArrayEquals(body, read(manager().getTaskById(52).getLocalPath()));
    }

    @Test
    public void mobileNetworkStopsDownloadsUntilWifiReturns() throws Exception {
        byte[] body = random(5000);
        binder.addTask(task(61, serve(body, true, HELD)));
        // 5000 bytes is under 256 KiB, so the task runs as one segment.
        awaitHeld(61, 1);
        RobolectricHost.setNetwork(ConnectivityManager.TYPE_MOBILE);
        // Moving to a mobile network stops the running task with error code 2 and sends message 6;
        // returning to Wi-Fi starts it again.
        assertEquals(2, await(61, 3).getErrCode());
        assertTrue(events("message").contains("message 6"));
        RobolectricHost.setNetwork(ConnectivityManager.TYPE_WIFI);
        await(61, 2);
        gate.countDown();
        assertArrayEquals(body, read(await(61, 4).getLocalPath()));
    }

    @Test
    public void networkPolicyIsStoredAndApplied() throws Exception {
        byte[] body = write("n.apk", 1000);
        RobolectricHost.setNetwork(ConnectivityManager.TYPE_MOBILE);
        binder.addTask(task(62, server.baseUrl() + "/files/n.apk"));
        // A task added while on mobile fails with code 2 at once, and setting the policy lets the
        // same task complete.
        assertEquals(2, await(62, 5).getErrCode());
        binder.setNetworkPolicy(false, true, true);
        assertArrayEquals(body, read(await(62, 4).getLocalPath()));
        // The default passed here is true, so the assertion holds only if the policy call wrote
        // false to the preferences.
        assertFalse(RobolectricHost.application().getSharedPreferences("sdk_downloader_pref", 0)
                .getBoolean("wifi_only", true));
    }

    @Test
    public void stopPausesAllAndRequestTaskListReportsAll() throws Exception {
        String url = serve(random(5000), true, HELD);
        binder.addTask(task(63, url));
        binder.addTask(task(64, url));
        awaitHeld(63, 1);
        awaitHeld(64, 1);
        // stop pauses every running task, and requestTaskList then reports both of them in one
        // onTasksUpdate.
        binder.stop();
        await(63, 3);
        await(64, 3);
        binder.requestTaskList();
        idleUntil("all reported", () -> events("all").equals("[all [63, 64]]"));
    }

    @Test
    public void restoredServiceResumesFromSavedOffsets() throws Exception {
        byte[] body = random(BIG);
        binder.addTask(task(7, serve(body, true, HELD)));
        awaitHeld(7, 2);
        binder.stop();
        await(7, 3);
        gate.countDown();
        idleUntil("offsets saved", () -> savedOffsets(7).equals("[1000, 1000]"));

        // a new service, as in a new process: the manager, dispatcher and IO thread are built again
        service.destroy();
        // After the new bind, the task is back in state 3 from storage and resumes from the same
        // offsets, 1000 and 151000, as in the pause test.
        bind();
        assertEquals(3, manager().getTaskById(7).getState());
        ranges.clear();
        binder.startTask(7);
        TaskInfo t = await(7, 4);
        assertEquals("[bytes=1000-149999, bytes=151000-299999]", sorted(ranges));
        assertArrayEquals(body, read(t.getLocalPath()));
    }

    @Test
    public void mergeInsertsUnknownTasksAndMovesFileIToTaskI() throws Exception {
        write("m.apk", 1000);
        String url = server.baseUrl() + "/files/m.apk";
        binder.addTask(task(81, url));
        await(81, 4);
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            File f = temp.newFile("old" + i);
            Files.write(f.toPath(), new byte[] {(byte) i});
            paths.add(f.getPath());
        }
        events.clear();
        // Path i goes with task i. Task 81 is already known, so path 0 is left where it is; 82 and
        // 83 are inserted with the files of paths 1 and 2.
        binder.mergeTasks(Arrays.asList(task(81, url), task(82, url), task(83, url)), paths);
        idleUntil("merged", () -> events("message").equals("[message 1, message 2]"));
        assertArrayEquals(new byte[] {1}, read(row(82).getLocalPath()));
        assertArrayEquals(new byte[] {2}, read(row(83).getLocalPath()));
        assertTrue(new File(paths.get(0)).exists());
    }

    @Test
    public void priorityIsSavedForADirectSourceTask() throws Exception {
        byte[] body = random(5000);
        TaskInfo direct = task(91, serve(body, true, HELD));
        // The priority change is tested on a task whose source type is set to 1, and the new
        // priority is stored as its source type.
        direct.setSourceType(1);
        binder.addTask(direct);
        awaitHeld(91, 1);
        events.clear();
        binder.setPriority(91, 2);
        idleUntil("priority set", () -> events("progress").equals("[progress 91 3]"));
        gate.countDown();
        assertArrayEquals(body, read(await(91, 4).getLocalPath()));
        assertEquals(2, row(91).getSourceType());
    }

    @Test
    public void priorityChangeResumesEveryByteWhileTheStoppedRunsWritesAreStillAcknowledged() throws Exception {
        // The body is 150000 bytes, under 256 KiB, so the task runs in one segment.
        byte[] body = random(BIG / 2);
        int extra = 8192;
        CountDownLatch more = new CountDownLatch(1);
        CountDownLatch resumed = new CountDownLatch(1);
        String url = host() + "/p";
        // the first reply sends HELD bytes, then extra more when asked, and holds the rest; a
        // resumed request is answered in full once the test lets it through
        http.createContext("/p", ex -> {
            String range = ex.getRequestHeaders().getFirst("Range");
            ranges.add(range);
            // The start is taken from the Range header, for example 1000 from "bytes=1000-149999".
            int start = Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
            try (OutputStream out = ex.getResponseBody()) {
                if (start > 0) {
                    resumed.await(20, TimeUnit.SECONDS);
                }
                ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (body.length - 1) + "/" + body.length);
                // The full remaining length is declared even for the first reply, so the client
                // keeps waiting for bytes the handler holds back.
                ex.sendResponseHeaders(206, body.length - start);
                // The first request sends only HELD bytes at once; a resumed request sends
                // everything from its start.
                out.write(body, start, start > 0 ? body.length - start : HELD);
                out.flush();
                if (start == 0 && more.await(20, TimeUnit.SECONDS)) {
                    out.write(body, HELD, extra);
                    out.flush();
                    gate.await(20, TimeUnit.SECONDS);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        TaskInfo direct = task(94, url);
        direct.setSourceType(1);
        binder.addTask(direct);
        awaitHeld(94, 1);
        binder.setPriority(94, 2);
        more.countDown();
        // the running segment writes extra bytes, whose acknowledgements queue behind the change
        String tmp = manager().getTaskById(94).getTmpPath();
        // The temp file holds 1000 + 8192 = 9192 bytes, yet only the first 1000 were acknowledged
        // before the change.
        waitUntil("extra bytes written", () -> new File(tmp).length() == HELD + extra);
        // the IO thread runs its queue in order, so once this runs those acknowledgements are posted
        CountDownLatch acknowledged = new CountDownLatch(1);
        // The queue entry only counts the latch down and returns true; it serves as an ordering
        // marker.
        DownloadIoThread.getInstance().enqueueStop(request -> {
            acknowledged.countDown();
            return true;
        });
        assertTrue(acknowledged.await(20, TimeUnit.SECONDS));
        // the change stops the run and resumes it; the late acknowledgements land only after the
        // resumed segment has asked for its range
        shadowOf(Looper.getMainLooper()).runOneTask();
        waitUntil("resumed request", () -> ranges.size() == 2);
        idle();
        resumed.countDown();
        // The resumed range starts at 1000, not 9192. The file still matches the body, so the late
        // acknowledgements did not move the resumed run past bytes it had not written.
        assertEquals("[bytes=0-, bytes=1000-149999]", ranges.toString());
        assertArrayEquals(body, read(await(94, 4).getLocalPath()));
    }

    @Test
    public void flaggedTaskStartsOutsideTheLimit() throws Exception {
        byte[] body = write("s.apk", 1000);
        binder.setMaxConcurrent(1);
        binder.addTask(task(92, serve(random(5000), true, HELD)));
        await(92, 2);
        binder.addTask(task(93, server.baseUrl() + "/files/s.apk"));
        await(93, 1);
        // The flag starts 93 despite the limit of one, and 93 finishes while 92 stays in state 2
        // at the gate.
        binder.setTaskFlag(93, true);
        assertArrayEquals(body, read(await(93, 4).getLocalPath()));
        assertEquals(2, manager().getTaskById(92).getState());
        gate.countDown();
        await(92, 4);
    }

    @Test
    public void missingFileFailsAndServerWithoutRangeGivesWholeFile() throws Exception {
        binder.addTask(task(101, server.baseUrl() + "/files/none.apk"));
        // A missing file ends in state 5 with code 11, and that code is also stored in the row.
        assertEquals(11, await(101, 5).getErrCode());
        idleUntil("failure stored", () -> row(101).getState() == 5 && row(101).getErrCode() == 11);

        byte[] body = random(BIG);
        // The gate is opened first so the server without Range support sends the whole file in one
        // 200 reply.
        gate.countDown();
        binder.addTask(task(102, serve(body, false, HELD)));
        TaskInfo t = await(102, 4);
        assertArrayEquals(body, read(t.getLocalPath()));
        assertEquals(BIG, t.getFileSize());
    }

    @Test
    public void failuresEndWithTheirCodesAndARedirectIsRetriedAtOnce() throws Exception {
        byte[] body = write("s.apk", 1000);
        String base = host();
        int closedPort;
        // The socket is bound to a free port and closed at once, which leaves a port that refuses
        // connections.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        http.createContext("/e", ex -> ex.sendResponseHeaders(500, -1));
        http.createContext("/r", ex -> {
            ex.getResponseHeaders().set("Location", server.baseUrl() + "/files/s.apk");
            ex.sendResponseHeaders(302, -1);
        });
        binder.addTask(task(111, "not a url"));
        binder.addTask(task(112, base + "/e"));
        binder.addTask(task(113, "http://127.0.0.1:" + closedPort + "/x"));
        // The size parameter claims 5000 bytes for a 1000-byte file, which fails with code 20.
        binder.addTask(task(114, server.baseUrl() + "/files/s.apk?yingid=sdk&size=5000"));
        binder.addTask(task(115, base + "/r"));
        // Each failure has its own code: 10 for an invalid URL, 16 for a 500 reply and 5 for a
        // refused connection. The 302 reply is followed straight to the file.
        assertEquals(10, await(111, 5).getErrCode());
        assertEquals(16, await(112, 5).getErrCode());
        assertEquals(5, await(113, 5).getErrCode());
        assertEquals(20, await(114, 5).getErrCode());
        assertArrayEquals(body, read(await(115, 4).getLocalPath()));
        // With the network type set to -1, a new task fails with code 1.
        RobolectricHost.setNetwork(-1);
        binder.addTask(task(116, server.baseUrl() + "/files/s.apk"));
        assertEquals(1, await(116, 5).getErrCode());
    }

    @Test
    public void progressTimerReportsNothingWhileNoDataArrives() throws Exception {
        byte[] body = random(BIG);
        // With held at 0, the headers go out and no bytes follow until the gate opens.
        binder.addTask(task(12, serve(body, true, 0)));
        idleUntil("split", () -> manager().getSegments(12) != null && manager().getSegments(12).size() == 2);
        events.clear();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two seconds of looper time with no data produce no onTaskProgress events, which the
        // Recorder logs as "paused".
        assertEquals("[]", events("paused"));
        gate.countDown();
        assertArrayEquals(body, read(await(12, 4).getLocalPath()));
    }

    @Test
    public void speedEstimateWeighsItsSamples() {
        SpeedEstimator estimator = new SpeedEstimator();
        assertEquals(5, estimator.estimate(5));
        estimator.addSample(100);
        estimator.addSample(0);
        // The estimator returns the given value while it has no samples. With samples 100 and 0 it
        // gives 66, not their plain mean of 50.
        assertEquals(66, estimator.estimate(0));
    }

    @Test
    public void replyIsCheckedByItsLengthWithoutContentRangeAndACutReplyFails() throws Exception {
        byte[] body = random(BIG);
        gate.countDown();
        // The unranged reply has no Content-Range, so it is checked against the size parameter,
        // which matches here.
        binder.addTask(task(121, serve(body, false, HELD) + "?yingid=sdk&size=" + BIG));
        assertArrayEquals(body, read(await(121, 4).getLocalPath()));

        // a ranged server whose replies all stop at the middle of the file
        http.createContext("/half", ex -> {
            String range = ex.getRequestHeaders().getFirst("Range");
            int start = Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (BIG - 1) + "/" + BIG);
            // A length of 0 makes the reply chunked. For start 0 the handler sends 150000 bytes,
            // and for a start past the middle it sends none, so no request gets the whole file.
            ex.sendResponseHeaders(206, 0);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body, start, Math.max(0, BIG / 2 - start));
            }
        });
        binder.addTask(task(122, host() + "/half"));
        // A reply cut short at the middle fails with code 5.
        assertEquals(5, await(122, 5).getErrCode());
    }

    // ---- helpers

    private static TaskManager manager() {
        return TaskManager.getInstance();
    }

    /**
     * The test id becomes the task's unique id, which getTaskById and the Recorder use. Each task
     * carries retry_cnt 1 in its bundle.
     */
    private TaskInfo task(long id, String url) {
        TaskInfo t = TaskUtils.createTaskInfo(id, url, "", "game" + id, "1.0", "pkg");
        t.getBundle().putInt("retry_cnt", 1);
        return t;
    }

    private static byte[] random(int size) {
        byte[] body = new byte[size];
        // Seeding with the size makes equal sizes give equal bytes and different sizes give
        // different bytes.
        new Random(size).nextBytes(body);
        return body;
    }

    private byte[] write(String name, int size) throws IOException {
        byte[] body = random(size);
        // The file is written under filesDir, and the tests fetch it through server.baseUrl() +
        // "/files/".
        Files.write(new File(filesDir, name).toPath(), body);
        return body;
    }

    private static byte[] read(String path) throws IOException {
        File file = new File(path);
        // A missing file reads as an empty array, so a comparison fails on content instead of
        // throwing.
        return file.exists() ? Files.readAllBytes(file.toPath()) : new byte[0];
    }

    /** The events of those kinds, in order. */
    private String events(String... kinds) {
        List<String> list = new ArrayList<>();
        for (String event : events) {
            // The kind is the text before the first space, as the Recorder writes it.
            if (Arrays.asList(kinds).contains(event.substring(0, event.indexOf(' ')))) {
                list.add(event);
            }
        }
        return list.toString();
    }

    private static String sorted(List<String> list) {
        List<String> copy = new ArrayList<>(list);
        Collections.sort(copy);
        return copy.toString();
    }

    /**
     * Waits on the task manager's in-memory task, not on the database row, which is updated
     * separately.
     */
    private static TaskInfo await(long id, int state) throws InterruptedException {
        idleUntil("task " + id + " in state " + state, () -> {
            TaskInfo t = manager().getTaskById(id);
            return t != null && t.getState() == state;
        });
        return manager().getTaskById(id);
    }

    /** Waits until the task runs in that many segments, each holding the bytes the server sent before the gate. */
    private static void awaitHeld(long id, int count) throws InterruptedException {
        idleUntil("segments of task " + id + " at the gate", () -> {
            List<?> segments = manager().getSegments(id);
            if (segments == null || segments.size() != count) {
                return false;
            }
            for (Object segment : segments) {
                // dSize is the number of bytes a segment has downloaded.
                if (((TaskSegInfo) segment).dSize != HELD) {
                    return false;
                }
            }
            return true;
        });
    }

    private static TaskInfo row(long id) {
        return TaskInfoDao.getInstance(RobolectricHost.application()).queryById(id);
    }

    /** The downloaded sizes of the task's segment rows. */
    private static String savedOffsets(long id) {
        List<Long> sizes = new ArrayList<>();
        for (Object segment : TaskSegDao.getInstance(RobolectricHost.application()).queryByTaskId(id)) {
            sizes.add(((TaskSegInfo) segment).dSize);
        }
        // After a delete this gives "[]", because no segment rows are left.
        return sizes.toString();
    }

    /**
     * Serves body on /f of a server of its own, recording the Range headers; when ranged it
     * answers Range with 206, else it ignores Range. Each reply sends its first held bytes (none,
     * and no headers either, for -1) and the rest once the gate opens.
     */
    private String serve(byte[] body, boolean ranged, int held) throws IOException {
        String url = host() + "/f";
        // createContext throws on a path that is already registered, so each test calls serve at
        // most once.
        http.createContext("/f", ex -> {
            String range = ex.getRequestHeaders().getFirst("Range");
            // A missing header is recorded as "null", which is how the first, open request shows
            // up in unranged tests.
            ranges.add(String.valueOf(range));
            int start = 0;
            int end = body.length - 1;
            boolean partial = ranged && range != null;
            if (partial) {
                // For example, "bytes=150000-299999" gives start 150000 and end 299999, while
                // "bytes=0-" keeps end at the last byte.
                String[] parts = range.substring("bytes=".length()).split("-", 2);
                start = Integer.parseInt(parts[0]);
                end = parts[1].isEmpty() ? end : Integer.parseInt(parts[1]);
                ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + body.length);
            }
            int length = end - start + 1;
            // held is clamped to the reply length, and -1 becomes 0.
            int first = Math.max(0, Math.min(held, length));
            try (OutputStream out = ex.getResponseBody()) {
                if (held < 0) {
                    gate.await(20, TimeUnit.SECONDS);
                }
                // The full length is declared before the held part is sent, so the client sees a
                // fixed-length reply that stalls.
                ex.sendResponseHeaders(partial ? 206 : 200, length);
                out.write(body, start, first);
                out.flush();
                // If the gate stays closed for 20 seconds, the rest is never sent and the reply
                // ends short.
                if (first < length && gate.await(20, TimeUnit.SECONDS)) {
                    out.write(body, start + first, length - first);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        return url;
    }

    /** The test's own server (a test helper), started on first use; its base URL. */
    private String host() throws IOException {
        if (http == null) {
            // Port 0 takes a free port. The cached pool keeps one held handler from blocking
            // others, which would happen on the server's single default dispatcher thread.
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            http.setExecutor(Executors.newCachedThreadPool());
            http.start();
        }
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /**
     * Each callback returns true. Only the recorded kinds reach events: message, progress (task
     * events), paused (onTaskProgress), done (state changes), all and status. Single deletions,
     * list changes and task updates are not recorded.
     */
    private final class Recorder extends DownloadCallbackStub {
        private boolean add(String event) {
            events.add(event);
            return true;
        }

        private String ids(List<TaskInfo> tasks) {
            List<Long> ids = new ArrayList<>();
            for (TaskInfo t : tasks) {
                ids.add(t.getUniqueId());
            }
            return ids.toString();
        }

        @Override
        public boolean onMessage(int what, Bundle data) {
            return add("message " + what);
        }

        @Override
        public boolean onTaskUpdate(TaskInfo task) {
            return true;
        }

        @Override
        public boolean onTaskEvent(TaskInfo task, int event) {
            return add("progress " + task.getUniqueId() + " " + event);
        }

        @Override
        public boolean onTaskProgress(TaskInfo task) {
            return add("paused " + task.getUniqueId());
        }

        @Override
        public boolean onTaskChanged(TaskInfo task) {
            return add("done " + task.getUniqueId() + " " + task.getState());
        }

        @Override
        public boolean onTaskListsChanged(List<TaskInfo> added, List<TaskInfo> rejected) {
            return true;
        }

        @Override
        public boolean onTasksUpdate(List<TaskInfo> tasks) {
            return add("all " + ids(tasks));
        }

        @Override
        public boolean onTaskDeleted(TaskInfo task, int code) {
            return true;
        }

        @Override
        public boolean onTasksDeleted(List<TaskInfo> tasks, int code) {
            return add("status " + ids(tasks) + " " + code);
        }
    }
}
