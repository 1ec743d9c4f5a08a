/*
 * Builds a list of mounted storage volumes with their free, used and total sizes. The primary
 * external directory is checked through StorageUtils. On API 30 and up the StorageManager volumes
 * are added too. addVolume drops any path already listed, so the primary volume reported again is
 * skipped. getSdCardInfos returns null until init has run.
 */
package cn.uc.un.sdk.core.common.storage;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 已挂载存储卡信息
 */
public final class StorageInfos {

    /**
     * Stays null until init runs; StoragePaths tests for null to initialise lazily.
     */
    private static List<SdCardInfo> sdCardInfos = null;

    /**
     * Lists the mounted volumes: the primary external storage first, then every other mounted
     * volume the StorageManager reports (API 30 and up give their directories), each path once.
     */
    public static synchronized void init(Context context) {
        List<SdCardInfo> infos = new ArrayList<SdCardInfo>();
        if (StorageUtils.isExternalStorageMounted()) {
            addVolume(infos, Environment.getExternalStorageDirectory(),
                    Environment.isExternalStorageRemovable());
        }
        // A null context still lists the primary volume; only the StorageManager pass is skipped.
        StorageManager manager = context == null ? null
                : (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        // StorageVolume.getDirectory exists from API 30, hence the version check; below it only
        // the primary volume is listed.
        if (manager != null && Build.VERSION.SDK_INT >= 30) {
            for (StorageVolume volume : manager.getStorageVolumes()) {
                if (Environment.MEDIA_MOUNTED.equals(volume.getState())) {
                    addVolume(infos, volume.getDirectory(), volume.isRemovable());
                }
            }
        }
        // Built locally and assigned whole, so a reader never sees a half-built list.
        sdCardInfos = infos;
    }

    private static void addVolume(List<SdCardInfo> infos, File dir, boolean removable) {
        if (dir == null) {
            return;
        }
        String path = dir.getAbsolutePath();
        // Paths compare as absolute strings, so two File objects for the same directory match.
        for (SdCardInfo info : infos) {
            if (info.path.equals(path)) {
                return;
            }
        }
        // {free, used, total} in bytes, as StorageUtils reports them.
        long[] stats = StorageUtils.getStorageStats(path);
        SdCardInfo info = new SdCardInfo();
        info.path = path;
        // Sizes are kept as decimal strings of the byte counts.
        info.availableSize = String.valueOf(stats[0]);
        info.usedSize = String.valueOf(stats[1]);
        info.totalSize = String.valueOf(stats[2]);
        info.isExtendsSD = removable;
        infos.add(info);
    }

    public static List<SdCardInfo> getSdCardInfos() {
        return sdCardInfos;
    }
}
