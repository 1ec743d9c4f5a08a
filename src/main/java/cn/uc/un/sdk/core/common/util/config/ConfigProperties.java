/*
 * Reads one properties file once, in the constructor, from the external storage root or from the
 * app's private files directory when that path is empty. Subclasses name the file through
 * getFileName, which is called before their own constructor bodies run. getProperty then answers
 * lookups from the loaded set and falls back to the caller's default. A missing or unreadable file
 * leaves an empty set instead of failing.
 */
package cn.uc.un.sdk.core.common.util.config;

import android.text.TextUtils;
import android.util.Log;

import cn.uc.un.sdk.common.AppApplication;
import cn.uc.un.sdk.common.util.IOUtil;
import cn.uc.un.sdk.core.common.storage.StorageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

/**
 * 配置基类
 */
public abstract class ConfigProperties {
    protected static final String TAG = ConfigProperties.class.getSimpleName();

    protected Properties properties = null;


    protected ConfigProperties() {
        properties = loadProperties();
    }


    /**
     * 取得配置文件属性集合
     *
     * @return {@link Properties}
     */
    private Properties loadProperties() {

        Properties props = new Properties();

        String rootDir = null;

        //优先取存储目录，为空则用应用私有目录
        rootDir = StorageUtils.getExternalStoragePath();

        // Falls back to the app-private files directory when external storage gives a null or
        // empty path.
        if (TextUtils.isEmpty(rootDir)) {

            rootDir = AppApplication.getApplicationContext().getFilesDir().getAbsolutePath();
        }

        // No separator is inserted, so getFileName must include the leading one, for example
        // "/app.properties".
        String filePath = rootDir + getFileName();
        File file = new File(filePath);

        Log.i(TAG, "load file path:" + filePath);

        boolean flag = file.exists();

        //判断文件是否存在
        if (flag & file.exists()) {
            FileInputStream inputStream = null;
            try {
                inputStream = new FileInputStream(file);
                // A read error is caught and printed, so whatever was loaded (possibly nothing) is
                // returned instead of an exception.
                props.load(inputStream);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                IOUtil.close(inputStream);
            }
        }

        return props;
    }

    /**
     * 取得配置文件名
     */
    protected abstract String getFileName();

    /**
     * 取得属性文件中对应关键字的值
     *
     * @param key 关键字
     * @param defaultValue 默认值
     * @return 值
     */
    public final String getProperty(final String key, final String defaultValue) {

        if (properties == null) {
            return defaultValue;
        }

        String value = properties.getProperty(key, defaultValue);
        Log.i(TAG, "getProperty key:" + key + ",value:" + value + ",defaultValue:" + defaultValue);
        // Writes the default into the in-memory Properties only when the value equals it; nothing
        // here saves the file.
        if (!TextUtils.isEmpty(value) && value.equals(defaultValue)) {
            properties.setProperty(key, defaultValue);
        }

        // An empty stored value counts as absent; for example, key= in the file returns
        // defaultValue.
        return TextUtils.isEmpty(value) ? defaultValue : value;
    }
}
