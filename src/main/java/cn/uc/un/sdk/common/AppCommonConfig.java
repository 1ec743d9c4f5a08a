/*
 * Loads the properties asset through the application context and serves each setting through
 * getValue, which turns a missing file or key into an empty string. loadProp needs
 * AppContext.applicationContext to be set first. Otherwise getApplicationContext yields null and
 * the load fails into the log. The server URL and channel values feed SDKHttpWorker and
 * LogUploader.
 */
package cn.uc.un.sdk.common;

import android.content.Context;

import cn.uc.un.sdk.common.log.Logger;
import cn.uc.un.sdk.common.util.IOUtil;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * The portal's settings, read from the asset unsdk_config.properties.
 */
public class AppCommonConfig {

    private static final String TAG = AppCommonConfig.class.getSimpleName();

    private static final String CONFIG_FILE = "unsdk_config.properties";

    private static Properties properties;

    /**
     * Reads the settings from the assets. On failure the settings loaded before stay.
     */
    public static void loadProp() {
        InputStream in = null;
        try {
            Context context = AppApplication.getApplicationContext();
            in = context.getAssets().open(CONFIG_FILE);
            Properties prop = new Properties();
            // Read through a UTF-8 reader, since Properties.load on a raw stream would decode as
            // ISO-8859-1.
            prop.load(new InputStreamReader(in, "UTF-8"));
            // Assigned only after a full load, so readers never see half-filled settings.
            properties = prop;
        } catch (Exception e) {
            Logger.error(TAG, "loadProp", "fail to load " + CONFIG_FILE, e);
        } finally {
            IOUtil.close(in);
        }
    }

    /**
     * The live settings, null before loadProp.
     */
    public static Properties getProperties() {
        return properties;
    }

    public static String getTitle() {
        return getValue("title");
    }

    /**
     * The full URL the portal opens.
     */
    public static String getSdkWebDomain() {
        return getValue("sdk_web_domain");
    }

    public static String getChannelId() {
        return getValue("channel_id");
    }

    public static String getSi() {
        return getValue("si");
    }

    /**
     * Base URL of the server that SDKHttpWorker and LogUploader post to.
     */
    public static String getServerUrl() {
        return getValue("server_url");
    }

    /**
     * An empty string when the key is missing or nothing is loaded.
     */
    private static String getValue(String key) {
        // Copied to a local, so a concurrent loadProp can't swap the field between the null check
        // and the lookup.
        Properties prop = properties;
        return prop == null ? "" : prop.getProperty(key, "");
    }
}
