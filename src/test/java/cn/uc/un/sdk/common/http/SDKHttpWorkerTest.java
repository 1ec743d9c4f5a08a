/*
 * Tests the synchronous POST helper against the shared test server. A game-detail request returns
 * the data object of the reply, with the download URL rooted at the server's base URL. An unknown
 * id gives null, and a connection with nothing listening raises IOException. Each request first
 * sets the application context and loads the properties, because the body carries the channel id
 * read from them.
 */
package cn.uc.un.sdk.common.http;

import org.json.JSONObject;
import org.junit.Test;

import java.io.IOException;

import cn.uc.un.sdk.HostTestCase;
import cn.uc.un.sdk.common.AppCommonConfig;
import cn.uc.un.sdk.common.AppContext;
import standin.RobolectricHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class SDKHttpWorkerTest extends HostTestCase {

    @Test
    public void gameDetailGivesTheGameOrNull() throws Exception {
        JSONObject game = gameDetail("101");
        assertEquals(101, game.getInt("gameId"));
        assertEquals("Star Runner", game.getString("name"));
        // The download URL is checked against the server's own base URL, so the assertion holds
        // whatever port the server was given.
        assertEquals(server.baseUrl() + "/files/star-runner.apk", game.getString("downloadUrl"));

        // An id the server does not know gives a null data object rather than an exception.
        assertNull(gameDetail("999"));
    }

    @Test(expected = IOException.class)
    public void failedConnectionThrows() throws Exception {
        // Stopping the shared server and clearing the field leaves nothing listening at its
        // address, so the post below can only fail with IOException.
        server.stop();
        server = null;
        gameDetail("101");
    }

    /** The request GameDetailFetcher makes. */
    private static JSONObject gameDetail(String gameId) throws Exception {
        AppContext.applicationContext = RobolectricHost.application();
        // getChannelId reads the loaded properties, so loadProp has to run before the request body
        // is built.
        AppCommonConfig.loadProp();
        JSONObject body = new JSONObject().put("gameId", gameId).put("chId", AppCommonConfig.getChannelId());
        return SDKHttpWorker.syncPost("/mapi/game.detail", body, AppContext.applicationContext).getData();
    }
}
