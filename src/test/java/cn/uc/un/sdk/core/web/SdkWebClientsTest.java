/*
 * Drives the portal's WebView clients by hand through Robolectric's shadow. Prompts shaped like
 * UNSDK<action>_args[<payload>] go to the WebChromeClient's onJsPrompt as if the page sent them,
 * and WebViewClient callbacks are called directly. Answers are read from the JsPromptResult.
 * Effects are read from the title view, toasts, AppContext.lastWebUrl, the shadow's last load and
 * TaskInfoManager.
 */
package cn.uc.un.sdk.core.web;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import cn.uc.un.sdk.HostTestCase;
import cn.uc.un.sdk.common.AppContext;
import cn.uc.un.sdk.core.downloader.dispatch.TaskInfoManager;
import standin.RobolectricHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SdkWebClientsTest extends HostTestCase {

    @Test
    public void theJsBridgeAnswersThePage() throws Exception {
        Files.write(new File(filesDir, "garden-puzzle.apk").toPath(), new byte[4096]);
        ViewGroup screen = screen(openPortal().get());
        TextView title = (TextView) ((ViewGroup) screen.getChildAt(0)).getChildAt(2);
        WebView web = (WebView) screen.getChildAt(1);

        assertTrue(prompt(web, "SVTL", "Star Runner").getResult());
        assertEquals("Star Runner", title.getText().toString());
        // The payload "empty" puts back the default title rather than showing the word.
        prompt(web, "SVTL", "empty");
        assertEquals("Game Portal", title.getText().toString());
        assertEquals("2001", prompt(web, "CHID", "").getStringResult());
        assertEquals("portal01", prompt(web, "GTSI", "").getStringResult());
        // A page of another site gets no answer.
        assertNull(promptFrom(web, "http://games.example.com/portal/index.html", "UNSDKCHID_args[]").getStringResult());
        assertEquals("", prompt(web, "OPEN", "x").getStringResult());
        // No _args[...] part: the prompt is still taken (true), but no string answer is set.
        JsPromptResult shortMessage = prompt(web, "UNSDKCHID");
        assertTrue(shortMessage.getResult());
        assertNull(shortMessage.getStringResult());

        // RQDL answers "download" at once. The download itself is checked only through the task
        // that follows.
        assertEquals("download", prompt(web, "RQDL", "gameId=102").getStringResult());
        // Started: the game's task is there; its download ends before the server stops.
        TaskInfoManager tasks = TaskInfoManager.getInstance();
        idleUntil("game 102 finished", () -> tasks.getTask(102) != null && tasks.getTask(102).getState() == 4);
    }

    @Test
    public void aBadDownloadIdStartsNothing() {
        WebView web = (WebView) screen(openPortal().get()).getChildAt(1);
        // Offline, a download that starts shows its own toast at once.
        RobolectricHost.setNetwork(-1);

        // "abc" is no number. RQDL still answers "download", but the single toast is the
        // illegal-request one, not the offline toast a started download would show.
        assertEquals("download", prompt(web, "RQDL", "gameId=abc").getStringResult());

        assertEquals("下载请求非法,请重试", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void pagesStartOfflineWithAToastAndLinksCarryTheReferer() {
        WebView web = (WebView) screen(openPortal().get()).getChildAt(1);
        // The client the portal installed, taken from the shadow so its callbacks can be called
        // without a real page load.
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The portal's own URL, loaded when the activity opened. It is expected later as the
        // Referer.
        String portal = shadowOf(web).getLastLoadedUrl();
        String games = server.baseUrl() + "/portal/index.html#games";

        RobolectricHost.setNetwork(-1);
        client.onPageStarted(web, games, null);
        assertEquals("亲,您的网络不太给力哟~请检查一下吧~", ShadowToast.getTextOfLatestToast());
        assertEquals(games, AppContext.lastWebUrl);

        // The client takes the link itself (true) and loads it with extra headers, whose Referer
        // is the page loaded before.
        assertTrue(client.shouldOverrideUrlLoading(web, games));
        assertEquals(games, shadowOf(web).getLastLoadedUrl());
        assertNotNull(shadowOf(web).getLastAdditionalHttpHeaders());
        assertEquals(portal, shadowOf(web).getLastAdditionalHttpHeaders().get("Referer"));
    }

    private static ViewGroup screen(Activity activity) {
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** A prompt in the bridge's layout: 5 characters, the action, 6 characters, the payload, 1 character. */
    private static JsPromptResult prompt(WebView web, String action, String payload) {
        // E.g. action "SVTL" with payload "Star Runner" gives "UNSDKSVTL_args[Star Runner]".
        return prompt(web, "UNSDK" + action + "_args[" + payload + "]");
    }

    private static JsPromptResult prompt(WebView web, String message) {
        // Uses the WebView's current URL as the prompt's origin, so the bridge sees its own page.
        return promptFrom(web, web.getUrl(), message);
    }

    private static JsPromptResult promptFrom(WebView web, String url, String message) {
        // The receiver does nothing. getResult and getStringResult read what confirm or cancel set
        // on the result itself.
        JsPromptResult result = new JsPromptResult(r -> { });
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // onJsPrompt must take every prompt tested, the other site's included.
        assertTrue(chrome.onJsPrompt(web, url, message, "", result));
        return result;
    }
}
