/*
 * Forwards the mount check to the StorageUtils of the storage package, not the one in
 * core.common.util.
 */
package cn.uc.un.sdk.common.util;

import cn.uc.un.sdk.core.common.storage.StorageUtils;

public class FileUtil {

    /**
     * Whether the external storage (SD card) is mounted.
     */
    public static boolean isSDCardMounted() {
        return StorageUtils.isExternalStorageMounted();
    }
}
