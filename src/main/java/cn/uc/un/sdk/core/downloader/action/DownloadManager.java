/*
 * Front end of the downloader. It resolves tasks by id through the TaskManager singleton, decides
 * by task state what to do, and sends running work to one of two TaskSchedulers: priorityQueue for
 * direct-source tasks and taskQueue for the rest. A start goes from handleTaskState to
 * startDownload, which checks the network, an existing local file, the URL and the temporary file
 * before enqueueing. Creation, list updates and reports run on the task manager's executor, and
 * follow-up steps go to AppApplication.runDelay. The constructor registers this object as the task
 * manager's listener and starts DownloadIoThread, so release must run before another instance is
 * built.
 */
package cn.uc.un.sdk.core.downloader.action;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.Log;

import cn.uc.un.sdk.common.AppApplication;
import cn.uc.un.sdk.core.cache.file.PackageUtils;
import cn.uc.un.sdk.core.common.util.FileUtils;
import cn.uc.un.sdk.core.common.util.NetworkUtils;
import cn.uc.un.sdk.core.common.util.Preconditions;
import cn.uc.un.sdk.core.downloader.db.DownloaderPrefs;
import cn.uc.un.sdk.core.downloader.dispatch.TaskUtils;
import cn.uc.un.sdk.core.downloader.info.TaskInfo;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

/**
 * Download Manager.
 * 主要完成各项外部接口业务的具体处理
 */

public class DownloadManager implements TaskManagerListener {
    private static final String TAG = DownloadManager.class.getSimpleName();

    /*
     * 描述下载任务的主要监听对象
     */
    protected EventDispatcher dispatcher;
    /*
     * 存储下载器的相关配置项
     */
    protected DownloaderPrefs settings;

    /*
     * 普通下载任务的调度器
     */
    protected final TaskScheduler taskQueue;
    /*
     * 直接来源下载任务的调度器
     */
    protected final TaskScheduler priorityQueue;
    /*
     * 任务管理器为全局单例，封装对于数据库中下载任务的管理动作
     */
    protected TaskManager taskManager;
    /**
     * Application context, assigned in the constructor. The network checks and the package archive
     * check in startDownload and onNetworkChanged read it.
     */
    private Context context;

    /**
     * createTask passes status 3, and the reset paths in restartTask and reloadTask pass 5. The
     * task and status travel to the executor inside TaskStatusRunnable.
     */
    private void scheduleTaskStatus(TaskInfo taskInfo, int status) {
        // Creation runs on the task manager's executor, not on the caller's thread.
        taskManager.executeTask(new TaskStatusRunnable(this, taskInfo, status));
    }

    /**
     * For a task already created: posts the scheduler action for the createTask result, as
     * TaskStatusRunnable does, with the flag and source type seen before creation.
     */
    final void scheduleTaskStatus(TaskInfo taskInfo, int action, boolean wasDirectSource, int sourceType) {
        // Posted through AppApplication.runDelay, the same runner used for TaskSizeUpdate and for
        // the file stage of a batch delete, rather than run on the calling thread.
        AppApplication.runDelay(new TaskAction(this, action, taskInfo, wasDirectSource, sourceType));
    }

    /**
     * Going by the log messages, states 1 and 2 are already running and 4 is finished, so none of
     * them is started again. State 3 starts a download, and state 5 chooses between restart and a
     * fresh start.
     */
    final void handleTaskState(TaskInfo taskInfo) {
        // Every start path passes through this switch: startTask, resumeTask, setTaskFlag,
        // onTaskReady and the non-completed branch of restartTask.
        switch (taskInfo.getState()) {
            case 3:
                startDownload(taskInfo);
                break;
            case 1:
            case 2:
                Log.d(TAG, "this DTask has started...");
                break;
            case 4:
                Log.d(TAG, "this DTask has downloaded successfully...");
                break;
            case 5:
                // Retry is tested before resume. Example: a state 5 task that is retryable,
                // direct-source and set to install stops here untouched. The same task failing
                // canRetry but passing canResume is restarted whatever its source.
                if (TaskUtils.canRetry(taskInfo)) {
                    // A retryable direct-source task with an install action is left untouched.
                    if (taskInfo.isDirectSource() && taskInfo.isInstallAction()) {
                        break;
                    }
                    restartTask(taskInfo);
                } else if (TaskUtils.canResume(taskInfo)) {
                    restartTask(taskInfo);
                } else {
                    // Neither retry nor resume applies, so the task goes through the same start
                    // checks as state 3.
                    startDownload(taskInfo);
                }
                break;
            default:
                Log.e(TAG, "the state is unknown, should not run to here...");
                break;
        }
    }

    /**
     * Stops the task and starts it again.
     * 
     * @param taskInfo
     */
    private void restartTask(TaskInfo taskInfo) {
        // Callers are handleTaskState for state 5, startDownload when the temporary file is
        // missing, resumeTask for completed tasks not yet downloaded, reloadTask's sibling
        // restartTaskById, and setTaskStatus users that go through here.
        Log.d(TAG, "restart to dowload url for " + taskInfo.getDownloadUrl());
        // The task is stopped in its scheduler before its segments are checked and it is reset.
        stopTask(taskInfo);
        taskManager.ensureSegments(taskInfo);

        if (taskInfo.isCompletedState()) {
            // A completed task is cleared with code 0 and its files are deleted. It is then created
            // again through the executor, and status 5 is posted when createTask returns 3.
            setTaskStatus(taskInfo.getUniqueId(), 0, true);
            // resetTask
            taskInfo.reset();
            scheduleTaskStatus(taskInfo, 5);
        } else {
            // A task not in the completed state is reset in place and sent back through the state
            // switch. Its state after the reset decides the next step.
            taskInfo.reset();
            handleTaskState(taskInfo);
        }
    }

    /**
     * Checks run in a fixed order: network, an existing file for remote-source tasks, URL syntax,
     * then the temporary file. Only a task that passes all of them is enqueued.
     */
    private void startDownload(TaskInfo taskInfo) {
        // Becomes true only when an existing local file is accepted as the result. That skips both
        // the URL check and the enqueue.
        boolean completeTask = false;
        // -1 means no network problem was found. Codes 1 and 2 match the ones onNetworkChanged
        // reads through getErrCode before it starts a task again.
        int errCode = -1;

        // Code 1 means no network and code 2 means Wi-Fi only while off Wi-Fi. Both fail the task
        // before any file is touched.
        if (!NetworkUtils.isNetworkConnected(context)) {
            errCode = 1;
        } else if (!(NetworkUtils.isWifiConnected(context)) && taskInfo.isWifiOnly()) {
            Log.w(TAG, "cur network type is 2g/3g, the config do not allowed 2g/3g to download");
            errCode = 2;
        }
        if (errCode != -1) {
            taskManager.failTask(taskInfo, errCode);
            return;
        }
        // Only remote-source tasks look at the local path. All other tasks go straight to the URL
        // check.
        if (taskInfo.isRemoteSource()) {
            File file = new File(taskInfo.getLocalPath());
            if (file.exists()) {
                // A single file with no original URL that is not a valid package archive is
                // deleted and downloaded again. Any other existing local file is taken as the
                // finished result.
                if (taskInfo.isSingleFile()
                        && !taskInfo.hasOriginalUrl()
                        && !(PackageUtils.isValidPackageArchive(context, taskInfo.getLocalPath()))) {
                    // completeTask stays false after this delete, so the task goes on to the URL
                    // check and is downloaded again.
                    FileUtils.deleteFileOrDir(taskInfo.getLocalPath());
                } else {
                    // The temporary file is removed because the existing local file stands for the
                    // finished download.
                    FileUtils.deleteFileOrDir(taskInfo.getTmpPath());

                    // The file's current length becomes the task size, and the size update is
                    // written later through TaskSizeUpdate.
                    taskInfo.setFileSize(file.length());
                    taskInfo.setBpSupported(true);
                    taskManager.changeTaskState(taskInfo, 2);
                    // run the modify task size in another runnable
                    AppApplication.runDelay(new TaskSizeUpdate(this, taskInfo, file));
                    completeTask = true;
                }
            }
        }

        if (!completeTask) {
            // fail the invalid url when start download
            URL url = null;
            try {
                // Only the syntax is checked through java.net.URL, and nothing is fetched here.
                // Example: a string with no scheme throws MalformedURLException, and the task
                // fails with code 10.
                url = new URL(taskInfo.getDownloadUrl());
            } catch (MalformedURLException err) {
                url = null;
            }
            if (url == null) {
                // A download URL that cannot be parsed fails the task with code 10 and is never
                // queued.
                taskManager.failTask(taskInfo, 10);
                return;
            }

            // A missing temporary file sends the task back through restartTask instead of the
            // queue. After the reset, the task can reach this method again.
            if (taskInfo.isTmpFileMissing()) {
                restartTask(taskInfo);
            } else {
                Log.d(TAG, "start to dowload url for " + taskInfo.getDownloadUrl());
                // Direct-source and other tasks go to separate schedulers, each built with the
                // stored max task count.
                TaskScheduler queue = selectQueue(taskInfo);
                queue.enqueueTask(taskInfo);
            }
        }
    }

    /**
     * Used by updateSourceType after a source type change. Unlike startTask, which always clears
     * the Wi-Fi only flag, an inactive task here takes the stored setting. As a result,
     * startDownload may fail it with code 2 when Wi-Fi is off.
     */
    final void resumeTask(TaskInfo taskInfo) {
        if (taskInfo.isCompletedState()) {
            // A completed task whose file is already downloaded is not restarted. Its start time is
            // cleared and the task is posted.
            if (!taskInfo.isDownloaded()) {
                restartTask(taskInfo);
            } else {
                taskInfo.setStartTime(0);
                dispatcher.postTaskChanged(taskInfo);
            }
        } else {
            // the default resume task should follow the wifi_only setting
            if (!taskInfo.isActive()) {
                // Only inactive tasks take the stored Wi-Fi only setting, so a running task keeps
                // its own flag.
                taskInfo.setWifiOnly(settings.isWifiOnly());
            }
            handleTaskState(taskInfo);
        }
    }

    /**
     * Every scheduler call in this class goes through here, so the task's source type at call time
     * decides which scheduler is addressed. updateSourceType therefore stops an active task before
     * it saves a new type, so the cancel reaches the scheduler chosen by the old type.
     */
    private TaskScheduler selectQueue(TaskInfo taskInfo) {
        // Only logs when called off the main thread and still returns a queue. Direct-source tasks
        // use priorityQueue and all others use taskQueue.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Log.e(TAG, "Attation! You should call this funcation in main thread!");
        }

        TaskScheduler ps;
        if (taskInfo.isDirectSource()) {
            ps = priorityQueue;
        } else {
            ps = taskQueue;
        }
        return ps;
    }

    /**
     * Reached through DatabaseErrorRunnable, because the constructor registers this manager with
     * taskManager.setCallback.
     */
    @Override
    public final void onDatabaseError() {
        Log.e(TAG, "DB_ERROR!!  ATTATION!");
        // A null list means there is nothing to complete.
        List<TaskInfo> allTasks = taskManager.getAllTasks();
        if (allTasks != null) {
            for (int i = 0; i < allTasks.size(); i++) {
                TaskInfo temp = allTasks.get(i);
                if (temp.isActive()) {
                    // complete the task with the database error code
                    TaskScheduler queue = selectQueue(temp);
                    // Every active task is completed with code 7, and inactive tasks are left as
                    // they are.
                    queue.completeTask(temp, 7);
                }
            }
        }
    }

    /**
     * Set the max task count.
     * 
     * @param max
     *            must <= 3
     * 
     */
    public final void setMaxTaskCount(int max) {
        // Accepts 1 to 3. Anything else is logged and ignored.
        if (max <= 0 || max > 3) {
            Log.e(TAG, "maxTask cnt must be <= 3");
            return;
        }

        // Saves the setting first, then applies it to both queues. The same value is a no-op.
        if (max != settings.getMaxTaskCount()) {
            // Example: with 2 stored, a call with 3 saves 3 and sets both queues to 3. A second
            // call with 3 finds the value equal and does nothing, and 0 or 4 is rejected above.
            settings.setMaxTaskCount(max);
            settings.save();
            taskQueue.setMaxTask(max);
            priorityQueue.setMaxTask(max);
        }
    }

    /**
     * Clearing the Wi-Fi only flag first means startDownload never fails this start with code 2,
     * though code 1 still applies when there is no network. Unknown ids are only logged.
     */
    public final void startTask(long taskId) {
        TaskInfo temp = taskManager.getTaskById(taskId);
        if (temp == null) {
            Log.e(TAG, "the record is not exist, should not run to here...");
            return;
        }
        // reset the wifi only flag
        temp.setWifiOnly(false);
        handleTaskState(temp);
    }

    /**
     * For a task that is not direct-source the call does nothing at all, not even a log line.
     * Unknown ids are logged.
     */
    public final void updateSourceType(long taskId, int sourceType) {
        TaskInfo temp = taskManager.getTaskById(taskId);
        if (temp == null) {
            Log.e(TAG, "the record is not exist, should not run to here...");
            return;
        }
        // reset the source type of the task
        if (temp.isDirectSource()) {
            // stop the task
            if (temp.isActive()) {
                stopTask(temp);
            }

            // The event 3 post and the resume happen only when the source type was saved.
            if (taskManager.saveSourceType(temp, sourceType)) {
                this.dispatcher.postTaskWithEvent(temp, 3);
                // resume the task for the source type
                resumeTask(temp);
            }
        }
    }

    /**
     * Set the task status.
     * 
     * @param taskId
     *            the unique id of the task
     * @param code
     *            the status code
     * @param delete
     *            true if the files of a failed task should be deleted too
     */
    public final void setTaskStatus(long taskId, int code, boolean delete) {
        // restartTask and reloadTask call this with code 0 and delete true, which removes even a
        // completed task's files before the task is created again.
        TaskInfo temp = taskManager.getTaskById(taskId);
        if (temp == null) {
            Log.e(TAG, "the record is not exist, should not run to here...");
            return;
        }

        if (!temp.isActive()) {
            // Files of a task not completed are always deleted. A completed task's files are
            // deleted only when delete is true.
            temp.deleteFiles(!temp.isCompletedState() || delete);
            taskManager.cancelTaskWithCode(temp, code);
        } else {
            // Active tasks are cancelled through their queue, and inactive ones through the task
            // manager.
            TaskScheduler queue = selectQueue(temp);
            // Only the code reaches the queue here. The delete flag is not passed on for an active
            // task.
            queue.cancelTaskWithCode(temp, code);
        }
    }

    /**
     * Set the flag of the task.
     * 
     * @param taskId
     *            the unique id of the task
     * @param flag
     *            the flag to save
     */
    public final void setTaskFlag(long taskId, boolean flag) {
        // Example: an active task is stopped, then saveTaskFlag runs. If it returns false, the
        // task stays stopped. If it returns true, a task not completed is dispatched again by
        // state.
        TaskInfo temp = taskManager.getTaskById(taskId);
        if (temp == null) {
            Log.e(TAG, "the record is not exist, should not run to here...");
            return;
        }

        if (temp.isActive()) {
            // stop the task first
            stopTaskById(taskId);
        }

        if (taskManager.saveTaskFlag(temp, flag)) {
            // resume the task for update
            if (!temp.isCompletedState()) {
                handleTaskState(temp);
            }
        }
    }

    /**
     * Callback of TaskManagerListener. A task the task manager reports as ready goes straight into
     * the state switch.
     */
    @Override
    public final void onTaskReady(TaskInfo taskInfo) {
        handleTaskState(taskInfo);
    }

    /**
     * 添加下载任务及其对应的路径
     */
    public final void addTasksWithPaths(List<TaskInfo> tasks, List<String> paths) {
        // TaskListUpdate runs on the task manager's executor with both lists as given. Unlike
        // addTasks, there is no null check here.
        taskManager.executeTask(new TaskListUpdate(this, tasks, paths));
    }

    /**
     * 根据网络条件变化挂起或恢复下载任务
     * 
     * @param wifiOnly
     *            true if only wifi is allowed for downloading
     * @param notice
     *            post an event if a task was stopped
     */
    public final void onNetworkChanged(boolean wifiOnly, boolean notice) {
        List<TaskInfo> allTasks = taskManager.getAllTasks();

        boolean isHandled = false;
        if (allTasks != null) {
            // This branch acts only when the active network is connected and is mobile. If there
            // is no connection, nothing is stopped here.
            if (wifiOnly && !NetworkUtils.isWifiConnected(context)) {

                // Example: a connected network of TYPE_MOBILE gives isHandled true. A connected
                // network of another type, or no connection, gives false, and nothing is stopped
                // or promoted.
                NetworkInfo info = NetworkUtils.getActiveNetworkInfo(context);
                if (info != null && info.isConnected()) {
                    int netType = info.getType();
                    isHandled = (netType == ConnectivityManager.TYPE_MOBILE);
                } else {
                    isHandled = false;
                }

                // Once isHandled is true, both queues promote waiting tasks after the loop, even
                // when no task was active.
                if (isHandled) {
                    boolean stopped = false;
                    for (int i = 0; i < allTasks.size(); i++) {
                        TaskInfo temp = allTasks.get(i);
                        if (!temp.isActive()) {
                            continue;
                        }

                        // Each active task is taken out with deleteTask, unlike stopTask, which
                        // calls cancelTask.
                        Log.w(TAG, "cur network type is 2g/3g, the config do not allowed 2g/3g to download");
                        // stop the task and set the error code
                        selectQueue(temp).deleteTask(temp);
                        stopped = true;
                    }

                    if (stopped && notice) {
                        // At most one event 6 is posted, and only when notice is true and at least
                        // one task was stopped.
                        this.dispatcher.postEventDispatch(6);
                    }

                    // promote waiting tasks
                    taskQueue.promoteWaiting();
                    priorityQueue.promoteWaiting();
                }
            } else {
                // Reached when Wi-Fi only is off or Wi-Fi is connected. Non-direct tasks that
                // failed with code 1 or 2 are started again, and startTask clears their Wi-Fi only
                // flag.
                for (int i = 0; i < allTasks.size(); i++) {
                    TaskInfo temp = allTasks.get(i);
                    // Direct-source tasks are never started here, even when they failed with code
                    // 1 or 2.
                    if (temp.isDirectSource()) {
                        continue;
                    }

                    if (temp.getErrCode() == 2
                            || temp.getErrCode() == 1) {
                        startTask(temp.getUniqueId());
                    }
                }
            }
        }
    }

    /**
     * 设置是否只在wifi下下载
     * 
     * @param wifiOnly
     *            the new policy
     * @param appliedNow
     *            is appling the policy immediately
     * @param save
     *            save the policy if true
     */

    public final void setWifiOnly(boolean wifiOnly, boolean appliedNow, boolean save) {
        // Runs when the value changes or appliedNow is set. A changed value with neither save nor
        // appliedNow has no effect.
        if (settings.isWifiOnly() != wifiOnly || appliedNow == true) {
            // Example: with false stored, a call with (true, true, false) saves nothing. It still
            // runs onNetworkChanged with true, which may stop active tasks on a mobile connection.
            if (save) {
                settings.setWifiOnly(wifiOnly);
                settings.save();
            }

            if (appliedNow) {
                // notice is false, so applying a policy posts no stop event.
                onNetworkChanged(wifiOnly, false);
            }
        } else {
            // Reached only when the value is unchanged and appliedNow is false.
            Log.w(TAG, "cur setting is wifiOnly : " + wifiOnly);
        }
    }

    public final void reportTaskList() {
        // PostTaskListRunnable runs on the task manager's executor. ReportTaskListRunnable is the
        // deferred caller of this method.
        taskManager.executeTask(new PostTaskListRunnable(this));
    }

    /**
     * A null list is ignored. Each lookup is by id, so an entry the task manager no longer knows
     * is only logged in stopTaskById.
     */
    public final void stopTasks(List<TaskInfo> taskList) {
        if (taskList != null) {
            for (int i = 0; i < taskList.size(); i++) {
                TaskInfo temp = taskList.get(i);
                if (temp != null) {
                    // Each listed task is only stopped by id, and null entries are skipped.
                    stopTaskById(temp.getUniqueId());
                }
            }
        }
    }

    /**
     * 校验并创建下载任务
     * 
     * @param taskInfo
     *            需要创建的下载任务，不允许为null
     */

    public final void createTask(TaskInfo taskInfo) {
        Preconditions.checkNotNull(taskInfo, "create DTask must not null");

        if (taskInfo != null) {
            scheduleTaskStatus(taskInfo, 3);
        }
    }

    /**
     * Unlike reloadTask, an unknown id is not created here. It is only logged.
     */
    public final void restartTaskById(long taskId) {
        TaskInfo temp = taskManager.getTaskById(taskId);
        if (temp == null) {
            Log.e(TAG, "the record is not exist, should not run to here...");
            return;
        }

        restartTask(temp);
    }

    /**
     * Entries must not be null, since each one's isActive is read. Active tasks are cancelled in
     * their schedulers first. Then the whole list, active or not, goes to taskManager.deleteTasks
     * with the event code and the file flag.
     */
    public final void deleteTasks(List<TaskInfo> taskList, int eventCode, boolean deleteFiles) {
        if (taskList != null) {
            for (int i = taskList.size() - 1; i >= 0; i--) {
                TaskInfo temp = taskList.get(i);
                if (temp.isActive()) {
                    selectQueue(temp).cancelTask(temp);
                }
            }

            taskManager.deleteTasks(taskList, eventCode, deleteFiles);
        }
    }

    /**
     * 批量添加下载任务
     */

    public final void addTasks(List<TaskInfo> tasks) {
        // A null list is ignored. Otherwise TaskClassifier runs on the task manager's executor.
        if (tasks != null) {
            taskManager.executeTask(new TaskClassifier(this, tasks));
        }
    }

    public final void onNetworkDisconnected() {
        List<TaskInfo> allTasks = taskManager.getAllTasks();
        boolean active = false;
        if (allTasks != null) {
            for (int i = 0; i < allTasks.size(); i++) {
                TaskInfo temp = allTasks.get(i);
                if (temp.isActive()) {
                    active = true;
                    Log.w(TAG, "cur network is disconnected");
                    TaskScheduler queue = selectQueue(temp);
                    // Active tasks are completed with code 1, the same code onNetworkChanged looks
                    // for when it restarts tasks.
                    queue.completeTask(temp, 1);
                }
            }
        }

        // Event 7 is posted once, and only if at least one task was active.
        if (active) {
            this.dispatcher.postEventDispatch(7);
        }
    }

    public final void reloadTask(TaskInfo newTask) {
        // The old entry is looked up by the new task's id. The old object is the one cleared with
        // its files deleted, and the new object is the one reset and created.
        TaskInfo old = taskManager.getTaskById(newTask.getUniqueId());
        if (old == null) {
            Log.w(TAG, "the record is not exist, so create the new task...");
            // An unknown id becomes a new task. A known one is cleared with its files deleted,
            // reset, and created again with status 5, as restartTask does for failed tasks.
            createTask(newTask);
        } else {
            Log.d(TAG, "restart to dowload url for " + old.getDownloadUrl());
            setTaskStatus(old.getUniqueId(), 0, true);
            // resetTask
            newTask.reset();
            scheduleTaskStatus(newTask, 5);
        }
    }

    /**
     * Also used by setTaskFlag and stopTasks. Unknown ids are only logged.
     */
    public final void stopTaskById(long taskId) {
        TaskInfo temp = taskManager.getTaskById(taskId);
        if (temp == null) {
            Log.e(TAG, "the record is not exist, should not run to here...");
            return;
        }

        stopTask(temp);
    }

    /**
     * Only active tasks are passed on. stopTask then cancels those in states 1 and 2 through their
     * scheduler.
     */
    public final void stopAllTasks() {
        List<TaskInfo> allTasks = taskManager.getAllTasks();
        if (allTasks != null) {
            for (int i = 0; i < allTasks.size(); i++) {
                TaskInfo temp = allTasks.get(i);
                if (temp.isActive()) {
                    stopTask(temp);
                }
            }
        }
    }

    public final void stopTask(TaskInfo taskInfo) {
        // Only states 1 and 2 reach the scheduler, and the other states are only logged.
        switch (taskInfo.getState()) {
            case 3:
            case 5:
                Log.d(TAG, "this DTask has stopped...");
                break;
            case 1:
            case 2:
                // stop the task working
                TaskScheduler queue = selectQueue(taskInfo);
                // cancelTask takes no code, unlike completeTask with 1 in onNetworkDisconnected or
                // with 7 in onDatabaseError.
                queue.cancelTask(taskInfo);
                break;
            case 4:
                Log.d(TAG, "this DTask has downloaded...");
                break;
            default:
                Log.e(TAG, "the state is unknown, should not run to here...");
                break;
        }
    }

    /**
     * Release every objects to be gc.
     */
    public final void release() {
        // shutdown the task queue & priorityqueue
        taskQueue.shutdownExecutor();
        // Both executors are shut down before the IO thread stops and the singletons are released.
        priorityQueue.shutdownExecutor();

        // Clearing the IO thread singleton here lets a later DownloadManager constructor start a
        // new thread.
        DownloadIoThread.stopThread();

        // release the task manager instance
        TaskManager.releaseInstance();

        // release the dispatcher
        EventDispatcher.release();
    }

    /**
     * Building a second manager before release fails in DownloadIoThread.startThread, because its
     * singleton is still set.
     */
    public DownloadManager() {
        // Settings are loaded before the schedulers because both take their max task count from
        // them.
        settings = DownloaderPrefs.getInstance(AppApplication.getApplicationContext());

        taskManager = TaskManager.getInstance();
        // This manager registers itself as the task listener before construction finishes.
        taskManager.setCallback(this);

        dispatcher = EventDispatcher.getInstance();
        // Both schedulers get the same limit and the same task manager. setMaxTaskCount keeps the
        // two limits equal afterwards.
        taskQueue = new TaskScheduler(settings.getMaxTaskCount(), taskManager);
        priorityQueue = new TaskScheduler(settings.getMaxTaskCount(), taskManager);

        context = AppApplication.getApplicationContext();

        // start the io thread first
        DownloadIoThread.startThread();
    }
}
