/*
 * Checks that JsonUtil's int and string getters return the stored value for a present key and the
 * given default for a missing one.
 */
package cn.uc.un.sdk.common.util;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class JsonUtilTest {

    @Test
    public void missingKeyGivesTheDefault() throws Exception {
        JSONObject game = new JSONObject().put("gameId", 101).put("name", "Star Runner");

        assertEquals(101, JsonUtil.getJsonInt(game, "gameId", 0));
        assertEquals(0, JsonUtil.getJsonInt(game, "size", 0));
        assertEquals("Star Runner", JsonUtil.getJsonString(game, "name", ""));
        // The string default is passed back unchanged, even when it reads like a number.
        assertEquals("0.0", JsonUtil.getJsonString(game, "size", "0.0"));
    }
}
