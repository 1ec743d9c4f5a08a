/*
 * Task whose matchesTask result decides the equality of its SerialRunnable wrapper.
 */
package cn.uc.un.sdk.core.common.executor;

public interface CancelableRunnable extends Runnable {

    public boolean matchesTask();
}
