/*
 * Drives the download list end to end over the real download service. Each test creates tasks
 * through ServiceClient or GameDownloadLauncher, waits until they reach the states it needs, opens
 * DownloadListActivity through the portal's title bar, then acts on rows and reads them back as
 * ";"-joined visible texts. The state codes these waits rely on are 1 waiting, 2 running, 3
 * paused, 4 finished and 5 failed, with 0 meaning the task is not known. Group 0 is 下载中 and group
 * 1 is 已完成, each listed newest first. Waits go through await, which moves the main looper's clock,
 * because progress and finish notices are delayed.
 */
package cn.uc.un.sdk.common.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.uc.un.sdk.HostTestCase;
import cn.uc.un.sdk.common.AppContext;
import cn.uc.un.sdk.core.activity.CoreActivity;
import cn.uc.un.sdk.core.downloader.dispatch.ServiceClient;
import cn.uc.un.sdk.core.downloader.dispatch.TaskInfoManager;
import cn.uc.un.sdk.core.downloader.dispatch.TaskUtils;
import cn.uc.un.sdk.core.downloader.info.TaskInfo;
import cn.uc.un.sdk.core.gamedownload.GameDownloadLauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The download list as the portal's download button opens it, over tasks of the download service:
 * game tasks from the stand-in server (101 and 102 finish, with logo, category, size and
 * description), a task whose file the server lacks (fails at once, retry_cnt 1), and tasks held
 * mid-download by {@link Slow}. Rows are read through the list's adapter, which caches one row
 * view per task: the view the list shows and the task's listener updates.
 */
public class DownloadListActivityTest extends HostTestCase {

    /**
     * Created afresh for each test and closed in stopSlow, so no held connection outlives its
     * test.
     */
    private Slow slow;
    private CoreActivity portal;
    /**
     * Set by openList; the back-arrow test uses it to destroy the list.
     */
    private ActivityController<DownloadListActivity> controller;
    private DownloadListActivity list;
    private ExpandableListView listView;

    @Before
    public void openPortalWithFiles() throws IOException {
        Files.write(new File(filesDir, "star-runner.apk").toPath(), new byte[300000]);
        Files.write(new File(filesDir, "garden-puzzle.apk").toPath(), new byte[500000]);
        Files.write(new File(filesDir, "tool.apk").toPath(), new byte[200000]);
        slow = new Slow();
        portal = openPortal().get();
    }

    /** Pauses what runs or waits first, so that the closed connections start nothing more. */
    @After
    public void stopSlow() throws Exception {
        for (Object task : TaskInfoManager.getInstance().getTasks(0)) {
            // States 1 and 2 still use a connection, so only waiting and running tasks are
            // stopped.
            if (((TaskInfo) task).getState() <= 2) {
                ServiceClient.getInstance().stopTask(((TaskInfo) task).getUniqueId());
            }
        }
        await("all paused", () -> TaskInfoManager.getInstance().getTasks(0).stream()
                .allMatch(task -> ((TaskInfo) task).getState() > 2));
        slow.close();
    }

    @Test
    public void opensWithDownloadingExpandedNewestFirstAndIcons() throws Exception {
        game(101);
        game(102);
        slowTask(11);
        slowTask(12);
        // Both slow tasks must be running, so the downloading group holds two rows when the list
        // opens.
        await("11 and 12 run", () -> state(11) == 2 && state(12) == 2);
        openList();

        // Only the first group is expanded, so 已完成(2) shows as a bare header. slow12, created
        // later, comes before slow11.
        assertTrue(texts(listView).matches("下载中\\(2\\);slow12;.*;暂停;slow11;.*;暂停;已完成\\(2\\);"));
        assertNull(list.getActionBar());
        assertTrue(listView.isGroupExpanded(0));
        assertFalse(listView.isGroupExpanded(1));
        // Names longer than ten characters show as their first ten plus "..". Within the finished
        // group, 102, finished last, comes first.
        assertEquals(Arrays.asList("Garden Puz..", "Star Runne.."), names(1));
        // UIL loads the logos on its own threads: the 48 px placeholder gives way to the 64 px logo.
        for (int i = 0; i < 2; i++) {
            ImageView icon = find(row(0, i), ImageView.class).get(0);
            idleUntil("logo", () -> icon.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 64);
        }
    }

    @Test
    public void eachRowShowsItsStateAndItsOwnDescription() throws Exception {
        failedTask(2);
        TaskInfo tool = task(1, "tool.apk", "tool", "pkg.tool");
        tool.getBundle().putString("package_category", "Tool");
        tool.getBundle().putString("package_size", "0.19");
        tool.getBundle().putString("package_desc", "Opens with the launcher");
        ServiceClient.getInstance().createTask(tool);
        // The tool task must finish before installApp so its row can offer 打开.
        waitState(1, 4);
        installApp("pkg.tool");
        slowTask(11);
        slowTask(12);
        // Both tasks get the first 1,000,000 bytes that Slow allows, so the rows below read 1.0 M.
        await("1 M each", () -> downloaded(11) == 1000000 && downloaded(12) == 1000000);
        ServiceClient.getInstance().stopTask(11);
        // 11 is now paused at 1.0 M, which the row shows as 暂停中... with a 继续 button.
        waitState(11, 3);
        // From here the clock stands: the finish notices of 101 and 102 (250 ms late) come after
        // the list has built every row, so they reach rows built before the last one.
        GameDownloadLauncher.startGameDownload(101);
        idleUntil("101 done", () -> state(101) == 4);
        GameDownloadLauncher.startGameDownload(102);
        idleUntil("102 done", () -> state(102) == 4);
        slowTask(13);
        slowTask(14);
        // With 12 still running, 13 also runs while 14 is left waiting, so the list shows all
        // three states of the downloading group.
        idleUntil("13 runs, 14 waits", () -> state(13) == 2 && state(14) == 1);
        openList();
        // Rows of both groups, in display order. Eight rows are expected in all.
        List<String> rows = names(0);
        rows.addAll(names(1));
        // Moves the clock 250 ms, so the delayed finish notices of 101 and 102 reach rows that are
        // already built.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));

        // Each pattern is one row's visible texts: name, detail, then button label. 14 shows an
        // empty detail, and 13's progress varies, so only its shape is matched.
        String[] expected = {
                "slow14;;等待;",
                "slow13;\\d\\.\\d M/4\\.0 M  \\(.*/S\\);暂停;",
                "slow12;1\\.0 M/4\\.0 M  \\(.*/S\\);暂停;",
                "slow11;1\\.0 M/4\\.0 M  \\(暂停中\\.\\.\\.\\);继续;",
                "bad;.*;下载链接已失效;重试;",
                "Garden Puz..;Puzzle   \\|   0\\.48 MB ;Match the ..;安装;",
                "Star Runne..;Action   \\|   0\\.29 MB ;Run across..;安装;",
                "tool;Tool   \\|   0\\.19 MB ;Opens with..;打开;"};
        assertEquals(expected.length, rows.size());
        for (int i = 0; i < expected.length; i++) {
            // The first five expected rows are the downloading group; the last three are the
            // finished group.
            View row = row(i < 5 ? 0 : 1, i < 5 ? i : i - 5);
            String pattern = expected[i];
            // Rows are updated through their listeners, so each pattern is awaited rather than
            // checked at once.
            await(pattern + " in " + texts(row), () -> texts(row).matches(pattern));
        }
    }

    @Test
    public void rowButtonPausesResumesRetriesOpensAndInstalls() throws Exception {
        failedTask(2);
        ServiceClient.getInstance().createTask(task(1, "tool.apk", "tool", "pkg.tool"));
        waitState(1, 4);
        installApp("pkg.tool");
        game(101);
        slowTask(11);
        waitState(11, 2);
        openList();

        // The same row's button changes from 暂停 to 继续 and back as the task pauses and resumes.
        button(row("slow11"), "暂停").performClick();
        waitState(11, 3);
        button(row("slow11"), "继续").performClick();
        waitState(11, 2);

        // Now that the file exists, the retry of task 2 can finish and the row moves to the
        // finished group.
        Files.write(new File(filesDir, "missing.bin").toPath(), new byte[1000]);
        button(row("bad"), "重试").performClick();
        waitState(2, 4);
        await("bad finished", () -> names(1).contains("bad"));

        // Finished downloads queue install screens. Dropping them makes the next started intent
        // the one from the tap below.
        drainStarted();
        button(row("tool"), "打开").performClick();
        // Resolved through the launcher entry that installApp registered.
        assertEquals("pkg.tool.Main", nextStarted().getComponent().getClassName());
        button(row("Star Runne.."), "安装").performClick();
        Intent install = nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install screen opens 101's downloaded file.
        assertEquals(new File(client(101).getTargetPath()), new File(install.getData().getPath()));
    }

    @Test
    public void progressMovesFinishedTaskMovesToTopAndFailureToasts() throws Exception {
        game(101);
        slowTask(11);
        await("1 M", () -> downloaded(11) == 1000000);
        failedTask(2);
        openList();
        // bad was created after slow11, so it lists first in the downloading group.
        assertEquals(Arrays.asList("bad", "slow11"), names(0));
        await("1.0 M", () -> texts(row("slow11")).startsWith("slow11;1.0 M/4.0 M"));

        // Raising allowed lets the held connection send more. 2,500,000 bytes read as 2.5 M of 4.0
        // M.
        slow.allowed = 2500000;
        await("2.5 M", () -> texts(row("slow11")).startsWith("slow11;2.5 M/4.0 M"));
        slow.allowed = 4000000;
        waitState(11, 4);
        // A task that finishes goes to the top of the finished group, above Star Runner.
        await("slow11 on top", () -> names(1).get(0).equals("slow11"));
        assertEquals(Arrays.asList("bad"), names(0));
        assertEquals(Arrays.asList("slow11", "Star Runne.."), names(1));
        idle();
        // Only bad is left downloading. The finished group is collapsed, so only its header shows,
        // counting 2.
        assertTrue(texts(listView).matches("下载中\\(1\\);bad;.*;已完成\\(2\\);"));

        button(row("bad"), "重试").performClick();
        // missing.bin still does not exist, so the retry fails again and a toast gives the name
        // plus the reason.
        await("toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("bad下载失败，原因：下载链接已失效", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void groupHeaderTapExpandsAndCollapses() throws Exception {
        game(101);
        failedTask(2);
        openList();

        header("已完成").performClick();
        assertTrue(listView.isGroupExpanded(1));
        idle();
        // Expanding the finished group shows its single row under the header.
        assertTrue(texts(listView).contains("已完成(1);Star Runne.."));
        header("已完成").performClick();
        assertFalse(listView.isGroupExpanded(1));
        header("下载中").performClick();
        assertFalse(listView.isGroupExpanded(0));
        idle();
        // Both groups are collapsed, so only the two headers are left.
        assertEquals("下载中(1);已完成(1);", texts(listView));
    }

    @Test
    public void tapShowsDeleteWhichDeletesWithOrWithoutTheFile() throws Exception {
        game(101);
        game(102);
        File star = new File(client(101).getTargetPath());
        File garden = new File(client(102).getTargetPath());
        assertTrue(star.isFile() && garden.isFile());
        openList();

        // The row's first child is the line that toggles the delete button on tap.
        View rowLine = ((ViewGroup) row("Star Runne..")).getChildAt(0);
        Button delete = button(row("Star Runne.."), "删除");
        rowLine.performClick();
        assertEquals(View.VISIBLE, delete.getVisibility());
        rowLine.performClick();
        assertEquals(View.GONE, delete.getVisibility());
        rowLine.performClick();
        delete.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Cancelling leaves both finished tasks in place.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("Garden Puz..", "Star Runne.."), names(1));

        // The same button view is still the row's delete button, because the adapter keeps one row
        // view per task.
        delete.performClick();
        // With the checkbox ticked, both the task and its downloaded file are removed.
        confirm(true);
        assertEquals(Arrays.asList("Garden Puz.."), names(1));
        await("101 and its file gone", () -> client(101) == null && !star.exists());

        button(row("Garden Puz.."), "删除").performClick();
        confirm(false);
        assertEquals(0, names(1).size());
        await("102 gone", () -> client(102) == null);
        // Deleting without the checkbox keeps the downloaded file on disk.
        assertTrue(garden.isFile());
    }

    @Test
    public void theDeleteDialogDeletesTheChosenTaskThoughItsRowMovedWhileOpen() throws Exception {
        slowTask(11);
        slowTask(12);
        await("1 M each", () -> downloaded(11) == 1000000 && downloaded(12) == 1000000);
        ServiceClient.getInstance().stopTask(11);
        waitState(11, 3);
        slowTask(13);
        waitState(13, 2);
        openList();
        // 13 was created last and 11 first, so slow12 sits in the middle of the group when its
        // dialog opens.
        assertEquals(Arrays.asList("slow13", "slow12", "slow11"), names(0));

        button(row("slow12"), "删除").performClick();
        // Only 13's connection gets the rest of its body, so 13 finishes and leaves the group
        // while the dialog for 12 is still open. That moves slow12 from index 1 to 0.
        slow.whole = "/slow13";
        waitState(13, 4);
        await("slow13 moved", () -> names(1).contains("slow13"));
        confirm(false);
        // The confirm still deletes 12, not 11, which now sits where 12 was.
        await("12 gone", () -> client(12) == null);
        assertEquals(Arrays.asList("slow11"), names(0));
        // The paused task is left untouched.
        assertEquals(3, state(11));
    }

    @Test
    public void editModeSelectsDeletesAndFinishesWithNoRowTicked() throws Exception {
        game(101);
        game(102);
        ServiceClient.getInstance().createTask(task(1, "tool.apk", "tool", "pkg.tool"));
        waitState(1, 4);
        File star = new File(client(101).getTargetPath());
        openList();
        Button edit = button(list.findViewById(android.R.id.content), "编辑");
        Button done = button(list.findViewById(android.R.id.content), "完成");

        ((ViewGroup) row("tool")).getChildAt(0).performLongClick();
        assertEquals("全选", edit.getText().toString());
        assertEquals("xoo", ticks());
        // In edit mode the row buttons are hidden.
        assertEquals(View.GONE, button(row("tool"), "安装").getVisibility());
        edit.performClick();
        assertEquals("xxx", ticks());
        assertEquals("取消全选", edit.getText().toString());
        edit.performClick();
        assertEquals("ooo", ticks());

        ((ViewGroup) row("Star Runne..")).getChildAt(0).performClick();
        assertEquals("oox", ticks());
        button(list.findViewById(android.R.id.content), "删除选中项").performClick();
        // Only the ticked row goes, and its file stays because the checkbox is left clear.
        confirm(false);
        assertEquals(Arrays.asList("tool", "Garden Puz.."), names(1));
        await("101 gone", () -> client(101) == null);
        assertTrue(star.isFile());

        edit.performClick();
        edit.performClick();
        assertEquals("xx", ticks());
        // Leaving edit mode with both rows ticked hides the checkboxes and unticks them, hence
        // "--".
        done.performClick();
        assertEquals("编辑", edit.getText().toString());
        assertEquals(View.VISIBLE, button(row("tool"), "安装").getVisibility());
        assertEquals("--", ticks());
    }

    @Test
    public void backArrowFinishesAndThePortalIsCurrentAgainAndRowsNoLongerUpdate() throws Exception {
        slowTask(11);
        await("1 M", () -> downloaded(11) == 1000000);
        openList();
        View row = row("slow11");
        await("1.0 M", () -> texts(row).startsWith("slow11;1.0 M/4.0 M"));
        // While shown, the list is the SDK's current context; after the back arrow, the portal is
        // again.
        assertEquals(list, AppContext.currentContext);
        ViewGroup root = (ViewGroup) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) ((ViewGroup) root.getChildAt(0)).getChildAt(0)).getChildAt(0).performClick();
        assertTrue(list.isFinishing());
        assertEquals(portal, AppContext.currentContext);

        controller.pause().stop().destroy();
        slow.allowed = 2500000;
        await("2.5 M", () -> downloaded(11) == 2500000);
        // After the list is destroyed, the download goes on to 2.5 M, but the old row view still
        // shows 1.0 M.
        assertTrue(texts(row).startsWith("slow11;1.0 M/4.0 M"));
    }

    private void openList() {
        // Clears earlier started intents, so nextStarted returns the one from the tap.
        drainStarted();
        ViewGroup screen = (ViewGroup) ((ViewGroup) portal.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup titleBar = (ViewGroup) screen.getChildAt(0);
        // The title bar's last child is the download button that starts DownloadListActivity.
        titleBar.getChildAt(titleBar.getChildCount() - 1).performClick();
        // setup runs the activity through create, start, resume and visible, using the intent the
        // portal started.
        controller = Robolectric.buildActivity(DownloadListActivity.class, nextStarted()).setup();
        list = controller.get();
        listView = find(list.findViewById(android.R.id.content), ExpandableListView.class).get(0);
        // Runs the list's posted work, so the rows exist before the test reads them.
        idle();
    }

    /** Drops the install screens that finished downloads asked for. */
    private static void drainStarted() {
        while (nextStarted() != null) {
            // next
        }
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private void game(int id) throws Exception {
        GameDownloadLauncher.startGameDownload(id);
        waitState(id, 4);
    }

    private TaskInfo task(long id, String file, String name, String pkg) {
        // Every task made this way shows the same logo, whatever its file.
        return TaskUtils.createTaskInfo(id, server.baseUrl() + "/files/" + file,
                server.baseUrl() + "/logos/garden-puzzle.png", name, "1.0", pkg);
    }

    private void failedTask(long id) throws Exception {
        TaskInfo task = task(id, "missing.bin", "bad", "pkg.bad");
        task.getBundle().putInt("retry_cnt", 1);
        ServiceClient.getInstance().createTask(task);
        waitState(id, 5);
    }

    /** Creates a task held by Slow; the pause after it keeps creation times (row order) apart. */
    private void slowTask(long id) throws InterruptedException {
        // Slow's URL ends in "/slow", so task 11 downloads from /slow11. Even ids get one logo and
        // odd ids the other.
        ServiceClient.getInstance().createTask(TaskUtils.createTaskInfo(id, slow.url + id,
                server.baseUrl() + "/logos/" + (id % 2 == 0 ? "garden-puzzle.png" : "star-runner.png"),
                "slow" + id, "1.0", "pkg.slow" + id));
        // 5 ms is enough to separate creation times.
        Thread.sleep(5);
    }

    /** Makes the package launchable, as an installed app would be. */
    private static void installApp(String pkg) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), info);
    }

    private static TaskInfo client(long id) {
        return TaskInfoManager.getInstance().getTask(id);
    }

    private static int state(long id) {
        // 0 stands for a task the client does not know, such as one that was deleted.
        return client(id) == null ? 0 : client(id).getState();
    }

    private static long downloaded(long id) {
        return client(id) == null ? 0 : client(id).getDownloadedSize();
    }

    private static void waitState(long id, int state) throws InterruptedException {
        await(id + " in state " + state, () -> state(id) == state);
    }

    /** Like idleUntil, but the main looper's clock moves too (progress ticks, delayed notices). */
    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // Wall-clock deadline of 20 seconds. Each round moves the looper clock 50 ms, so delayed
        // updates fire while real threads keep downloading.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /** Ticks "同时删除本地文件" as asked and confirms the delete dialog. */
    private static void confirm(boolean deleteFile) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The delete dialog's only checkbox is the one that decides whether the local file is
        // deleted.
        find(dialog.getWindow().getDecorView(), CheckBox.class).get(0).setChecked(deleteFile);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private View row(int group, int child) {
        // With no convertView, the adapter returns its cached row for that task, which is the same
        // view the list shows.
        return listView.getExpandableListAdapter().getChildView(group, child, false, null, listView);
    }

    private View row(String name) {
        // Searches the downloading group first and returns the first row with that name.
        for (int group = 0; group < 2; group++) {
            int index = names(group).indexOf(name);
            if (index >= 0) {
                return row(group, index);
            }
        }
        throw new AssertionError("no row " + name);
    }

    private List<String> names(int group) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < listView.getExpandableListAdapter().getChildrenCount(group); i++) {
            // A row's first visible text is its name.
            names.add(texts(row(group, i)).split(";")[0]);
        }
        return names;
    }

    /** Each row's check box, 下载中 first: x ticked, o not, or + and - while hidden. */
    private String ticks() {
        StringBuilder ticks = new StringBuilder();
        for (int group = 0; group < 2; group++) {
            for (int i = 0; i < listView.getExpandableListAdapter().getChildrenCount(group); i++) {
                CheckBox box = find(row(group, i), CheckBox.class).get(0);
                boolean shown = box.getVisibility() == View.VISIBLE;
                ticks.append(box.isChecked() ? (shown ? 'x' : '+') : (shown ? 'o' : '-'));
            }
        }
        return ticks.toString();
    }

    private View header(String label) {
        for (TextView text : find(listView, TextView.class)) {
            if (text.getText().toString().startsWith(label + "(")) {
                // The header's parent is the clickable view that expands and collapses the group.
                return (View) text.getParent();
            }
        }
        throw new AssertionError("no header " + label);
    }

    private static Button button(View root, String label) {
        for (Button button : find(root, Button.class)) {
            if (button.getText().toString().equals(label)) {
                return button;
            }
        }
        throw new AssertionError("no button " + label + " in " + texts(root));
    }

    /** The texts of the shown views, each followed by ";". */
    private static String texts(View view) {
        // An invisible or gone view contributes nothing, and neither do its children.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText() + ";";
        }
        StringBuilder texts = new StringBuilder();
        // Views that are neither text nor groups, such as images, add nothing.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    /**
     * Pre-order search: the root first, then each child's subtree in child order.
     */
    private static <T> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /**
     * Holds downloads mid-way: answers every GET with a 4,000,000-byte body but sends only the
     * first {@code allowed} bytes, then one byte every 2 s so the reader does not time out. The
     * path {@code whole} is sent in full.
     */
    private static final class Slow {
        /**
         * Port 0 picks a free port. The socket listens only on the loopback address.
         */
        final ServerSocket socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        final String url = "http://127.0.0.1:" + socket.getLocalPort() + "/slow";
        final List<Socket> clients = new ArrayList<>();
        /**
         * The first 1,000,000 bytes go out at once, which is why the tests wait for a downloaded
         * size of 1000000.
         */
        volatile long allowed = 1000000;
        volatile String whole = "";

        Slow() throws IOException {
            daemon(() -> {
                try {
                    while (true) {
                        // Blocks until close shuts the socket, which throws and ends the loop.
                        Socket client = socket.accept();
                        synchronized (clients) {
                            clients.add(client);
                        }
                        // Each connection is served on its own thread, so one held download never
                        // blocks another.
                        daemon(() -> serve(client));
                    }
                } catch (IOException e) {
                    // closed
                }
            });
        }

        private static void daemon(Runnable runnable) {
            Thread thread = new Thread(runnable);
            // Daemon threads cannot keep the test JVM alive.
            thread.setDaemon(true);
            thread.start();
        }

        private void serve(Socket client) {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
                String request = in.readLine();
                // Skips the rest of the request head up to the blank line; only the request line
                // is used.
                for (String line = request; line != null && !line.isEmpty(); line = in.readLine()) {
                    // request head
                }
                OutputStream out = client.getOutputStream();
                // Always announces 4,000,000 bytes, so the client sees the full size from the
                // start.
                out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/octet-stream\r\n"
                        + "Content-Length: 4000000\r\n\r\n").getBytes());
                long sent = 0;
                long last = System.currentTimeMillis();
                while (sent < 4000000) {
                    // allowed and whole are read on every pass, so changes from the test reach
                    // connections that are already open. Example: with allowed at 1,000,000 and
                    // sent at 0, one write of 1,000,000 bytes goes out. Raised to 2,500,000 after
                    // three keep-alive bytes (sent 1,000,003), the next write is 1,499,997 bytes.
                    // Matching "GET " + whole + "?" keeps /slow13 from also matching /slow130.
                    long size = Math.min(request.startsWith("GET " + whole + "?") ? 4000000 : allowed, 4000000) - sent;
                    if (size <= 0 && System.currentTimeMillis() - last > 2000) {
                        // After 2 s without sending, one byte goes out so the client's read does
                        // not time out.
                        size = 1;
                    }
                    if (size > 0) {
                        out.write(new byte[(int) size]);
                        out.flush();
                        sent += size;
                        last = System.currentTimeMillis();
                    } else {
                        // Nothing to send yet, so the loop waits 20 ms before checking allowed
                        // again.
                        Thread.sleep(20);
                    }
                }
            } catch (IOException | InterruptedException e) {
                // the download stopped
            }
        }

        void close() throws IOException {
            // Closing the server socket ends the accept loop. Closing the clients makes the
            // pending writes fail, which ends each serve loop.
            socket.close();
            synchronized (clients) {
                for (Socket client : clients) {
                    client.close();
                }
            }
        }
    }
}
