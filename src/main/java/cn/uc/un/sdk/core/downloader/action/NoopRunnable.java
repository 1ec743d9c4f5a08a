/*
 * A Runnable whose run does nothing. It only keeps the TaskManager it was built with.
 */
package cn.uc.un.sdk.core.downloader.action;

final class NoopRunnable
        implements Runnable {
    final TaskManager manager;

    NoopRunnable(TaskManager owner) {
        manager = owner;
    }

    @Override
    public final void run() {
        return;
    }
}
