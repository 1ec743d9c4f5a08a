/*
 * Runs GameDownloadLauncher.startGameDownload with the portal opened and the GameServer and
 * filesDir from HostTestCase, then checks what TaskInfoManager holds. A known game becomes a task
 * filled from the server's details and downloaded byte for byte. No network gives a toast at once.
 * An unknown id gives a toast and adds no task.
 */
package cn.uc.un.sdk.core.gamedownload;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import cn.uc.un.sdk.HostTestCase;
import cn.uc.un.sdk.core.activity.CoreActivity;
import cn.uc.un.sdk.core.downloader.dispatch.TaskInfoManager;
import cn.uc.un.sdk.core.downloader.info.TaskInfo;
import standin.RobolectricHost;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GameDownloadLauncherTest extends HostTestCase {

    @Test
    public void aGameIsFetchedFromItsDetailsAndDownloaded() throws Exception {
        // 300 KiB of seeded random bytes, so the final byte compare catches any lost or shifted
        // part. The server reports 307200 / 1048576 as "0.29", the package_size expected below.
        byte[] game = new byte[300 * 1024];
        new Random(101).nextBytes(game);
        // The server serves /files/ from filesDir, so this write is what the game's download URL
        // fetches.
        Files.write(new File(filesDir, "star-runner.apk").toPath(), game);
        View button = downloadButton(openPortal().get());
        TaskInfoManager tasks = TaskInfoManager.getInstance();

        GameDownloadLauncher.startGameDownload(101);

        // Robolectric runs the blink to its end: the shadow keeps the animations a view was given.
        idleUntil("the button blinking", () -> !shadowOf(button).getAnimations().isEmpty());
        // The task appears only after the details come back, so getTask is checked for null before
        // its state. The label calls state 4 finished.
        idleUntil("game 101 finished", () -> tasks.getTask(101) != null && tasks.getTask(101).getState() == 4);
        TaskInfo task = tasks.getTask(101);
        assertEquals("Star Runner", task.getShowName());
        assertEquals(server.baseUrl() + "/files/star-runner.apk", task.getDownloadUrl());
        assertEquals(server.baseUrl() + "/logos/star-runner.png", task.getIconUrl());
        assertEquals("Action", task.getBundle().getString("package_category"));
        assertEquals("0.29", task.getBundle().getString("package_size"));
        assertEquals("Run across the stars and dodge the meteors.", task.getBundle().getString("package_desc"));
        assertArrayEquals(game, Files.readAllBytes(new File(task.getLocalPath()).toPath()));
    }

    @Test
    public void offlineItAsksForANetwork() {
        openPortal();
        // The network is dropped only after the portal has opened, so the launcher is the first to
        // find none active.
        RobolectricHost.setNetwork(-1);

        GameDownloadLauncher.startGameDownload(101);

        // Read without idling, so the toast must already be shown when startGameDownload returns.
        assertEquals("请连接网络再尝试下载游戏..", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnknownGameCreatesNoTask() throws Exception {
        openPortal();
        TaskInfoManager tasks = TaskInfoManager.getInstance();
        // Waits for the service connection first, so the empty task list below means no task was
        // added, rather than a service that had not answered yet.
        idleUntil("the service bound", tasks::isConnected);

        GameDownloadLauncher.startGameDownload(999);

        idleUntil("the not-found toast", () -> "Oh no~ 游戏数据不存在,请重试。".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(tasks.getTask(999));
        assertTrue(tasks.getTasks(0).isEmpty());
    }

    /**
     * The fourth child of the screen's first child. The indexes follow the portal's view tree, so
     * changing that layout breaks this lookup.
     */
    private static View downloadButton(CoreActivity activity) {
        ViewGroup screen = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return ((ViewGroup) screen.getChildAt(0)).getChildAt(3);
    }
}
