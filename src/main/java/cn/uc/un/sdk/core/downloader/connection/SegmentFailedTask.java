/*
 * Runnable posted when a download thread exits. It fails the whole owning task through failTask,
 * passing the thread's error code.
 */
package cn.uc.un.sdk.core.downloader.connection;

import android.util.Log;

final class SegmentFailedTask implements Runnable {
   final DownloadThread segment;
   final BaseDownloadTask task;

   SegmentFailedTask(BaseDownloadTask task, DownloadThread segment) {
      this.task = task;
      this.segment = segment;
   }

   @Override
   public final void run() {
      Log.w(BaseDownloadTask.TAG, "handleSegmentFailed for errCode " + this.segment.getErrorCode());
      this.task.failTask(this.segment.getErrorCode());
   }
}
