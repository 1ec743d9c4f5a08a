/*
 * Wraps each task queued by SerialExecutor so that, after the task returns or throws, the owner
 * polls and starts the next queued task.
 */
package cn.uc.un.sdk.core.common.executor;

final class SerialRunnable implements Runnable {

    final SerialExecutor owner;

    final Runnable runnable;

    SerialRunnable(SerialExecutor executor, Runnable r) {
        this.owner = executor;
        this.runnable = r;
    }

    /**
     * 若内部任务实现了CancelableRunnable，则由其matchesTask()的结果决定是否相等；
     * 否则按引用比较。
     */
    @Override
    public final boolean equals(Object o) {
        return (this.runnable instanceof CancelableRunnable) ? ((CancelableRunnable) runnable).matchesTask() : super.equals(o);
    }

    @Override
    public final void run() {
        try {
            runnable.run();
        } finally {
            // Being in finally means a throwing task still starts the next one instead of leaving
            // the executor stuck.
            owner.scheduleNext();
        }
    }
}
