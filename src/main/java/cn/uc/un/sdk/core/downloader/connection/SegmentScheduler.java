/*
 * Periodic check for a running task, registered with RppdTaskTimer from start until handleStop.
 * getSegmentsToSave must run on the main looper. It fails the task when the temp file is missing
 * or internal storage runs short, updates the stored retry count and downloaded size, and returns
 * the segments to persist, or null when nothing needs saving.
 */
package cn.uc.un.sdk.core.downloader.connection;

import android.os.Looper;

import cn.uc.un.sdk.core.common.util.Preconditions;
import cn.uc.un.sdk.core.downloader.action.TaskListProvider;

import java.util.Iterator;
import java.util.List;

final class SegmentScheduler implements TaskListProvider {
   final BaseDownloadTask task;

   SegmentScheduler(BaseDownloadTask task) {
      this.task = task;
   }

   @Override
   public final List getSegmentsToSave() {
      Preconditions.checkArgument(Looper.myLooper() == Looper.getMainLooper(), null);
      if(!this.task.segments.isEmpty()) {
         if(this.task.taskInfo.isTmpFileMissing()) {
            this.task.failTask(6);
         } else {
            // Highest retry count among the threads, forced to 0 as soon as a thread with no
            // retries is running.
            int maxRetry = 0;

            for(int index = 0; index < this.task.segments.size(); ++index) {
               DownloadThread segTask = (DownloadThread)this.task.segments.get(index);
               int retryCount = segTask.getRetryCount();
               if(retryCount == 0) {
                  if(segTask.isRunning()) {
                     maxRetry = 0;
                     break;
                  }
               } else if(retryCount > maxRetry) {
                  maxRetry = retryCount;
               }
            }

            // When the highest count is exactly 1, every thread's retry counter is reset.
            if(maxRetry == 1) {
               for(int index = 0; index < this.task.segments.size(); ++index) {
                  DownloadThread segTask = (DownloadThread)this.task.segments.get(index);
                  segTask.resetRetry();
               }
            }

            boolean retryChanged = maxRetry != this.task.taskInfo.getCurRetryCount();
            if(retryChanged) {
               this.task.taskInfo.setCurRetryCount(maxRetry);
            }

            // Taken before updateTaskSize runs, comparing the stored size with downloadedBytes.
            boolean sizeChanged = this.task.taskInfo.getDownloadedSize() != this.task.downloadedBytes;
            boolean receivedData = false;
            Iterator it = this.task.segments.iterator();

            while(it.hasNext()) {
               DownloadThread segTask = (DownloadThread)it.next();
               if(segTask.hasReceivedData()) {
                  receivedData = true;
                  break;
               }
            }

            if(receivedData || retryChanged) {
               // Stores the total and the increase over the stored size; 600,000 counted against
               // 450,000 stored passes a delta of 150,000.
               this.task.taskStore.updateTaskSize(this.task.taskInfo, this.task.downloadedBytes, this.task.downloadedBytes - this.task.taskInfo.getDownloadedSize());
               if(this.task.taskInfo.isLocalInAppData()) {
                  // Extra room beyond the file itself: for a 15 MiB file, 29,884,416 minus
                  // 15,728,640 leaves 14,155,776 bytes that the data partition must still have.
                  long requiredSize = this.task.getRequiredSpace() - this.task.getFileSize();
                  if(!BaseDownloadTask.hasEnoughSpace(requiredSize)) {
                     this.task.failTask(4);
                     return null;
                  }
               }
            }

            if(sizeChanged) {
               return this.task.getPendingSegments();
            }
         }
      }

      return null;
   }
}
