/*
 * Singleton holding the app-side view of download tasks: a task map keyed by unique ID, per-task
 * listener lists, and operations waiting for the first task list. It acts as ServiceClient's
 * listener and owns the TaskCallbackBridge the service calls back. Construction asks for the task
 * list, and SyncTaskListRunnable later installs the map and replays the waiting operations. Until
 * then every query returns null or an empty list. Each bind registers the bridge, and each binder
 * loss requests the list again, which also rebinds.
 */
package cn.uc.un.sdk.core.downloader.dispatch;

import android.util.Log;

import cn.uc.un.sdk.common.AppApplication;
import cn.uc.un.sdk.core.common.queue.LongSparseArray;
import cn.uc.un.sdk.core.common.queue.SparseArray;
import cn.uc.un.sdk.core.downloader.info.TaskInfo;
import cn.uc.un.sdk.core.downloader.info.TaskRecord;
import cn.uc.un.sdk.core.downloader.listener.ServiceListener;
import cn.uc.un.sdk.core.downloader.listener.TaskListener;
import cn.uc.un.sdk.core.downloader.ipc.DownloadCallbackStub;

import java.util.ArrayList;
import java.util.List;

public class TaskInfoManager implements ServiceListener {
    protected static final String TAG = TaskInfoManager.class.getSimpleName();
    private static volatile TaskInfoManager sInstance = null;
    protected final DownloadCallbackStub mCallback;
    private ServiceClient mService;
    SparseArray mTaskGroups;
    SparseArray mPendingTypes;
    LongSparseArray mTaskListeners;
    List mGlobalListeners;
    List mWaitingTasks;
    /**
     * Records waiting for the first task list; SyncTaskListRunnable replays them through
     * postCallback and then sets this to null.
     */
    List mPendingOperations;
    /**
     * Null until the first task list is installed; isConnected tests exactly this.
     */
    LongSparseArray mTaskMap;

    private TaskInfoManager() {
        mCallback = new TaskCallbackBridge(this);
        mService = ServiceClient.getInstance();
        mService.setListener(this);
        mTaskGroups = new SparseArray(10);
        mPendingTypes = new SparseArray(5);
        mTaskListeners = new LongSparseArray(10);
        mGlobalListeners = new ArrayList(5);
        mWaitingTasks = new ArrayList(2);
        // A new instance has no task map yet, so this path queues the first record and asks for
        // the list.
        if (!isConnected()) {
            if (mPendingOperations == null) {
                mPendingOperations = new ArrayList();
                mPendingOperations.add(new TaskRecord());
                mService.requestTaskInfoList();
            } else {
                mPendingOperations.add(new TaskRecord());
            }
        } else {
            postCallback(0, 1, null);
        }
    }

    /**
     * Source type 0 keeps every task that is not a direct source, and any other value keeps only
     * that exact type. Status 2 keeps unfinished tasks, 3 finished ones, and anything else keeps
     * all. Example: for tasks {direct/unfinished, type 2/unfinished, type 2/finished},
     * queryTasks(0, 2) returns only the type-2 unfinished one. Before the map exists the result is
     * empty, never null.
     */
    List queryTasks(int iSourceType, int iStatus) {
        List arraylist = new ArrayList();
        if (isConnected()) {
            for (int k = mTaskMap.size() - 1; k >= 0; k--) {
                TaskInfo task = (TaskInfo) mTaskMap.valueAt(k);
                if (task == null)
                    continue;
                if (iSourceType == 0 && task.isDirectSource())
                    continue;
                if (iSourceType != 0 && iSourceType != task.getSourceType())
                    continue;
                boolean flag;
                switch (iStatus) {
                    case 2:
                        flag = !task.isCompletedState();
                        break;

                    case 3:
                        flag = task.isCompletedState();
                        break;

                    default:
                        flag = true;
                        break;
                }
                if (!flag)
                    continue;
                arraylist.add(task);
            }

        }
        return arraylist;
    }

    final void postCallback(int taskId, int tType, DownloadCallback callback) {
        // Nothing runs inline; the arguments go into a CallbackDispatchTask handed to
        // AppApplication.runDelay.
        AppApplication.runDelay(new CallbackDispatchTask(this, callback, taskId, tType));
    }

    /**
     * Static and tied to the singleton, so it does nothing before getInstance has run or for a
     * null listener. Removing an ID's last listener drops that ID's entry.
     */
    public static void unregisterTaskListener(long iUniqueID, TaskListener iListener) {
        if (sInstance == null || iListener == null) {
            Log.w(TAG, "unRegisterDTaskChangedListener failed for the listener is null");
            return;
        }
        LongSparseArray allListeners = sInstance.mTaskListeners;
        int taskIndex = allListeners.indexOfKey(iUniqueID);
        if (taskIndex >= 0) {
            List taskListeners = (List) allListeners.valueAt(taskIndex);
            taskListeners.remove(iListener);
            if (taskListeners.isEmpty()) {
                allListeners.removeAt(taskIndex);
            }
        }
    }

    /**
     * Nothing registers a group listener in mTaskGroups yet, so a group change is only logged.
     */
    static void notifyGroupChanged(TaskInfoManager manager, int type) {
        Log.d(TAG, "task group " + type + " changed, listeners: " + manager.mTaskGroups.get(type));
    }

    /**
     * Nothing registers a state listener yet, so a state change is only logged.
     */
    static void notifyStateChanged(TaskInfoManager manager, int from, int to) {
        Log.d(TAG, "state changed " + from + " -> " + to + ", connected: " + manager.isConnected());
    }

    /** Creates the manager if needed; the same as getInstance. */
    public static void init() {
        getInstance();
    }

    /** The same as unregisterTaskListener. */
    public static void removeListener(long iUniqueID, TaskListener iListener) {
        unregisterTaskListener(iUniqueID, iListener);
    }

    /**
     * Double-checked locking on the volatile field; the first call also wires the bridge and
     * starts binding through the list request.
     */
    public static TaskInfoManager getInstance() {
        if (sInstance == null) {
            synchronized (TaskInfoManager.class) {
                if (sInstance == null) {
                    Log.i(TAG, "==============================>\u91cd\u65b0\u5b9e\u4f8b\u5316TaskInfoManager");
                    sInstance = new TaskInfoManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Null both for an unknown ID and before the first list arrives, so the result alone cannot
     * tell these apart.
     */
    public final TaskInfo getTask(long iUniqueID) {
        if (!isConnected()) {
            return null;
        }
        return (TaskInfo) mTaskMap.get(iUniqueID);
    }

    public final List getTasks(int iStatus) {
        List arraylist = new ArrayList();
        if (!isConnected()) {
            return arraylist;
        } else {
            return queryTasks(0, iStatus);
        }
    }

    @Override
    public final void onServiceConnected() {
        // registerCallback goes to the front of ServiceClient's queue, and
        // ServiceConnectionHandler calls this before draining, so the bridge is registered before
        // queued task commands are sent.
        mService.registerCallback(mCallback);
    }

    public final void registerTaskListener(long iUniqueID, TaskListener iListener) {
        if (iListener == null) {
            Log.w(TAG, "registerDTaskChangedListener failed for the listener is null");
            return;
        }
        LongSparseArray allListeners = mTaskListeners;
        List taskListeners = (List) allListeners.get(iUniqueID);
        if (taskListeners == null) {
            taskListeners = new ArrayList(10);
            allListeners.put(iUniqueID, taskListeners);
        }
        // No duplicate check: adding the same listener twice stores it twice, and one unregister
        // removes only one copy.
        taskListeners.add(iListener);
    }

    /** The same as registerTaskListener. */
    public final void addListener(long iUniqueID, TaskListener iListener) {
        registerTaskListener(iUniqueID, iListener);
    }

    @Override
    public final void onServiceDisconnected() {
        // ServiceClient has already cleared its binder when this runs, so the request starts a
        // rebind. Because the map already exists, SyncTaskListRunnable merges the reply instead of
        // replacing the map.
        mService.requestTaskInfoList();
    }

    public final boolean isConnected() {
        return mTaskMap != null;
    }

}
