/*
 * Holds three fixed arrays of string keys: one for download task fields, one for package details
 * and one for statistics. As interface fields they are implicitly public, static and final, so
 * implementing classes can use them without qualification.
 */
package cn.uc.un.sdk.core.downloader.storage;

/**
 * 下载任务信息使用的字段键名
 */
public interface ReportKeys {

    String[] taskKeys = {
        "speed",
        "speed_value",
        "start_time",
        "cost_time",
        "prefix_url",
        "cur_retry_cnt",
        "tmp_path",
        "minSDK",
        "size",
        "md5"
    };

    /** 包信息字段 */
    String[] packageKeys = {
        "package_name",
        "version_name",
        "original_url",
        "package_desc",
        "package_size",
        "package_category"
    };

    String[] statKeys = {
        "action_type",
        "retry_cnt",
        "schedule_type",
        "show_type",
        "thread_cnt",
        "version_code",
        "res_id",
        "ratio"
    };
}
