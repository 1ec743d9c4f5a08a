/*
 * Checks that opening the portal screen posts an open stat and closing it posts a close stat, both
 * to LogUploader's stat path. Each stat is a JSON body carrying the action, the channel id and the
 * si value. Because the posts arrive asynchronously, each expected count is waited for before the
 * test goes on.
 */
package cn.uc.un.sdk.common.log;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

import cn.uc.un.sdk.HostTestCase;
import cn.uc.un.sdk.core.activity.CoreActivity;

import static org.junit.Assert.assertEquals;

public class LogUploaderTest extends HostTestCase {

    @Test
    public void portalSendsOpenAndCloseStats() throws Exception {
        CoreActivity portal = openPortal().get();
        // Waiting for exactly one stat before closing fixes the order, so index 0 of the received
        // list is the open stat and index 1 the close stat.
        idleUntil("the open stat", () -> stats().size() == 1);
        CoreActivity.closeActivity(portal);
        idleUntil("the close stat", () -> stats().size() == 2);

        JSONObject open = new JSONObject(stats().get(0));
        assertEquals("open", open.getString("action"));
        assertEquals("2001", open.getString("chId"));
        assertEquals("portal01", open.getString("si"));
        assertEquals("close", new JSONObject(stats().get(1)).getString("action"));
    }

    private List<String> stats() {
        return server.received(LogUploader.STAT_PATH);
    }
}
