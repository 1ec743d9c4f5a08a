/*
 * A lazily created singleton over ConfigProperties. getInstance builds it on the first call under
 * the class lock. getString forwards to the inherited getProperty, which reads the file named by
 * getFileName.
 */
package cn.uc.un.sdk.core.common.util.config;

/**
 * 下载器配置
 * <p/>
 * Reads "unsdk_downloader.properties" under the root that ConfigProperties chooses; a missing file or
 * key yields the caller's default.
 */
public final class ConfigManager extends ConfigProperties {

    private static ConfigManager instance = null;

    private ConfigManager() {
        super();
    }

    public static ConfigManager getInstance() {
        // Checked again inside the lock, so two threads racing on the first call create only one
        // instance.
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * The leading separator is needed, since ConfigProperties appends the name to the root as is.
     */
    @Override
    protected String getFileName() {
        return "/unsdk_downloader.properties";
    }

    /**
     * 取得配置值
     *
     * @param key 关键字
     * @param defaultValue 默认值
     * @return 值
     */
    public String getString(String key, String defaultValue) {
        return getProperty(key, defaultValue);
    }
}
