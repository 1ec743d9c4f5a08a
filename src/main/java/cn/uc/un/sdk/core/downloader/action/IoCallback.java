package cn.uc.un.sdk.core.downloader.action;

/**
 * Called on DownloadIoThread for each request taken from its queue; the return value is ignored there.
 */
public interface IoCallback {
    boolean handle(IoRequest request);
}
