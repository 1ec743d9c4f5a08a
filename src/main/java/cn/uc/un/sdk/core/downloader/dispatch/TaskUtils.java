/*
 * Static helpers with no shared state. They build a new TaskInfo with default fields and a local
 * file path. They also judge existing tasks by resource type and error code: which message to
 * show, whether a retry or resume applies, and whether the downloaded file is usable.
 */
package cn.uc.un.sdk.core.downloader.dispatch;

import android.content.Context;
import android.text.TextUtils;

import cn.uc.un.sdk.common.AppApplication;
import cn.uc.un.sdk.core.cache.file.PackageUtils;
import cn.uc.un.sdk.core.common.util.StorageUtils;
import cn.uc.un.sdk.core.downloader.db.DownloaderPrefs;
import cn.uc.un.sdk.core.downloader.storage.StoragePaths;
import cn.uc.un.sdk.core.downloader.info.TaskInfo;

import java.io.File;

public class TaskUtils {

    private static final String TAG = TaskUtils.class.getSimpleName();

    /**
     * Folds Math.random() into roughly [0.7, 0.9]. The first loop subtracts 0.1 until the value is
     * at most about 0.9, and the second adds 0.1 until it is at least about 0.7; a value below 0.7
     * plus 0.1 stays under 0.8. Example: 0.25 becomes about 0.75 after five additions, and 0.95
     * becomes about 0.85.
     */
    public static float randomRatio() {
        double d = Math.random();
        for (; d > 0.89999997615814209D; d -= 0.1D) {
        }
        for (; d < 0.69999998807907104D; d += 0.1D) {
        }

        return (float) d;
    }

    public static TaskInfo createTaskInfo(long iUniqueID, String iDownloadUrl, String iIconUrl, String iShowName,
            String iVersionName, String iPackageName) {
        // Sets the defaults first, then the caller's display and package data, and derives the
        // local path last, because buildFilePath reads the resource type, package name, ID and
        // version fields. With type 1, package p, ID 42, version 1.0 and version code 1, the file
        // is named p_42_1.0_1.apk, or .aup when the task has an original URL.
        TaskInfo task = TaskInfo.create();

        task.resetResId();
        task.setSourceType(2);
        task.setUniqueId(iUniqueID);
        task.setDownloadUrl(iDownloadUrl);
        task.resetThreadCount();
        task.setState(3);
        task.setErrCode(-1);
        task.resetRetryCount();
        // Read once at creation, so a later preference change does not alter this task.
        task.setWifiOnly(DownloaderPrefs.getInstance(AppApplication.getApplicationContext()).isWifiOnly());
        task.resetActionType();
        task.setScheduleType(false);
        task.setShowType(false);
        task.setTime(System.currentTimeMillis());
        task.setRatio(randomRatio());
        task.parseExtraParams();
        // TextUtils.isEmpty is also true for null, so a null URL is stored as the empty string.
        if (TextUtils.isEmpty(task.getDownloadUrl())) {
            task.setDownloadUrl("");
        }

        if (task != null) {
            task.setIconUrl(iIconUrl);
            task.setResType(1);
            task.setShowName(iShowName);
            task.setVersionCode(1);
            task.setVersionName(iVersionName);
            task.setPackageName(iPackageName);
            task.setLocalPath(buildFilePath(task));
            task.updateTmpPath();
        } else {
            task = null;
        }
        return task;
    }

    /**
     * Codes 5 and 18 share a message, as do 11 and 12, and likewise 15, 17, 19 and 20. Any other
     * code, including 0 and negatives, gives the empty string.
     */
    public static String errorMessage(int errCode) {
        String errMessage = "";

        switch (errCode) {
        default:
            break;

        case 1:
            errMessage = "当前没有网络";
            break;

        case 2:
            errMessage = "2g/3g网络受限";
            break;

        case 3:
            errMessage = "没有sdcard";
            break;

        case 4:
            errMessage = "sdcard空间不足";
            break;

        case 5:
        case 18:
            errMessage = "网络连接超时";
            break;

        case 6:
            errMessage = "下载文件丢失";
            break;

        case 7:
            errMessage = "数据库操作错误";
            break;

        case 8:
            errMessage = "无法写入该文件";
            break;

        case 9:
            errMessage = "创建文件失败";
            break;

        case 10:
            errMessage = "错误的下载地址";
            break;

        case 11:
        case 12:
            errMessage = "下载链接已失效";
            break;

        case 13:
            errMessage = "当前SDK版本不支持";
            break;

        case 14:
            errMessage = "不支持的下载协议类型";
            break;

        case 15:
        case 17:
        case 19:
        case 20:
            errMessage = "网络连接异常";
            break;

        case 16:
            errMessage = "资源服务器异常";
            break;
        }
        return errMessage;
    }

    /**
     * Picks the check by resource type, always on the target path. Type 0 returns what
     * PackageUtils.installApk returns, 3 uses the media check, 5 the web check, and every other
     * type the plain file check. The task must not be null.
     */
    public static boolean isTaskFileAvailable(Context iContext, TaskInfo task) {
        boolean flag = false;
        switch (task.getResType()) {
        default:
            flag = StorageUtils.isFileAvailable(iContext, task.getTargetPath());
            break;
        case 0:
            flag = PackageUtils.installApk(iContext, task.getTargetPath());
            break;
        case 3:
            flag = StorageUtils.isMediaFileAvailable(iContext, task.getTargetPath());
            break;
        case 5:
            flag = StorageUtils.isWebFileAvailable(iContext, task.getTargetPath());
            break;
        }
        return flag;
    }

    /**
     * Requires a failed or completed state and error code 10, 12, 13 or 14. Example: a failed task
     * with code 11 gives false, although errorMessage shows the same text for 11 and 12.
     */
    public static boolean canRetry(TaskInfo task) {
        boolean flag = false;
        if (task.isFailedState() || task.isCompletedState()) {
            switch (task.getErrCode()) {
            default:
                break;
            case 10:
            case 12:
            case 13:
            case 14:
                flag = true;
                break;
            }

        }
        return flag;
    }

    /**
     * True for a failed task with error code 6, 8, 16 or 18. It is also true for any inactive
     * task whose server does not support ranges, whatever its state.
     */
    public static boolean canResume(TaskInfo task) {
        boolean flag = false;
        if (task.isFailedState()) {
            switch (task.getErrCode()) {
            default:
                break;
            case 6:
            case 8:
            case 16:
            case 18:
                flag = true;
                break;
            }
        }
        if (!task.isActive() && task.isBpUnsupported()) {
            flag = true;
        }
        return flag;
    }

    /**
     * Appends a type-specific name to the type's directory and a separator; unlisted types give
     * null. For type 11, ID 7 and a URL ending in /a.zip, the result is dir/7_a.zip. A URL with no
     * slash is used whole, because lastIndexOf returns -1 and the substring starts at 0. Types 11
     * and 5 need a non-null download URL.
     */
    public static String buildFilePath(TaskInfo task) {

        String path = "";
        String taskDownloadPath = StoragePaths.getDirForType(task.getResType());
        String separator = File.separator;
        StringBuilder pathBuilder = new StringBuilder();
        pathBuilder.append(taskDownloadPath).append(separator);
        switch (task.getResType()) {
        default:
            path = null;
            break;
        case 0:
        case 1:
            if (task.hasOriginalUrl()) {
                path = pathBuilder.append(task.getPackageName()).append("_").append(task.getUniqueId()).append("_")
                        .append(task.getVersionName()).append("_").append(task.getVersionCode()).append(".aup")
                        .toString();
            } else {
                path = pathBuilder.append(task.getPackageName()).append("_").append(task.getUniqueId()).append("_")
                        .append(task.getVersionName()).append("_").append(task.getVersionCode()).append(".apk")
                        .toString();
            }
            break;
        case 8:
            path = pathBuilder.append(task.getPackageName()).append("_").append(task.getUniqueId()).append("_")
                    .append(task.getVersionName()).append("_").append(task.getVersionCode()).append(".ppk")
                    .toString();
            break;
        case 11:
            path = pathBuilder.append(task.getUniqueId()).append("_")
                    .append(task.getDownloadUrl().substring(task.getDownloadUrl().lastIndexOf("/") + 1)).toString();
            break;
        case 3:
            path = pathBuilder.append(task.getShowName()).append("_").append(task.getUniqueId()).append(".mp3")
                    .toString();
            break;
        case 5:
            path = pathBuilder.append(task.getDownloadUrl().substring(task.getDownloadUrl().lastIndexOf("/"))).toString();
            break;
        case 12:
            path = pathBuilder.append(task.getPackageName()).append("_").append(task.getUniqueId()).append(".fk")
                    .toString();
            break;
        }
        return path;
    }
}
