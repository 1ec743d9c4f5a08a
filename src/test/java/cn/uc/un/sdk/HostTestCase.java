/*
 * Prepares each test's host. Before every test it stops the download IO thread, resets SDK
 * statics, logs, listeners and flags by reflection, destroys ImageLoader, starts a GameServer on
 * port 8765 over a fresh temporary folder, mounts storage and sets wifi. After every test it
 * destroys the download service if one was created and stops the server. Subclasses then call
 * either startService, for the service with no activity, or openPortal, which also creates and
 * shows CoreActivity. The wait helpers poll a condition every 10 ms for at most 20 seconds of wall
 * time, and idleUntil also runs due main-looper tasks between polls.
 */
package cn.uc.un.sdk;

import android.net.ConnectivityManager;
import android.os.Looper;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.function.BooleanSupplier;

import cn.uc.un.sdk.common.AppContext;
import cn.uc.un.sdk.core.activity.CoreActivity;
import cn.uc.un.sdk.core.downloader.DefaultDownloadService;
import cn.uc.un.sdk.core.downloader.action.DownloadIoThread;
import standin.GameServer;
import standin.RobolectricHost;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: each test starts as a fresh process would (the SDK keeps its state in
 * statics, which Robolectric's sandbox keeps from one test to the next), with the stand-in server
 * on the port of the shipped config, the storage card mounted and wifi connected.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTestCase {

    /**
     * Prefix added to every class name in STATICS and in the other reflective lookups below.
     */
    private static final String SDK = "cn.uc.un.sdk.";
    /** Statics set to null before each test. */
    private static final String[][] STATICS = {
            {"common.AppApplication", "applicationContext"},
            {"common.AppCommonConfig", "properties"},
            {"common.AppContext", "currentContext"},
            {"common.AppContext", "parentContext"},
            {"common.AppContext", "applicationContext"},
            {"common.AppContext", "lastWebUrl"},
            {"core.activity.CoreActivity", "downloadButton"},
            {"core.ui.DeleteDialogView", "deleteLocalCheckBox"},
            {"core.downloader.dispatch.ServiceClient", "sInstance"},
            {"core.downloader.dispatch.TaskInfoManager", "sInstance"},
            {"core.downloader.DownloadServiceProvider", "sInstance"},
            {"core.downloader.action.TaskManager", "instance"},
            {"core.downloader.action.EventDispatcher", "instance"},
            {"core.downloader.db.TaskInfoDao", "instance"},
            {"core.downloader.db.TaskSegDao", "instance"},
            {"core.downloader.db.DownloaderPrefs", "instance"},
            {"core.downloader.db.DownloadDbHelper", "instance"},
            {"core.common.util.config.ConfigManager", "instance"},
            {"core.common.storage.StorageInfos", "sdCardInfos"},
            {"core.common.receiver.NetWorkReceiver", "instance"},
    };

    @Rule
    public final TemporaryFolder temp = new TemporaryFolder();

    /**
     * Null until startHost reaches GameServer.start, which is why stopHost checks it.
     */
    protected GameServer server;
    /** The folder the server serves game files from. */
    protected File filesDir;
    protected ServiceController<DefaultDownloadService> service;
    /**
     * Set only by createService, so tests that never start the service do not destroy it.
     */
    private boolean serviceCreated;

    @Before
    public final void startHost() throws Exception {
        // Runs first, so that no IO thread left over from an earlier test is still working while
        // the statics below are reset.
        DownloadIoThread.stopThread();
        for (String[] entry : STATICS) {
            // A null receiver addresses the static field. If a listed class or field is renamed,
            // startHost throws and every test fails at setup.
            field(entry[0], entry[1]).set(null, null);
        }
        ((Collection<?>) field("common.log.Logger", "entries").get(null)).clear();
        ((Collection<?>) field("core.common.receiver.NetWorkReceiver", "listeners").get(null)).clear();
        // Clears the scheduling flag, so log uploads can be scheduled again as in a fresh process.
        field("core.schedule.LogUploadScheduler", "scheduled").setBoolean(null, false);
        field("core.downloader.connection.DownloadThread", "cookie").set(null, "");
        // ImageLoader is a process-wide singleton. Destroying it lets the next initialisation
        // start from scratch with this test's context.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }

        // The TemporaryFolder rule deletes this folder after each test, so game files never carry
        // over.
        filesDir = temp.newFolder("games");
        // Port 8765 matches the server URL in the config, as AppCommonConfigTest checks, so SDK
        // requests reach this server.
        server = GameServer.start(8765, filesDir);
        RobolectricHost.mountStorage();
        RobolectricHost.setNetwork(ConnectivityManager.TYPE_WIFI);
    }

    @After
    public final void stopHost() {
        if (serviceCreated) {
            service.destroy();
        }
        if (server != null) {
            server.stop();
        }
    }

    /** The host's part without the portal: the SDK's contexts set, the download service created and bound. */
    protected final void startService() {
        // The contexts are set before the service is bound and created, so the service finds them
        // already present.
        AppContext.applicationContext = RobolectricHost.application();
        AppContext.parentContext = AppContext.applicationContext;
        service = RobolectricHost.bindDownloadService();
        createService();
    }

    /** Opens the portal as the host does: the activity binds the download service when it is created. */
    protected final ActivityController<CoreActivity> openPortal() {
        // The binding is prepared before the activity's onCreate, which is where the activity
        // binds. The service itself is created after that onCreate but before the activity starts.
        service = RobolectricHost.bindDownloadService();
        ActivityController<CoreActivity> portal = Robolectric.buildActivity(CoreActivity.class).create();
        createService();
        portal.start().postCreate(null).resume().visible();
        // Lets work posted during start and resume run before the test continues.
        idle();
        return portal;
    }

    private void createService() {
        service.create();
        serviceCreated = true;
    }

    protected static void idle() {
        // Runs only the main-looper tasks already due; Robolectric's clock does not move.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; fails after 20 seconds. */
    protected static void idleUntil(String what, BooleanSupplier condition) throws InterruptedException {
        // The condition is checked after each idle, so work it depends on can run between checks.
        waitUntil(what, () -> {
            idle();
            return condition.getAsBoolean();
        });
    }

    /** Checks the condition every 10 ms, without running the main looper; fails after 20 seconds. */
    protected static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        // The deadline is fixed once, and the condition is checked before any sleep, so a
        // condition that already holds returns at once. fail throws and ends the loop.
        for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
        }
    }

    private static Field field(String className, String name) throws Exception {
        Field field = Class.forName(SDK + className).getDeclaredField(name);
        // Needed because the listed fields are not all public.
        field.setAccessible(true);
        return field;
    }
}
