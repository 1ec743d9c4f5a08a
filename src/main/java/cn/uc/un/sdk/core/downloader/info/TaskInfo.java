package cn.uc.un.sdk.core.downloader.info;

import android.os.Bundle;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import cn.uc.un.sdk.core.common.bean.BaseBean;
import cn.uc.un.sdk.core.common.util.FileUtils;
import cn.uc.un.sdk.core.common.util.config.ConfigManager;
import cn.uc.un.sdk.core.downloader.action.SpeedEstimator;
import cn.uc.un.sdk.core.downloader.connection.BaseDownloadTask;
import cn.uc.un.sdk.core.downloader.dispatch.TaskUtils;
import cn.uc.un.sdk.core.downloader.storage.ReportKeys;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 任务信息实体&nbsp;<br>
 * 
 */
public class TaskInfo extends BaseBean implements Parcelable, ReportKeys {
    /** 日志TAG */
    private static final String logTag = TaskInfo.class.getSimpleName();

    /**
     * Parcelable对象
     * 
     * @see android.os.Parcelable.Creator
     */
    public static final Parcelable.Creator CREATOR = new TaskInfoCreator();
    /** 任务临时容器 */
    public List pending = new ArrayList();
    /** bundle形式数据容器 */
    Bundle bundle;

    /** 速度估算器 */
    private SpeedEstimator speedTracker;

    /** 从数据库读出的扩展信息 */
    private String extendMap;

    /**
     * 构造函数1
     */
    private TaskInfo() {
        // Used by create and by the Creator's constructor; the Creator then replaces this empty
        // Bundle with the one read from the parcel.
        bundle = new Bundle();
    }

    /**
     * 供TaskInfoCreator使用的构造函数
     * 
     * @param marker
     *            未使用
     */
    TaskInfo(byte marker) {
        this();
    }

    /**
     * 构造函数2
     * 
     * @param bundle
     *            数据容器
     */
    public TaskInfo(Bundle bundle) {
        // Bundle.clone copies the mapping, so keys later put into or removed from the caller's
        // Bundle do not reach this task. A null bundle throws here.
        this.bundle = (Bundle) bundle.clone();
    }

    /**
     * 创建任务信息
     * 
     * @return 任务信息
     */
    public static TaskInfo create() {
        return new TaskInfo();
    }

    /**
     * 从容器中读取Int
     * 
     * @param key
     *            int类型的key
     * @return int类型的值
     */
    private int readInt(String key) {
        // A missing int reads as -1, so setters that store -1 (setScheduleType(false),
        // setShowType(false)) cannot be told apart from an unset key.
        return bundle.getInt(key, -1);
    }

    /**
     * 从容器中读取Long
     * 
     * @param key
     *            long类型的key
     * @return long类型的值
     */
    private long readLong(String key) {
        // A missing long also reads as -1, so two tasks with no unique_id compare equal in equals.
        return bundle.getLong(key, -1);
    }

    /**
     * 从容器中读取String
     * 
     * @param key
     *            String类型的key
     * @return String类型的值
     */
    private String readString(String key) {
        String str = bundle.getString(key);
        // Never returns null: a missing or null string reads as "".
        return str == null ? "" : str;
    }

    /**
     * 获取图标下载链接
     * 
     * @return 图标下载链接
     */
    public final String getIconUrl() {
        return readString("icon_url");
    }

    /**
     * 获取显示名称
     * 
     * @return 显示名称
     */
    public final String getShowName() {
        return readString("show_name");
    }

    /**
     * 获取文件总大小
     * 
     * @return 文件总大小
     */
    public final long getFileSize() {
        // Unlike readLong, a missing file size reads as 0, which getProgressRatio and
        // isTmpFileMissing test for.
        return bundle.getLong("file_size", 0);
    }

    /**
     * 获取已下载大小
     * 
     * @return 已下载大小
     */
    public final long getDownloadedSize() {
        return bundle.getLong("d_size", 0);
    }

    /**
     * 获取资源来源类型
     * 
     * @return 资源来源类型
     */
    public final int getSourceType() {
        return readInt("source_type");
    }

    /**
     * 获取资源类型
     * 
     * @return 资源类型
     */
    public final int getResType() {
        return readInt("res_type");
    }

    /**
     * 获取任务状态
     * 
     * @return 任务状态
     */
    public final int getState() {
        return readInt("state");
    }

    /**
     * 获取任务创建时间
     * 
     * @return 任务创建时间
     */
    public final long getTime() {
        return readLong("time");
    }

    /**
     * 获取最近一次失败原因
     * 
     * @return 最近一次失败原因
     */
    public final int getErrCode() {
        return readInt("err_code");
    }

    /**
     * 获取断点支持信息
     * 
     * @return 断点支持信息
     */
    public final int getBpSupport() {
        return readInt("bp_support");
    }

    /**
     * 是否支持断点续传
     * 
     * @return 是否支持断点续传
     */
    public final boolean isBpSupported() {
        // reset stores 0 here, which neither isBpSupported nor isBpUnsupported accepts.
        return readInt("bp_support") == 1;
    }

    /**
     * 是否已知不支持断点续传（setBpSupported(false)）
     * 
     * @return 是否不支持断点续传
     */
    public final boolean isBpUnsupported() {
        return readInt("bp_support") == 2;
    }

    /**
     * 序列化字符串 <BR>
     * 格式： <BR>
     * &nbsp;"key1-->val1&lt;&gt;key2-->val2"
     * 
     * @return 序列化字符串
     */
    public final String serialize() {
        StringBuilder sb = new StringBuilder();
        // packageKeys and statKeys come from ReportKeys. Empty or missing string values are
        // skipped, and "<>" is written only between entries, as in "a-->x<>b-->3". Values must not
        // contain "<>" or "-->", since deserialize splits on them.
        for (String key : packageKeys) {
            String val = bundle.getString(key);
            if (!TextUtils.isEmpty(val)) {
                if (sb.length() > 0) {
                    sb.append("<>");
                }
                sb.append(key);
                sb.append("-->");
                sb.append(val);
            }
        }

        for (String key : statKeys) {
            // Every stat key is always written; a missing one is written as 0.
            int val = bundle.getInt(key);
            if (sb.length() > 0) {
                sb.append("<>");
            }
            sb.append(key);
            sb.append("-->");
            sb.append(val);
        }
        return sb.toString();
    }

    /**
     * 获取所属包名
     * 
     * @return 所属包名
     */
    public final String getPackageName() {
        return readString("package_name");
    }

    /**
     * 是否有原始链接
     * 
     * @return 是否有原始链接
     */
    public final boolean hasOriginalUrl() {
        // Only single-file tasks (res_type 0 or 1) can report an original URL; other types return
        // false even when original_url is set.
        return isSingleFile() && !TextUtils.isEmpty(readString("original_url"));
    }

    /**
     * 是否仅在wifi下下载
     * 
     * @return 是否wifi专属
     */
    public final boolean isWifiOnly() {
        return readInt("wifi_only") == 1;
    }

    /**
     * 获取重试次数
     * 
     * @return 重试次数
     */
    public final int getRetryCount() {
        return readInt("retry_cnt");
    }

    /**
     * 获取当前重试次数
     * 
     * @return 当前重试次数
     */
    public final int getCurRetryCount() {
        return readInt("cur_retry_cnt");
    }

    /**
     * 设置重试次数为10
     */
    public final void resetRetryCount() {
        bundle.putInt("retry_cnt", 10);
    }

    /**
     * 重置Action
     */
    public final void resetActionType() {
        bundle.putInt("action_type", 0);
    }

    /**
     * 是否是预约任务
     * 
     * @return 是否是预约任务
     */
    public final boolean isScheduled() {
        return readInt("schedule_type") == 1;
    }

    /**
     * 获取线程数，默认10
     * 
     * @return 线程数
     */
    public final int getThreadCount() {
        // A missing thread count reads as 10, so isSingleThread holds only when 1 was stored
        // explicitly.
        return bundle.getInt("thread_cnt", 10);
    }

    /**
     * 重置任务线程数为2
     */
    public final void resetThreadCount() {
        bundle.putInt("thread_cnt", 2);
    }

    /**
     * 获取任务的版本名称
     * 
     * @return 版本名称
     */
    public final String getVersionName() {
        return readString("version_name");
    }

    /**
     * 获取任务的版本代码
     * 
     * @return 版本代码，默认1
     */
    public final int getVersionCode() {
        return bundle.getInt("version_code", 1);
    }

    /**
     * 重置资源ID为1
     */
    public final void resetResId() {
        bundle.putInt("res_id", 1);
    }

    /**
     * 获取下载比例（0-100）
     * 
     * @return 下载比例（0-100）
     */
    public final float getProgressRatio() {
        // A size of 0 or less yields 0 instead of dividing by zero.
        if (getFileSize() <= 0) {
            return 0.0f;
        }
        float ratio = 100.0f;
        if (getDownloadedSize() < getFileSize()) {
            // The float cast avoids integer division: 50 of 200 gives 25.0, and anything at or
            // past the size gives 100.
            ratio = 100.0f * ((float) getDownloadedSize() / getFileSize());
        }
        return ratio;
    }

    /**
     * 重置（重建时调用）
     */
    public final void reset() {
        // The new time makes the task sort as newest in TaskEntry; the unique id is kept, since
        // the rows are keyed by it, and only the ratio is drawn again. State 3 is the value
        // isPausedState checks.
        setDownloadedSize(0);
        setFileSize(0);
        setCostTime(0);
        setState(3);
        setErrCode(-1);
        setBpSupport(0);
        setCurRetryCount(0);
        setTime(System.currentTimeMillis());
        setRatio(TaskUtils.randomRatio());
    }

    /**
     * 设置下载比例
     * 
     * @param ratio
     *            下载比例
     */
    public final void setRatio(float ratio) {
        // Stored as an int scaled by 100000 and truncated; for example, 12.345 becomes 1234500.
        bundle.putInt("ratio", (int) (100000 * ratio));
    }

    /**
     * 设置ID
     * 
     * @param id
     *            ID
     */
    public final void setId(int id) {
        bundle.putInt("_id", id);
    }

    /**
     * 设置随机ID
     * 
     * @param randomId
     *            随机ID
     */
    public final void setUniqueId(long randomId) {
        bundle.putLong("unique_id", randomId);
    }

    /**
     * 使用另一个任务的数据容器
     * 
     * @param fromTaskInfo
     *            TaskInfo
     */
    public final void copyFrom(TaskInfo fromTaskInfo) {
        // Both tasks then share one Bundle, so a later put through either one is seen by the
        // other.
        this.bundle = fromTaskInfo.bundle;
    }

    /**
     * 设置下载地址
     * 
     * @param url
     *            下载地址
     */
    public final void setDownloadUrl(String url) {
        bundle.putString("d_url", url);
    }

    /**
     * 删除文件
     * 
     * @param includeCompleteFile
     *            是否删除完成文件
     */
    public final void deleteFiles(boolean includeCompleteFile) {
        // The temporary file is always removed. The target and local files are removed too when
        // includeCompleteFile is set or the file lives under the data directory.
        FileUtils.deleteFileOrDir(readString("tmp_path"));
        if (includeCompleteFile || isLocalInAppData()) {
            FileUtils.deleteFileOrDir(getTargetPath());
            // 删除local_path对应的文件
            FileUtils.deleteFileOrDir(readString("local_path"));
        }
    }

    /**
     * 获取速度值
     * 
     * @return 速度值
     */
    public final String getSpeed() {
        return readString("speed");
    }

    /**
     * 清除速度估算器
     */
    public final void clearSpeedEstimator() {
        speedTracker = null;
    }

    /**
     * 获取开始时间（用于统计）
     * 
     * @return 开始时间
     */
    public final long getStartTime() {
        return bundle.getLong("start_time", 0);
    }

    /**
     * 获取耗时
     * 
     * @return 耗时
     */
    public final float getCostTime() {
        return bundle.getFloat("cost_time", 0);
    }

    /**
     * 前缀（url的路径部分）
     * 
     * @return 前缀
     */
    public final String getPrefixUrl() {
        return readString("prefix_url");
    }

    /**
     * 计算prefix_url前缀
     */
    public final void updatePrefixUrl() {
        // Only embedded sources (type 3) get a prefix; other tasks keep whatever prefix_url
        // already holds.
        if (isEmbeddedSource()) {
            String prefix = readString("d_url");
            if (!TextUtils.isEmpty(prefix)) {
                // The query is cut at the last "?" and replaced by a separator and the file name
                // of local_path. With no "?", or one at index 0, the whole URL is stored, and an
                // empty URL stores "".
                int index = prefix.lastIndexOf("?");
                if (index > 0) {
                    prefix = prefix.substring(0, index) + File.separator
                            + FileUtils.getFileName(readString("local_path"));
                }
            }
            bundle.putString("prefix_url", prefix);
        }
    }

    /**
     * 获取临时文件地址
     * 
     * @return 临时文件地址
     */
    public final String getTmpPath() {
        return readString("tmp_path");
    }

    /**
     * 填充temp_path
     */
    public final void updateTmpPath() {
        // local_path must be set first, otherwise the temp path becomes just ".tp".
        bundle.putString("tmp_path", readString("local_path") + ".tp");
    }

    /**
     * 获取minSDK
     * 
     * @return minSDK
     */
    public final int getMinSdk() {
        return readInt("minSDK");
    }

    /**
     * 获取文件大小
     * 
     * @return 文件大小
     */
    public final long getSize() {
        return readLong("size");
    }

    /**
     * 解析下载链接中的参数
     */
    public final void parseExtraParams() {
        String d_url = readString("d_url");
        if (TextUtils.isEmpty(d_url)) {
            return;
        }
        int queryIndex = d_url.lastIndexOf("?");
        if (queryIndex > 0) {
            String query = d_url.substring(queryIndex + 1);
            // The backtick-separated tokens are matched as plain substrings of the query, not as
            // regular expressions.
            String regexVals = ConfigManager.getInstance().getString("check_url_regex", "yingid=sdk`ch=sdk");
            // 查询串包含预定义的标记时，读取URL参数
            if (!TextUtils.isEmpty(regexVals)) {
                String[] regexTokens = regexVals.split("`");
                for (String token : regexTokens) {
                    // Only the first matching token triggers parsing; the break keeps the query
                    // from being read twice.
                    if (query.contains(token)) {
                        String[] tokens = query.split("&");
                        for (String param : tokens) {
                            String[] keyVal = param.split("=");
                            // Pairs without exactly one "=" are skipped; for example, "md5=a=b"
                            // splits into three parts.
                            if (keyVal.length != 2) {
                                continue;
                            }
                            if (TextUtils.isEmpty(keyVal[0]) || TextUtils.isEmpty(keyVal[1])) {
                                continue;
                            }
                            // A bad number is logged and skipped, and the remaining pairs are
                            // still read.
                            try {
                                if ("minSDK".equals(keyVal[0])) {
                                    bundle.putInt("minSDK", Integer.parseInt(keyVal[1]));
                                } else if ("size".equals(keyVal[0])) {
                                    bundle.putLong("size", Long.parseLong(keyVal[1]));
                                } else if ("md5".equals(keyVal[0])) {
                                    bundle.putString("md5", keyVal[1]);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * 返回数据容器
     * 
     * @return 数据容器
     */
    public final Bundle getBundle() {
        // Returns the live Bundle, not a copy, so writes to it change this task.
        return bundle;
    }

    /**
     * 设置耗时
     * 
     * @param costTime
     *            耗时
     */
    public final void setCostTime(float costTime) {
        this.bundle.putFloat("cost_time", costTime);
    }

    /**
     * 设置资源来源类型
     * 
     * @param sourceType
     *            资源来源类型
     */
    public final void setSourceType(int sourceType) {
        bundle.putInt("source_type", sourceType);
    }

    /**
     * 设置任务大小
     * 
     * @param fileSize
     *            任务大小
     */
    public final void setFileSize(long fileSize) {
        bundle.putLong("file_size", fileSize);
    }

    /**
     * 设置文件下载路径
     * 
     * @param localPath
     *            文件下载路径
     */
    public final void setLocalPath(String localPath) {
        bundle.putString("local_path", localPath);
    }

    /**
     * 设置是否支持断点续传
     * 
     * @param bpSupported
     *            是否支持断点续传
     */
    public final void setBpSupported(boolean bpSupported) {
        // true stores 1 and false stores 2, the value isBpUnsupported checks.
        setBpSupport(bpSupported ? 1 : 2);
    }

    /**
     * 设置资源类型
     * 
     * @param resType
     *            资源类型
     */
    public final void setResType(int resType) {
        bundle.putInt("res_type", resType);
    }

    /**
     * 设置已下载的大小
     * 
     * @param downloadSize
     *            已下载的大小
     */
    public final void setDownloadedSize(long downloadSize) {
        bundle.putLong("d_size", downloadSize);
    }

    /**
     * 设置url, 用于显示图标
     * 
     * @param iconUrl
     *            显示图标
     */
    public final void setIconUrl(String iconUrl) {
        bundle.putString("icon_url", iconUrl);
    }

    /**
     * 设置是否是wifi only
     * 
     * @param wifiOnly
     *            是否是wifi only
     */
    public final void setWifiOnly(boolean wifiOnly) {
        bundle.putInt("wifi_only", wifiOnly ? 1 : 0);
    }

    /**
     * 设置任务状态
     * 
     * @param state
     *            任务状态
     */
    public final void setState(int state) {
        bundle.putInt("state", state);
    }

    /**
     * 设置创建时间
     * 
     * @param time
     *            创建时间
     */
    public final void setTime(long time) {
        bundle.putLong("time", time);
    }

    /**
     * 设置显示名称
     * 
     * @param showName
     *            显示名称
     */
    public final void setShowName(String showName) {
        bundle.putString("show_name", showName);
    }

    /**
     * 设置预约类型
     * 
     * @param scheduleType
     *            预约类型
     */
    public final void setScheduleType(boolean scheduleType) {
        bundle.putInt("schedule_type", scheduleType ? 1 : -1);
    }

    /**
     * 是否保存在应用私有目录
     * 
     * @return 是否保存在应用私有目录
     */
    public final boolean isLocalInAppData() {
        // This is a plain prefix test on the data directory path; an empty local path gives false.
        return readString("local_path").startsWith(Environment.getDataDirectory().getAbsolutePath());
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.os.Parcelable#describeContents()
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 设置(最近一次)失败原因
     * 
     * @param errCode
     *            (最近一次)失败原因
     */
    public final void setErrCode(int errCode) {
        bundle.putInt("err_code", errCode);
    }

    /**
     * 设置速度
     * 
     * @param speedValue
     *            速度
     */
    public final void setSpeedValue(long speedValue) {
        bundle.putLong("speed_value", speedValue);
    }

    /**
     * 反序列化字符串 格式： key1-->val1<>key2-->val2
     * 
     * @param serializedStr
     *            序列化字符串
     */
    public final void deserialize(String serializedStr) {
        if (!TextUtils.isEmpty(serializedStr)) {
            Map<String, String> map = new HashMap<String, String>();
            // Entries that do not split into exactly two parts are dropped, including "key-->"
            // with an empty value.
            String[] entries = serializedStr.split("<>");
            for (String entry : entries) {
                String[] keyVal = entry.split("-->");
                if (keyVal.length == 2) {
                    Log.d(logTag, keyVal[0] + "-->" + keyVal[1]);
                    map.put(keyVal[0], keyVal[1]);
                }
            }
            // Only keys in packageKeys and statKeys are copied. Other parsed keys are ignored, and
            // keys absent from the string keep their current values.
            for (String key : packageKeys) {
                String val = map.get(key);
                if (val != null) {
                    bundle.putString(key, val);
                }
            }

            for (String key : statKeys) {
                String val = map.get(key);
                if (val != null) {
                    // A non-numeric stat value throws NumberFormatException after the string keys
                    // have already been written.
                    bundle.putInt(key, Integer.valueOf(val));
                }
            }
        }
    }

    /**
     * 获取扩展信息（数据库extend_map列）
     * 
     * @return 序列化字符串
     */
    public final String getExtendMap() {
        return serialize();
    }

    /**
     * 设置从数据库读出的扩展信息，由restoreExtendInfo解析
     * 
     * @param extendMap
     *            序列化字符串
     */
    public final void setExtendMap(String extendMap) {
        this.extendMap = extendMap;
    }

    /**
     * 解析扩展信息
     */
    public final void restoreExtendInfo() {
        deserialize(extendMap);
    }

    /**
     * 重置运行时字段（速度、开始时间、耗时、当前重试次数）
     */
    public final void restoreRuntimeState() {
        setSpeed("");
        setSpeedValue(0);
        setStartTime(0);
        setCostTime(0);
        setCurRetryCount(0);
    }

    /**
     * 重建不入库的派生字段（临时路径、前缀、链接参数）
     */
    public final void restoreDerivedState() {
        updateTmpPath();
        updatePrefixUrl();
        parseExtraParams();
    }

    /**
     * 设置显示类型
     * 
     * @param showType
     *            显示类型
     */
    public final void setShowType(boolean showType) {
        bundle.putInt("show_type", showType ? 1 : -1);
    }

    /**
     * 是否是单文件任务
     * 
     * @return 是否是单文件任务
     */
    public final boolean isSingleFile() {
        switch (readInt("res_type")) {
        case 0:
        case 1:
            return true;
        default:
            return false;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof TaskInfo) {
            TaskInfo taskInfo = (TaskInfo) obj;
            // Identity is the unique id alone; a BaseDownloadTask also matches when its task id
            // equals it.
            return (readLong("unique_id") == taskInfo.readLong("unique_id"));
        } else if (obj instanceof BaseDownloadTask) {
            BaseDownloadTask task = (BaseDownloadTask) obj;
            return (readLong("unique_id") == task.getTaskId());
        } else {
            return false;
        }
    }

    /**
     * 设置断点支持信息
     * 
     * @param support
     *            断点支持信息
     */
    public final void setBpSupport(int support) {
        bundle.putInt("bp_support", support);
    }

    /**
     * 增加速度样本
     * 
     * @param recentDownloadSize
     *            最近下载的总大小
     */
    public final void addSpeedSample(long recentDownloadSize) {
        // Created lazily; clearSpeedEstimator drops it so the next sample starts over. The
        // estimator lives outside the Bundle, so it is neither parceled nor serialized.
        if (speedTracker == null) {
            speedTracker = new SpeedEstimator();
        }
        speedTracker.addSample(recentDownloadSize);
    }

    /**
     * 设置包名
     * 
     * @param packageName
     *            包名
     */
    public final void setPackageName(String packageName) {
        bundle.putString("package_name", packageName);
    }

    /**
     * 是否是patch类型
     * 
     * @return 是否是patch类型
     */
    public final boolean isPatchType() {
        return readInt("res_type") == 8;
    }

    /**
     * 获取速度估算结果，无估算器或结果不为正时返回0
     * 
     * @param totalDownloadSize
     *            最近下载的总大小
     * @return 估算结果
     */
    public final long getEstimatedSpeed(long totalDownloadSize) {
        if (speedTracker != null) {
            long estimate = speedTracker.estimate(totalDownloadSize);
            if (estimate > 0) {
                return estimate;
            } else {
                return 0;
            }
        }
        return 0;
    }

    /**
     * 设置版本号
     * 
     * @param versionCode
     *            版本号
     */
    public final void setVersionCode(int versionCode) {
        bundle.putInt("version_code", versionCode);
    }

    /**
     * 设置版本正式名称
     * 
     * @param versionName
     *            版本正式名称
     */
    public final void setVersionName(String versionName) {
        bundle.putString("version_name", versionName);
    }

    /**
     * 是否是plugin类型
     * 
     * @return 是否是plugin类型
     */
    public final boolean isPluginType() {
        return readInt("res_type") == 12;
    }

    /**
     * 设置当前重试次数
     * 
     * @param curRetryCount
     *            当前重试次数
     */
    public final void setCurRetryCount(int curRetryCount) {
        bundle.putInt("cur_retry_cnt", curRetryCount);
    }

    /**
     * 设置开始时间（用于统计）
     * 
     * @param startTime
     *            开始时间（用于统计）
     */
    public final void setStartTime(long startTime) {
        bundle.putLong("start_time", startTime);
    }

    /**
     * 设置速度值
     * 
     * @param speed
     *            速度值
     */
    public final void setSpeed(String speed) {
        bundle.putString("speed", speed);
    }

    /**
     * 是否是apk类型
     * 
     * @return 是否是apk类型
     */
    public final boolean isApkType() {
        return readInt("res_type") == 3;
    }

    /**
     * 是否是image类型
     * 
     * @return 是否是image类型
     */
    public final boolean isImageType() {
        return readInt("res_type") == 5;
    }

    /**
     * 是否是video类型
     * 
     * @return 是否是video类型
     */
    public final boolean isVideoType() {
        return readInt("res_type") == 11;
    }

    /**
     * 任务是否处于进行状态
     * 
     * @return 任务是否在运行
     */
    public final boolean isActive() {
        // States 1 and 2 count as running; the checks below treat 3 as paused, 4 as completed and
        // 5 as failed.
        switch (readInt("state")) {
        case 1:
        case 2:
            return true;
        default:
            return false;
        }
    }

    /**
     * 任务是否是暂停状态
     * 
     * @return 任务是否是暂停状态
     */
    public final boolean isPausedState() {
        return readInt("state") == 3;
    }

    /**
     * 任务是否是失败状态
     * 
     * @return 任务是否是失败状态
     */
    public final boolean isFailedState() {
        return readInt("state") == 5;
    }

    /**
     * 任务是否是完成状态
     * 
     * @return 任务是否是完成状态
     */
    public final boolean isCompletedState() {
        return readInt("state") == 4;
    }

    /**
     * 任务是否是单线程
     * 
     * @return 任务是否是单线程
     */
    public final boolean isSingleThread() {
        return this.getThreadCount() == 1;
    }

    /**
     * 资源来源类型是否为1
     * 
     * @return 资源来源是否是直链
     */
    public final boolean isDirectSource() {
        return readInt("source_type") == 1;
    }

    /**
     * 资源来源类型是否为0或1
     * 
     * @return 资源来源是否为本地来源
     */
    public final boolean isLocalSource() {
        switch (readInt("source_type")) {
        case 0:
        case 1:
            return true;
        default:
            return false;
        }
    }

    /**
     * 资源来源类型是否为3
     * 
     * @return 是否内嵌来源的
     */
    public final boolean isEmbeddedSource() {
        return readInt("source_type") == 3;
    }

    /**
     * 资源来源类型是否为2
     * 
     * @return 是否远程来源的
     */
    public final boolean isRemoteSource() {
        return readInt("source_type") == 2;
    }

    /**
     * 是否是安装activity
     * 
     * @return 是否是安装activity
     */
    public final boolean isInstallAction() {
        return readInt("action_type") == 7;
    }

    /**
     * 获取唯一ID
     * 
     * @return 唯一ID
     */
    public final long getUniqueId() {
        return readLong("unique_id");
    }

    /**
     * 获取下载地址
     * 
     * @return 下载地址
     */
    public final String getDownloadUrl() {
        return readString("d_url");
    }

    /**
     * 获取任务下载路径
     * 
     * @return 任务下载路径
     */
    public final String getLocalPath() {
        return readString("local_path");
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the Bundle is written; pending and the speed estimator are not carried across the
        // parcel.
        dest.writeBundle(bundle);
    }

    /**
     * 任务是否已下载完成
     * 
     * @return 任务是否已下载完成
     */
    public final boolean isDownloaded() {
        if (isPatchType() || hasOriginalUrl()) {
            // Patch tasks and tasks with an original URL count as downloaded if either the .apk
            // target or the local file exists.
            return FileUtils.fileExists(getTargetPath()) || FileUtils.fileExists(readString("local_path"));
        }
        return FileUtils.fileExists(readString("local_path"));
    }

    /**
     * 文件大小已知而临时文件不存在（无法续传）
     * 
     * @return 临时文件是否已丢失
     */
    public final boolean isTmpFileMissing() {
        // 过滤文件大小为0的情况
        return !FileUtils.fileExists(readString("tmp_path")) && (getFileSize() != 0);
    }

    /**
     * 获取目标路径，patch类型或有原始链接时为去掉扩展名的local_path加.apk，否则为local_path
     * 
     * @return 目标路径
     */
    public final String getTargetPath() {
        if (isPatchType() || hasOriginalUrl()) {
            return FileUtils.removeExtension(readString("local_path")) + ".apk";
        }
        return readString("local_path");
    }
}
