/*
 * Runs one portal launch as a JUnit test, and main runs that test through JUnitCore so it can
 * start as a plain program. The test first prepares the simulated device: mounted storage, a Wi-Fi
 * network and the download service binding. It then walks CoreActivity through its lifecycle and
 * drains the main looper. Last, it reads the title and the loaded URL by fixed child positions in
 * the content view. The game server lives only for the test and is stopped in the finally block.
 */
package cn.uc.un.sdk.example;

import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.nio.file.Files;

import cn.uc.un.sdk.core.activity.CoreActivity;
import cn.uc.un.sdk.core.downloader.DefaultDownloadService;
import standin.GameServer;
import standin.RobolectricHost;

import static org.robolectric.Shadows.shadowOf;

/**
 * Start example: runs the stand-in game server on 127.0.0.1:8765, where the shipped config
 * points, and opens the SDK's launcher activity under Robolectric, which plays the host. Prints
 * what the portal shows: its title and the URL its web view loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class StartPortal {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartPortal.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // The exit status is 0 only when every test passed, so a script can check the outcome.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void openPortal() throws Exception {
        // The server gets a fresh temporary directory with the prefix games each run, so no files
        // carry over from earlier runs.
        GameServer server = GameServer.start(8765, Files.createTempDirectory("games").toFile());
        try {
            // Storage and network are set before the activity is built, so checks made while it is
            // created already see a mounted card and Wi-Fi.
            RobolectricHost.mountStorage();
            RobolectricHost.setNetwork(ConnectivityManager.TYPE_WIFI);
            ServiceController<DefaultDownloadService> service = RobolectricHost.bindDownloadService();
            ActivityController<CoreActivity> portal = Robolectric.buildActivity(CoreActivity.class).create();
            service.create();
            CoreActivity activity = portal.start().postCreate(null).resume().visible().get();
            // Idling runs whatever the lifecycle posted to the main looper, such as
            // AppApplication.runDelay work, before the views are read.
            shadowOf(Looper.getMainLooper()).idle();

            // The lookups depend on fixed positions. The content view's first child is the portal
            // screen. That screen's first child holds the title as its third child, and its second
            // child is the web view. Changing the portal layout breaks these casts.
            ViewGroup screen = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            TextView title = (TextView) ((ViewGroup) screen.getChildAt(0)).getChildAt(2);
            WebView page = (WebView) screen.getChildAt(1);
            System.out.println("title: " + title.getText());
            System.out.println("url: " + shadowOf(page).getLastLoadedUrl());
        } finally {
            // The server stops even when the test throws, so the port is freed for the next run.
            server.stop();
        }
    }
}
