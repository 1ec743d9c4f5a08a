/*
 * One static close helper, passing to IoUtils.closeQuietly so finally blocks need no try of their
 * own.
 */
package cn.uc.un.sdk.common.util;

import app.io.IoUtils;

import java.io.Closeable;

public class IOUtil {

    /**
     * Closes quietly; null is allowed.
     */
    public static void close(Closeable closeable) {
        // closeQuietly also swallows the NullPointerException of a null argument.
        IoUtils.closeQuietly(closeable);
    }
}
