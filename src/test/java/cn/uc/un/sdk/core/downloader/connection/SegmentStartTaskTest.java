/*
 * Checks how SegmentStartTask divides a file of a given size into segments for one task, using the
 * task's thread count and resource type. Each case builds a fresh task, runs the start task on the
 * test thread and waits until TaskManager holds its segment list. It then compares that list as
 * "offset+size" strings. The download engine must be started and ready before any case runs.
 */
package cn.uc.un.sdk.core.downloader.connection;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import cn.uc.un.sdk.HostTestCase;
import cn.uc.un.sdk.core.downloader.action.TaskManager;
import cn.uc.un.sdk.core.downloader.dispatch.TaskUtils;
import cn.uc.un.sdk.core.downloader.info.TaskInfo;
import cn.uc.un.sdk.core.downloader.info.TaskSegInfo;

import static org.junit.Assert.assertEquals;

/**
 * How the first reply of a range-capable server splits the rest of the file into segments.
 */
public class SegmentStartTaskTest extends HostTestCase {

    @Test
    public void splitsBySizeUpToTheThreadCount() throws Exception {
        // The engine must be running and ready, or the segments would never be stored and every
        // wait below would time out.
        startService();
        idleUntil("engine ready", () -> TaskManager.getInstance().isReady());
        assertEquals("[0+262144]", split(1, 262144, 2, 1));
        // One byte over 262144 gives two halves, and the odd byte goes to the last segment: 131072
        // + 131073 = 262145.
        assertEquals("[0+131072, 131072+131073]", split(2, 262145, 2, 1));
        assertEquals("[0+500000, 500000+500001]", split(3, 1000001, 2, 1));
        // Ten threads still give only three segments here, so the thread count is only an upper
        // limit; the last segment takes the remainder, 1000001 - 666666 = 333335.
        assertEquals("[0+333333, 333333+333333, 666666+333335]", split(4, 1000001, 10, 1));
        assertEquals("[0+104857601]", split(5, 104857601, 10, 1));
        // music (type 3) is always fetched in one piece
        assertEquals("[0+1000001]", split(6, 1000001, 10, 3));
    }

    /** Splits a file of that size for a task of that thread count and type; "offset+size" of each segment. */
    private static String split(long id, long size, int threads, int resType) throws InterruptedException {
        TaskInfo task = TaskUtils.createTaskInfo(id, "http://127.0.0.1/f", "", "f", "1.0", "pkg");
        task.getBundle().putInt("thread_cnt", threads);
        task.setResType(resType);
        // run() is called directly, so the split happens on this thread; the segment passed in
        // starts at offset 0.
        new SegmentStartTask(new DefaultDownloadTask(task, null), size, true, TaskSegInfo.create(id, 0, -1)).run();
        // The segments can reach TaskManager after run() returns, so the test waits for them
        // instead of reading them at once.
        idleUntil("segments saved", () -> TaskManager.getInstance().getSegments(id) != null);
        List<String> segments = new ArrayList<>();
        // getSegments gives untyped elements, hence the cast for each one.
        for (Object o : TaskManager.getInstance().getSegments(id)) {
            TaskSegInfo segment = (TaskSegInfo) o;
            segments.add(segment.offset + "+" + segment.segSize);
        }
        return segments.toString();
    }
}
