/*
 * Builds file-system paths for downloader files. Directories under /unsdk/<package
 * name>/downloader are fixed when the class is first loaded and are appended to the external
 * storage root from StorageUtils, and getDirForType chooses one by resource type. Other helpers
 * map a file's name into the Downloads folder of the primary or second storage card, or into the
 * app's internal files directory. The methods handle an empty root differently: getTmpDir and
 * getSnapDir return null, getPublicDownloadPath returns its input, and getDirForType still joins
 * the root with the tmp directory.
 */
package cn.uc.un.sdk.core.downloader.storage;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import cn.uc.un.sdk.common.AppApplication;
import cn.uc.un.sdk.core.common.storage.SdCardInfo;
import cn.uc.un.sdk.core.common.storage.StorageInfos;
import cn.uc.un.sdk.core.common.storage.StorageUtils;

import java.io.File;
import java.util.List;

public final class StoragePaths {

    /**
     * These paths are evaluated during class initialisation, so the application context must be
     * available before any member of this class is first used. Including the package name keeps
     * each app's directories apart.
     */
    private static final String rootDir = "/unsdk/" + AppApplication.getApplicationContext().getPackageName() + "/downloader";
    private static final String tmpDir = rootDir + "/tmp";
    private static final String snapDir = rootDir + "/snap";
    private static final String apkDir = rootDir + "/apk";
    private static final String ppkDir = rootDir + "/ppk";
    private static final String ringDir = rootDir + "/ring";
    private static final String wallpaperDir = rootDir + "/wallpaper";
    private static final String qqAvatarDir = rootDir + "/QQAvatar";
    private static final String emojiDir = rootDir + "/emoji";
    private static final String webDir = rootDir + "/web";

    /**
     * 获取根路径
     */
    public static String getRootPath() {
        return StorageUtils.getExternalStoragePath();
    }

    /**
     * 根据资源类型获取文件存放目录
     *
     * @param type 资源类型
     */
    public static String getDirForType(int type) {
        // Types 0 and 1 share the apk directory, and any type not listed, such as 2, falls through
        // to tmp. Example: type 8 gives the root followed by /unsdk/<package name>/downloader/ppk.
        String root = StorageUtils.getExternalStoragePath();

        if (!TextUtils.isEmpty(root)) {
            switch (type) {
                case 0:
                case 1: {
                    return root + apkDir;
                }
                case 8: {
                    return root + ppkDir;
                }
                case 5: {
                    return root + wallpaperDir;
                }
                case 12: {
                    return root + emojiDir;
                }
                case 3: {
                    return root + ringDir;
                }
                case 11: {
                    return root + qqAvatarDir;
                }
            }
        }

        // Reached both for unlisted types and when the root is null or empty; in the second case
        // the tmp path is joined to that unusable root.
        return root + tmpDir;
    }

    /**
     * 获取根路径下 Downloads 目录中的同名文件路径；根路径为空时返回原路径
     */
    public static String getPublicDownloadPath(String sourcePath) {
        String root = getRootPath();

        if (!TextUtils.isEmpty(root)) {
            // Only the last name segment of sourcePath is kept. Example: /a/b/game.apk with root
            // /sdcard becomes /sdcard/Download/game.apk.
            File file = new File(sourcePath);
            String name = file.getName();
            return root + File.separator + Environment.DIRECTORY_DOWNLOADS + File.separator + name;
        }

        return sourcePath;
    }

    /**
     * 获取第二个存储卡路径；不足两个存储卡时返回 null
     */
    public static String getSecondaryStoragePath() {
        String path = null;

        Context context = AppApplication.getApplicationContext();
        // The storage card list is initialised on first use; after that the cached list is reused.
        if (StorageInfos.getSdCardInfos() == null) {
            StorageInfos.init(context);
        }

        List<SdCardInfo> sdCardInfos = StorageInfos.getSdCardInfos();

        if (sdCardInfos.size() < 2) {
            return path;
        }

        // If the first entry's path begins with the external storage root, that entry counts as
        // the primary card and the second entry is returned; otherwise the first entry is
        // returned. Entries beyond the second are never considered.
        path = sdCardInfos.get(0).path;

        if (path.startsWith(StorageUtils.getExternalStoragePath())) {
            path = sdCardInfos.get(1).path;
        }

        return path;
    }

    /**
     * 获取第二个存储卡 Downloads 目录中的同名文件路径
     * @param sourcePath 目标文件实际路径
     * @return 文件路径；没有第二个存储卡时返回 null
     */
    public static String getSecondaryDownloadPath(String sourcePath) {
        String path = getSecondaryStoragePath();

        // This check covers fewer than two cards, where null comes back, as well as an empty path.
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        File file = new File(sourcePath);
        String name = file.getName();
        return path + File.separator + Environment.DIRECTORY_DOWNLOADS + File.separator + name;
    }
    /**
     * 获取暂存目录
     */
    public static String getTmpDir() {
        String root = getRootPath();
        if (!TextUtils.isEmpty(root)) {
            return root + tmpDir;
        }

        return null;
    }

    /**
     * 获取截屏目录
     */
    public static String getSnapDir() {
        String root = getRootPath();
        if (!TextUtils.isEmpty(root)) {
            return root + snapDir;
        }

        return null;
    }

    /**
     * 获取应用内部 files 目录中的同名文件路径
     */
    public static String getInternalFilePath(String sourcePath) {
        Context ctx = AppApplication.getApplicationContext();
        // Unlike the other helpers, this one does not depend on external storage. Example:
        // /x/y/file.apk becomes <files dir>/file.apk.
        String filesPath = ctx.getFilesDir().getAbsolutePath() + File.separator;

        File file = new File(sourcePath);
        String name = file.getName();

        return filesPath + name;
    }

}
