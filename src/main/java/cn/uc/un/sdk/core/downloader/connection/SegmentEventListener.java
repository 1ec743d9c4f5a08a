/*
 * Callbacks the file writer uses to report each write's outcome.
 */
package cn.uc.un.sdk.core.downloader.connection;

public interface SegmentEventListener {
   void onWriteFailed(int errCode, boolean finished);

   void onSegmentProgress(DownloadThread segment, int size, boolean finished);
}
