/*
 * Trims both DownloadIoThread object pools when run, the buffers first and then the requests.
 */
package cn.uc.un.sdk.core.downloader.action;

final class PoolReset implements Runnable {
    final DownloadIoThread owner;

    PoolReset(DownloadIoThread parent) {
        this.owner = parent;
    }

    public void run() {
        owner.bufferPool.trim();
        owner.requestPool.trim();
    }
}
