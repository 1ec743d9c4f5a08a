/*
 * Tests the portal activity under Robolectric. The screen is the first child of the content root:
 * a layout with the title bar at index 0 and the web view at index 1, which the helpers at the
 * bottom read by position. The tests cover the title bar's icons, text and theme colour, and the
 * start-up work: image loader, download-service binding, the open stat and the delayed error-log
 * upload. They also cover reloading the last page, the two-press back exit, the download button
 * and its highlight, and the unmounted-card warning. Closing clears the AppContext fields, which
 * the close tests assert.
 */
package cn.uc.un.sdk.core.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import cn.uc.un.sdk.HostTestCase;
import cn.uc.un.sdk.common.AppCommonConfig;
import cn.uc.un.sdk.common.AppContext;
import cn.uc.un.sdk.common.activity.DownloadListActivity;
import cn.uc.un.sdk.common.log.Logger;
import cn.uc.un.sdk.core.downloader.DefaultDownloadService;
import cn.uc.un.sdk.core.downloader.dispatch.TaskInfoManager;
import cn.uc.un.sdk.core.web.SdkWebView;
import standin.RobolectricHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CoreActivityTest extends HostTestCase {

    /**
     * The toast shown when back is pressed with no page to go back to; a further press inside the
     * window finishes the activity.
     */
    private static final String AGAIN = "再按一次可以退出应用";

    @Test
    public void openShowsTheTitleBarLoadsThePortalAndStartsTheSdk() throws Exception {
        CoreActivity activity = openPortal().get();

        assertNull(activity.getActionBar());
        // In the title bar, child 0 is the back arrow, child 2 the title and child 3 the download
        // button, as the click tests below confirm; child 1 is not inspected.
        ViewGroup bar = titleBar(activity);
        assertNotNull(((ImageView) bar.getChildAt(0)).getDrawable());
        assertEquals("Game Portal", ((TextView) bar.getChildAt(2)).getText().toString());
        assertNotNull(((ImageView) bar.getChildAt(3)).getDrawable());
        assertEquals(Color.parseColor("#336699"), ((ColorDrawable) bar.getBackground()).getColor());
        WebView web = webView(activity);
        // With no last URL kept, the portal loads the configured web domain.
        assertEquals(AppCommonConfig.getSdkWebDomain(), shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getUserAgentString().endsWith(" UGameUNSDK/1.0"));
        assertTrue(ImageLoader.getInstance().isInited());
        idleUntil("the service bound", () -> TaskInfoManager.getInstance().isConnected());
        idleUntil("stat open", () -> server.received("/mapi/stat.realtime").toString().contains("\"open\""));
        // The error-log upload runs 3 minutes after the open.
        Logger.error("CoreActivityTest", "open", "kept error", null);
        // Advancing the main looper's clock by the full delay runs the upload at once, and the
        // error logged just above must appear in its body.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        idleUntil("log upload", () -> server.received("/mapi/log.upload").toString().contains("kept error"));
    }

    @Test
    public void openReloadsTheLastPage() {
        // A kept last URL, fragment included, is loaded in place of the web domain.
        AppContext.lastWebUrl = server.baseUrl() + "/portal/index.html#games";

        assertEquals(server.baseUrl() + "/portal/index.html#games",
                shadowOf(webView(openPortal().get())).getLastLoadedUrl());
    }

    @Test
    public void createContentViewBuildsTheScreenForAHostActivity() {
        // createContentView returns its views by name: "layout" holds the title bar and the web
        // view, and "webview" is that same SdkWebView.
        Map<?, ?> views = contentView("#336699");

        LinearLayout layout = (LinearLayout) views.get("layout");
        assertEquals(2, layout.getChildCount());
        assertTrue(views.get("webview") instanceof SdkWebView);
        assertSame(views.get("webview"), layout.getChildAt(1));
        assertEquals("Game Portal", ((TextView) ((ViewGroup) layout.getChildAt(0)).getChildAt(2)).getText().toString());
    }

    @Test
    public void anUnparsableThemeFallsBackToDarkGrey() {
        // "sunset" is not a colour, so the bar falls back to rgb(41, 41, 41).
        ViewGroup bar = (ViewGroup) ((LinearLayout) contentView("sunset").get("layout")).getChildAt(0);

        assertEquals(Color.rgb(41, 41, 41), ((ColorDrawable) bar.getBackground()).getColor());
    }

    @Test
    public void theBackArrowClosesThePortal() throws Exception {
        CoreActivity activity = openPortal().get();
        idleUntil("the service bound", () -> TaskInfoManager.getInstance().isConnected());

        // The bound connections are counted before the click so the end of the test can check that
        // exactly one binding was released.
        int bound = shadowOf(RobolectricHost.application()).getBoundServiceConnections().size();
        titleBar(activity).getChildAt(0).performClick();

        assertTrue(activity.isFinishing());
        // Closing clears all four shared AppContext fields, in addition to unbinding and stopping
        // the download service.
        assertNull(AppContext.currentContext);
        assertNull(AppContext.parentContext);
        assertNull(AppContext.applicationContext);
        assertNull(AppContext.lastWebUrl);
        assertFalse(shadowOf(RobolectricHost.application()).getUnboundServiceConnections().isEmpty());
        Intent stopped = shadowOf(RobolectricHost.application()).getNextStoppedService();
        assertEquals(DefaultDownloadService.class.getName(), stopped.getComponent().getClassName());
        idleUntil("stat close", () -> server.received("/mapi/stat.realtime").toString().contains("\"close\""));
        // The binding is released and the service is not bound again.
        assertEquals(bound - 1, shadowOf(RobolectricHost.application()).getBoundServiceConnections().size());
    }

    @Test
    public void theBackKeyGoesBackAPageThenClosesOnASecondPress() {
        CoreActivity activity = openPortal().get();
        WebView web = webView(activity);
        // While the web view can go back, the back key goes back one page and shows no toast.
        shadowOf(web).setCanGoBack(true);

        pressBack(activity);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertNull(ShadowToast.getTextOfLatestToast());

        shadowOf(web).setCanGoBack(false);
        // With no history left, the first press only shows the toast, and the second press
        // finishes the activity.
        pressBack(activity);
        assertEquals(AGAIN, ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        pressBack(activity);
        assertTrue(activity.isFinishing());
        assertNull(AppContext.currentContext);
    }

    @Test
    public void aSecondPressAfter800MsStartsOver() throws Exception {
        CoreActivity activity = openPortal().get();

        pressBack(activity);
        // The window is measured with System.currentTimeMillis, which Robolectric's clock does not drive.
        Thread.sleep(850);
        pressBack(activity);

        // A press more than 800 ms after the first counts as a new first press: it shows a second
        // toast and does not finish. The third press comes right after it and does finish.
        assertFalse(activity.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
        pressBack(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theDownloadButtonOpensTheDownloadList() {
        CoreActivity activity = openPortal().get();

        titleBar(activity).getChildAt(3).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DownloadListActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void highlightBlinksTheDownloadButtonOnceAScreenExists() {
        // A highlight requested before any portal screen exists leaves nothing pending; the screen
        // opened next starts with no animation on its button.
        CoreActivity.highlightDownloadButton();

        CoreActivity activity = openPortal().get();
        View button = titleBar(activity).getChildAt(3);
        assertTrue(shadowOf(button).getAnimations().isEmpty());
        CoreActivity.highlightDownloadButton();
        // Once the screen exists, each highlight starts one animation on the download button.
        assertEquals(1, shadowOf(button).getAnimations().size());
    }

    @Test
    public void aWebDownloadWarnsWhenTheCardIsNotMounted() {
        WebView web = webView(openPortal().get());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // The download listener is called directly, as the web view would call it, and with the
        // card unmounted it only shows the storage warning.
        shadowOf(web).getDownloadListener().onDownloadStart(server.baseUrl() + "/files/a.apk", "", "", "", 1);

        assertEquals("您的存储卡处于不可用状态,请检查", ShadowToast.getTextOfLatestToast());
    }

    /** createContentView as a host activity calls it, with the given theme. */
    private Map<?, ?> contentView(String theme) {
        // The service is started and a plain Activity is made current before the properties are
        // loaded, and the theme property is overridden before createContentView reads it.
        startService();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AppContext.currentContext = host;
        AppCommonConfig.loadProp();
        AppCommonConfig.getProperties().setProperty("theme", theme);
        return new CoreActivity().createContentView(host);
    }

    private static ViewGroup screen(Activity activity) {
        // The first child of android.R.id.content is the screen layout that both the title bar and
        // the web view live in.
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static ViewGroup titleBar(Activity activity) {
        return (ViewGroup) screen(activity).getChildAt(0);
    }

    private static WebView webView(Activity activity) {
        return (WebView) screen(activity).getChildAt(1);
    }

    private static void pressBack(Activity activity) {
        // Only the key-down event is sent, which is the event the activity's back handling
        // responds to.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }
}
