package cn.uc.un.sdk.core.downloader.action;

/**
 * Forwards a database failure to the listener given to setCallback.
 */
final class DelayedInitRunnable implements Runnable {
    final DownloadManager3 manager;
    
    DelayedInitRunnable(DownloadManager3 owner){
        manager = owner;
    }

    @Override
    public final void run() {
        manager.callback.onDatabaseError();
    }
}
