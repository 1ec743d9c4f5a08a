package cn.uc.un.sdk.core.downloader.action;

import android.os.RemoteCallbackList;
import android.util.Log;

import cn.uc.un.sdk.common.AppApplication;
import cn.uc.un.sdk.core.downloader.info.TaskInfo;
import cn.uc.un.sdk.core.downloader.ipc.DownloadCallback;

import java.util.List;

/**
 * The event dispatcher for the download manager.
 */
public class EventDispatcher {

    /**
     * Every post method wraps its arguments in a RemoteCall and hands it to
     * AppApplication.runDelay. No callback is invoked directly on the caller's thread from here.
     */
    private static final String TAG = EventDispatcher.class.getSimpleName();
    private static volatile EventDispatcher instance;
    RemoteCallbackList callbacks = new RemoteCallbackList<DownloadCallback>();

    private EventDispatcher() {
    }

    /**
     * get the dispatcher.
     */
    public static EventDispatcher getInstance() {
        if (instance == null) {
            synchronized (EventDispatcher.class) {
                if (instance == null) {
                    instance = new EventDispatcher();
                }
            }
        }
        return instance;
    }

    /**
     * release the dispatcher.
     */
    public static void release() {
        // Only drops the singleton. The next getInstance builds a new dispatcher with an empty
        // callback list, so callers have to register again.
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * Posts the call to the registered callbacks.
     */
    private void dispatch(RemoteCall call) {
        AppApplication.runDelay(new BroadcastRunnable(this, call));
    }

    public final void postEventDispatch(int what) {
        Log.d(TAG, "postDTaskEventDispatch for event " + what);

        dispatch(new IntBundleCall(this, what));
    }

    public final void postTask(TaskInfo taskInfo) {
        dispatch(new TaskUpdateCallback(this, taskInfo));
    }

    public final void postTaskWithEvent(TaskInfo taskInfo, int eventCode) {
        dispatch(new TaskIntCallback(this, taskInfo, eventCode));
    }

    public final void postTaskProgress(TaskInfo taskInfo) {
        dispatch(new TaskProgressCallback(this, taskInfo));
    }

    public final void postTaskChanged(TaskInfo taskInfo) {
        // Dispatches the instance itself: in one process the client copies the bundle of what it
        // gets into the task it holds, which is this very task, so a copy taken now would undo
        // what the download threads set before it is delivered (the file size among them).
        // taskInfo must not be null.
        dispatch(new TaskInfoCall(this, taskInfo));
    }

    public final void postTaskListPair(List<TaskInfo> added, List<TaskInfo> rejected) {
        dispatch(new TwoListCallback(this, added, rejected));
    }

    public final void postTaskList(List<TaskInfo> taskInfos) {
        dispatch(new ListCallback(this, taskInfos));
    }

    public final void postTaskWithCode(TaskInfo taskInfo, int code) {
        dispatch(new TaskStateCallback(this, taskInfo, code));
    }

    public final void postTaskListEvent(List<TaskInfo> updateList, int event) {
        dispatch(new ListStateCallback(this, updateList, event));
    }

    /**
     * Register the Callback.
     */
    public final boolean registerCallback(DownloadCallback callback) {
        // A null callback is refused with false and never reaches the list.
        if (callback == null) {
            return false;
        }
        callbacks.register(callback);
        return true;
    }

    /**
     * UnRegister the Callback.
     */
    public final boolean unregisterCallback(DownloadCallback callback) {
        if (callback == null) {
            return false;
        }
        // Returns true for any non-null callback, even when it was not registered. The real
        // outcome is only logged.
        boolean ret = callbacks.unregister(callback);
        Log.w(TAG, "unregisterCallBack " + ret);

        return true;
    }
}
