/*
 * Forwards a transition from fromState to toState to TaskInfoManager.notifyStateChanged for the
 * given manager. The callback is only checked for null and is never itself invoked, so a null
 * callback makes run do nothing.
 */
package cn.uc.un.sdk.core.downloader.dispatch;

/**
 * 回调通知 Runnable。
 *
 * 回调不为空时通知状态变更。
 */
final class CallbackDispatchTask implements Runnable {

    final TaskInfoManager manager;
    final DownloadCallback callback;
    final int fromState;
    final int toState;

    /**
     * @param manager    TaskInfoManager 实例
     * @param callback   下载回调（可能为 null）
     */
    CallbackDispatchTask(TaskInfoManager manager, DownloadCallback callback, int fromState, int toState) {
        this.manager = manager;
        this.callback = callback;
        this.fromState = fromState;
        this.toState = toState;
    }

    @Override
    public final void run() {
        if (callback != null) {
            // 通知状态变更监听器
            TaskInfoManager.notifyStateChanged(manager, fromState, toState);
        }
    }
}
