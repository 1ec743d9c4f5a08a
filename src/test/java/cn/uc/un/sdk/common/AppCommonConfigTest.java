/*
 * Checks AppCommonConfig against the test app's properties. loadProp reads them through
 * AppContext.applicationContext and fills in the title, web domain, channel, si, theme and server
 * URL. The server URL matches the port HostTestCase starts its GameServer on. The getters return
 * an empty string when the properties were never loaded, as after HostTestCase's reset, or when a
 * key is missing.
 */
package cn.uc.un.sdk.common;

import org.junit.Test;

import cn.uc.un.sdk.HostTestCase;
import standin.RobolectricHost;

import static org.junit.Assert.assertEquals;

public class AppCommonConfigTest extends HostTestCase {

    @Test
    public void loadPropReadsTheShippedSettings() {
        // loadProp needs the application context, so it is set first.
        AppContext.applicationContext = RobolectricHost.application();
        AppCommonConfig.loadProp();

        assertEquals("Game Portal", AppCommonConfig.getTitle());
        assertEquals("http://127.0.0.1:8765/portal/index.html", AppCommonConfig.getSdkWebDomain());
        assertEquals("2001", AppCommonConfig.getChannelId());
        assertEquals("portal01", AppCommonConfig.getSi());
        assertEquals("#336699", AppCommonConfig.getProperties().getProperty("theme"));
        assertEquals("http://127.0.0.1:8765", AppCommonConfig.getServerUrl());
    }

    @Test
    public void missingSettingGivesEmptyString() {
        // HostTestCase has nulled the properties, so this getter runs before any load.
        assertEquals("", AppCommonConfig.getTitle());

        AppContext.applicationContext = RobolectricHost.application();
        AppCommonConfig.loadProp();
        // Removing the key after loading checks the missing-key path on its own.
        AppCommonConfig.getProperties().remove("si");
        assertEquals("", AppCommonConfig.getSi());
    }
}
