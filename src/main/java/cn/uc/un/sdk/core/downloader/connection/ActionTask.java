package cn.uc.un.sdk.core.downloader.connection;

/**
 * Applies a writer error, with the error code passed in as action.
 */
final class ActionTask implements Runnable {
   final BaseDownloadTask task;
   final boolean finished;
   final int action;

   ActionTask(BaseDownloadTask task, boolean finished, int action) {
      this.task = task;
      this.finished = finished;
      this.action = action;
   }

   @Override
   public final void run() {
      ++this.task.completedCount;
      if(this.finished) {
         // After the file is closed no more acknowledgements come, so the counters are forced
         // equal.
         this.task.completedCount = this.task.queuedWriteCount.get();
      }

      this.task.failTask(this.action);
   }
}
