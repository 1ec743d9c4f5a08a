package cn.uc.un.sdk.core.downloader.dispatch;

/**
 * 下载回调接口（无成员）。
 */
public interface DownloadCallback {

}
