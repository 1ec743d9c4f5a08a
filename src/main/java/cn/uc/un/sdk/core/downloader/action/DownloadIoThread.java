/*
 * Runs download IO requests on one background thread. A caller takes a pooled buffer, fills it and
 * enqueues it with a length and position. run then takes requests in order, calls each one's
 * callback on this thread, and returns the buffer and request to their pools. Stop requests carry
 * no buffer and bypass the queue limit. The thread is a static singleton tied to startThread and
 * stopThread, and getInstance returns null outside that span.
 */
package cn.uc.un.sdk.core.downloader.action;

import android.os.Handler;

import cn.uc.un.sdk.core.common.queue.ObjectPool;
import cn.uc.un.sdk.core.common.util.Preconditions;
import cn.uc.un.sdk.core.downloader.connection.DownloadThread;

/**
 * Single background thread that runs queued IoRequest callbacks in order and returns their buffers
 * and request objects to the pools.
 */
public final class DownloadIoThread extends Thread {

    /**
     * Requests taken in order by run. enqueue respects the queue's limit and enqueueStop does not.
     */
    private BoundedQueue requests;

    /**
     * Cleared by stopThread and checked once per loop pass. Together with the interrupt, this ends
     * the loop.
     */
    private boolean running;

    final ObjectPool bufferPool;

    final ObjectPool requestPool;

    /**
     * Set by startThread and cleared by stopThread. A second startThread is only accepted after it
     * is cleared.
     */
    private static DownloadIoThread instance;

    private DownloadIoThread() {
        this.requests = new BoundedQueue();
        this.running = true;
        this.bufferPool = new BufferPool(this);
        this.requestPool = new RequestPool(this);
    }

    /**
     * Fails if a thread already exists, so stopThread must come first.
     */
    public static void startThread() {
        Preconditions.checkArgument(instance == null, null);
        instance = new DownloadIoThread();
        instance.start();
    }

    /**
     * Clears the singleton so startThread works again. Requests still queued are not handled.
     */
    public static void stopThread() {
        if (instance != null) {
            instance.running = false;
            instance.interrupt();
            instance.bufferPool.clear();
            instance.requestPool.clear();
            instance = null;
        }
    }

    /**
     * Returns null before startThread and after stopThread, so callers must handle that case.
     */
    public static DownloadIoThread getInstance() {
        return instance;
    }

    /**
     * Trims both pools 30 seconds later, on the handler's thread.
     */
    public final void cleanupLater(Handler handler) {
        handler.postDelayed(new PoolReset(this), 30000);
    }

    /**
     * Blocks while 100 requests are queued. The buffer goes back to the pool after the callback,
     * so the caller must not reuse it.
     */
    public final void enqueue(DownloadThread task, IoCallback callback,
            byte[] buffer,
            int length,
            long position) throws InterruptedException {
        IoRequest request = (IoRequest) requestPool.acquire();
        request.init(task, callback, buffer, length, position, false);
        requests.put(request);
    }

    /**
     * Skips the capacity limit, so a stop request can be queued even when the queue is full.
     */
    public final void enqueueStop(IoCallback resetter) {
        IoRequest endRequest = (IoRequest) requestPool.acquire();
        endRequest.init(null, resetter, null, 0, -1, true);
        requests.addUnbounded(endRequest);
    }

    /**
     * Each buffer is 65536 bytes. Passing it to enqueue hands it back to the pool.
     */
    public final byte[] takeBuffer() {
        return (byte[]) bufferPool.acquire();
    }

    public final void run() {
        while (running) {
            try {
                IoRequest request = (IoRequest) requests.take();
                // The callback runs on this thread, so a slow handle delays every request queued
                // behind it.
                request.callback.handle(request);
                // Stop requests are built with a null buffer, so only data requests give one back.
                if (request.buffer != null) {
                    bufferPool.release(request.buffer);
                }
                requestPool.release(request);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
