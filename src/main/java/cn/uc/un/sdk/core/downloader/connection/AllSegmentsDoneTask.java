/*
 * Runnable posted when a download thread finishes. It marks the task completed through
 * handleStop(4) only if every segment reports finished, and otherwise does nothing.
 */
package cn.uc.un.sdk.core.downloader.connection;

import java.util.Iterator;

final class AllSegmentsDoneTask implements Runnable {
   final BaseDownloadTask task;

   AllSegmentsDoneTask(BaseDownloadTask task) {
      this.task = task;
   }

   @Override
   public final void run() {
      Iterator it = this.task.segments.iterator();

      DownloadThread segTask;
      do {
         if(!it.hasNext()) {
            this.task.handleStop(4);
            return;
         }

         segTask = (DownloadThread)it.next();
      } while(segTask.isFinished());

   }
}
