/*
 * Runnable posted when the first segment reports the file size and breakpoint support. It stores
 * both through setTaskResume. For resumable tasks it splits the remaining range, reusing the given
 * segment as the first piece with a trimmed size, saves all pieces, and starts the extra ones only
 * while the task is still running (state 2).
 */
package cn.uc.un.sdk.core.downloader.connection;

import android.util.Log;

import cn.uc.un.sdk.core.downloader.info.TaskSegInfo;

import java.util.ArrayList;
import java.util.List;

final class SegmentStartTask implements Runnable {
   final BaseDownloadTask task;
   final long fileSize;
   final boolean breakpoint;
   final TaskSegInfo segment;

   SegmentStartTask(BaseDownloadTask task, long fileSize, boolean breakpoint, TaskSegInfo segment) {
      this.task = task;
      this.fileSize = fileSize;
      this.breakpoint = breakpoint;
      this.segment = segment;
   }

   @Override
   public final void run() {
      this.task.taskStore.setTaskResume(this.task.taskInfo, this.fileSize, this.breakpoint);
      if(this.task.isResumable()) {
         long start = this.task.taskInfo.getDownloadedSize();
         long end = this.fileSize;
         long length = end - start;
         int segCount;
         // Types other than apk, video and image, outside app data, get up to three segments: one
         // above 100 MiB or at 256 KiB and below, two up to 512 KiB, and three otherwise, capped
         // by the task's thread count.
         if(!this.task.taskInfo.isApkType() && !this.task.taskInfo.isVideoType() && !this.task.taskInfo.isImageType() && !this.task.taskInfo.isLocalInAppData()) {
            if(length > 104857600L) {
               segCount = 1;
            } else {
               if(length <= 262144L) {
                  segCount = 1;
               } else if(length <= 524288L) {
                  segCount = 2;
               } else {
                  segCount = 3;
               }

               if(this.task.taskInfo.getThreadCount() < segCount) {
                  segCount = this.task.taskInfo.getThreadCount();
               }
            }
         } else {
            segCount = 1;
         }

         Log.d(BaseDownloadTask.TAG, "do segmentation for " + segCount);
         // The last piece takes the remainder. For 1,000,000 bytes in 3 segments, pieces of
         // 333,333 start at start, +333,333 and +666,666, and the last covers end minus its start,
         // 333,334.
         long segLength = (long)Math.ceil(length / segCount);
         List segmentList = new ArrayList();
         this.segment.segSize = segLength;
         segmentList.add(this.segment);

         for(int index = 1; index < segCount; ++index) {
            start += segLength;
            long segSize = segLength;
            if(index == segCount - 1) {
               segSize = end - start;
            }

            segmentList.add(TaskSegInfo.create(this.task.taskInfo.getUniqueId(), start, segSize));
         }

         this.task.taskStore.addSegmentsOfTask(this.task.taskInfo.getUniqueId(), segmentList);
         // Extra segments are saved even if the task stopped meanwhile, but are started only while
         // it runs.
         if(this.task.state == 2) {
            for(int index = 1; index < segCount; ++index) {
               this.task.startSegment((TaskSegInfo)segmentList.get(index), false);
            }
         }
      } else if(this.fileSize > 0L) {
         this.segment.segSize = this.fileSize;
      }

   }
}
