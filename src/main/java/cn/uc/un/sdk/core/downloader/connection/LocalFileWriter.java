/*
 * Owns the RandomAccessFile for a task's temp file. open must be called first: it stores the
 * listener and opens the file for reading and writing, or records code 6. handle then processes
 * each IoRequest, writing the buffer at its position, closing the file on a stop request and
 * reporting the result. After the first error only stop requests are still executed, and once the
 * file is closed every request is rejected without a callback.
 */
package cn.uc.un.sdk.core.downloader.connection;

import android.text.TextUtils;

import cn.uc.un.sdk.core.common.storage.StorageUtils;
import cn.uc.un.sdk.core.common.util.Preconditions;
import cn.uc.un.sdk.core.downloader.action.IoCallback;
import cn.uc.un.sdk.core.downloader.action.IoRequest;
import cn.uc.un.sdk.core.downloader.storage.StoragePaths;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Writes downloaded buffers to the temp file at their offsets. Success is reported through
 * onSegmentProgress and failure through onWriteFailed.
 */
public final class LocalFileWriter implements IoCallback {
   private String path;
   private RandomAccessFile file;
   private SegmentEventListener listener;
   private boolean closed = false;
   /**
    * -1 while no error has happened; otherwise the last error code, which later non-stop requests
    * report again without writing.
    */
   protected int errorCode = -1;

   private static void clearCache() {
      String externalPath = StoragePaths.getRootPath();
      if(!TextUtils.isEmpty(externalPath)) {
         StorageUtils.getStorageStats(StoragePaths.getRootPath());
         new File(externalPath);
      }

   }

   /**
    * Returns -1 on success, 3 when external storage is not mounted, 4 when the message mentions
    * ENOSPC or No space, and 8 for other IO errors or an out-of-range buffer.
    */
   private int doWrite(IoRequest msg) {
      int errorAction = -1;

      try {
         // msg.length is the byte count; zero-length requests skip the write but may still close
         // the file.
         if(msg.length > 0) {
            this.file.seek(msg.position);
            this.file.write(msg.buffer, 0, msg.length);
         }

         if(msg.stop && this.file != null) {
            this.file.close();
            this.file = null;
            this.closed = true;
         }
      } catch (IOException e) {
          e.printStackTrace();
          if (!StorageUtils.isExternalStorageMounted()) {
              errorAction = 3;
          } else {
              String enospc = e.getMessage();
              if (!TextUtils.isEmpty(enospc) && (enospc.contains("ENOSPC") || enospc.contains("No space"))) {
                  errorAction = 4;
              } else {
                  clearCache();
                  errorAction = 8;
              }
          }
      } catch (ArrayIndexOutOfBoundsException e2) {
         e2.printStackTrace();
         errorAction = 8;
      }

      return errorAction;
   }

   @Override
   public final boolean handle(IoRequest msg) {
      if(this.closed) {
         return false;
      } else {
         // A stop request is executed even after an error, so the file still gets closed.
         if(this.errorCode == -1 || msg.stop) {
            this.errorCode = this.doWrite(msg);
            if(this.errorCode == -1) {
               this.listener.onSegmentProgress(msg.task, msg.length, msg.stop);
               return true;
            }
         }

         // Reached both for a new failure and for requests skipped after an earlier one, always
         // passing the request's stop flag.
         this.listener.onWriteFailed(this.errorCode, msg.stop);
         return false;
      }
   }

   final boolean isOpen() {
      return this.file != null;
   }

   /**
    * A null listener is rejected. On FileNotFoundException the error is kept as 6 and false is
    * returned, after which resolveDownloadPath fails the task.
    */
   public final boolean open(String path, SegmentEventListener listener) {
      Preconditions.checkNotNull(listener, null);
      this.listener = listener;

      try {
         this.path = path;
         this.file = new RandomAccessFile(path, "rw");
         return true;
      } catch (FileNotFoundException openEx) {
         openEx.printStackTrace();
         this.errorCode = 6;
         if(this.file != null) {
            try {
               this.file.close();
               this.file = null;
            } catch (IOException closeEx) {
               closeEx.printStackTrace();
            }
         }

         clearCache();
         return false;
      }
   }
}
