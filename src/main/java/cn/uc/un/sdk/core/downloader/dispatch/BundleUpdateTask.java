/*
 * Walks the manager's mWaitingTasks list from the last index to the first. Unlike the other
 * dispatch runnables shown, it does not first check whether the manager is connected.
 */
package cn.uc.un.sdk.core.downloader.dispatch;

import android.os.Bundle;

/**
 * Bundle 数据更新 Runnable。
 *
 * 反向遍历等待列表中的监听器（只取出元素，不做回调）。
 */
final class BundleUpdateTask implements Runnable {

    final Bundle extras;
    final int state;
    final TaskCallbackBridge host;

    BundleUpdateTask(TaskCallbackBridge host, int state, Bundle extras) {
        this.host = host;
        this.state = state;
        this.extras = extras;
    }

    @Override
    public final void run() {
        int i = this.host.manager.mWaitingTasks.size() - 1;
        while (i >= 0) {
            this.host.manager.mWaitingTasks.get(i);
            i--;
        }
    }
}
