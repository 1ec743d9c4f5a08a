package cn.uc.un.sdk.core.downloader.connection;

/**
 * Applies one write acknowledgement from LocalFileWriter.
 */
final class SegmentProgressTask implements Runnable {
   final BaseDownloadTask task;
   final int bytes;
   final DownloadThread segment;
   final boolean finished;

   SegmentProgressTask(BaseDownloadTask task, int bytes, DownloadThread segment, boolean finished) {
      this.task = task;
      this.bytes = bytes;
      this.segment = segment;
      this.finished = finished;
   }

   @Override
   public final void run() {
      // Every acknowledgement counts toward completedCount, even zero-byte ones.
      ++this.task.completedCount;
      if(this.bytes > 0) {
         // Only the bytes inside the segment count, so bytes past a segment end that another
         // segment also fetches are not counted twice.
         this.task.downloadedBytes += this.segment.addProgress(this.bytes);
      }

      if(this.finished) {
         // A finished write closes the file, so all outstanding work is treated as done.
         this.task.completedCount = this.task.queuedWriteCount.get();
         this.task.onStateChanged();
      }

   }
}
