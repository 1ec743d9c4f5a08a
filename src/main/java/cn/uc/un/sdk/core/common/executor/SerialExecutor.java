package cn.uc.un.sdk.core.common.executor;

import cn.uc.un.sdk.core.common.queue.BoundedDeque;

import java.util.concurrent.Executor;

/**
 * An {@link Executor} that executes tasks one at a time in serial
 * order on the shared {@link ThreadPool}.
 * <p/>
 * <ul>
 * <li>Executes task via a thread pool</li>
 * <li>Each task is executed in the order they are scheduled.</li>
 * <li>A task must complete before another is scheduled.</li>
 * </ul>
 */
public final class SerialExecutor implements Executor {

    /**
     * Holds wrapped tasks waiting for the one currently running. active is null only when nothing
     * is running.
     */
    final BoundedDeque tasks = new BoundedDeque();

    Runnable active;

    /**
     * Sets active to null when the queue is empty, so the next execute() starts work at once.
     */
    protected synchronized void scheduleNext() {
        if ((active = (Runnable) tasks.poll()) != null) {
            ThreadPool.getInstance().execute(active);
        }
    }


    @Override
    public synchronized void execute(Runnable r) {
        // Each task is wrapped so that finishing it triggers scheduleNext(). That is how the next
        // task gets run.
        tasks.offer(new SerialRunnable(this, r));
        if (active == null) {
            scheduleNext();
        }
    }

}
