/*
 * Runnable that records a failed write against a download task. It counts one more completed write
 * or, once the writer has finished, sets the completed count equal to the queued count. It then
 * fails the task with the given error code.
 */
package cn.uc.un.sdk.core.downloader.connection;

/**
 * Applies a writer error.
 */
final class WriteFailedTask implements Runnable {
   final BaseDownloadTask task;
   final boolean finished;
   final int errCode;

   WriteFailedTask(BaseDownloadTask task, boolean finished, int errCode) {
      this.task = task;
      this.finished = finished;
      this.errCode = errCode;
   }

   @Override
   public final void run() {
      ++this.task.completedCount;
      if(this.finished) {
         // After the file is closed no more acknowledgements come, so the counters are forced
         // equal.
         this.task.completedCount = this.task.queuedWriteCount.get();
      }

      this.task.failTask(this.errCode);
   }
}
