/*
 * Runs on the handler's thread and moves the upload to a new UploadThread, which reposts this same
 * task for the next cycle.
 */
package cn.uc.un.sdk.core.schedule;

import cn.uc.un.sdk.common.log.Logger;

final class UploadTask implements Runnable {


    @Override
    public final void run() {
        try {
            Logger.info(LogUploadScheduler.TAG, "sheduleTask", "定时任务执行");
            final UploadThread uploadThread = new UploadThread(this);
            uploadThread.start();
        } catch (Exception ex) {
            Logger.error(LogUploadScheduler.TAG, "sheduleTask", "定时任务执行出错", ex);
        }
    }

}
