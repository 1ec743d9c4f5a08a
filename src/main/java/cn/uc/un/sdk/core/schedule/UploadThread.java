package cn.uc.un.sdk.core.schedule;

import cn.uc.un.sdk.common.AppContext;
import cn.uc.un.sdk.common.log.LogType;
import cn.uc.un.sdk.common.log.LogUploader;

final class UploadThread extends Thread {

    final UploadTask task;

    UploadThread(UploadTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        // Only ERROR logs are uploaded on each pass.
        LogUploader.uploadLogToServer(LogType.ERROR);

        // Reposts the task every DELAY_MILLIS while a context is present. Otherwise it clears the
        // flag so a later schedule() can start the cycle again.
        if (AppContext.currentContext != null) {
            LogUploadScheduler.HANDLER.postDelayed(task, LogUploadScheduler.DELAY_MILLIS);
        } else {
            LogUploadScheduler.scheduled = false;
        }
    }
}
