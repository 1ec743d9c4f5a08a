/*
 * Delivers onDatabaseError to the task manager's callback. With DownloadManager registered, every
 * active task is then completed with code 7.
 */
package cn.uc.un.sdk.core.downloader.action;

/**
 * Forwards a database failure to the listener given to setCallback.
 */
final class DatabaseErrorRunnable implements Runnable {
    final TaskManager manager;
    
    DatabaseErrorRunnable(TaskManager owner){
        manager = owner;
    }

    @Override
    public final void run() {
        manager.callback.onDatabaseError();
    }
}
