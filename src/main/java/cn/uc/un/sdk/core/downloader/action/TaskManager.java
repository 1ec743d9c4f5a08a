/*
 * Keeps download tasks and their segment lists in two id-keyed tables and mirrors changes to the
 * task and segment DAOs. A caller changes a TaskInfo in memory and posts an event through the
 * EventDispatcher. The row is then either written inline (createTask, finishTask, saveSourceType,
 * renameTask, saveTaskFlag) or written by a runnable on the serial executor. Until both tables are
 * loaded, getTaskById and getSegments fall back to the DAOs. removeTask, cancelTaskWithCode and
 * ensureSegments use the tables directly and need them loaded. Every failed write ends in
 * scheduleDatabaseError, which reports the failure later rather than on the calling thread.
 */
package cn.uc.un.sdk.core.downloader.action;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;

import cn.uc.un.sdk.common.AppApplication;
import cn.uc.un.sdk.core.cache.file.PackageUtils;
import cn.uc.un.sdk.core.common.executor.SerialExecutor;
import cn.uc.un.sdk.core.common.queue.LongSparseArray;
import cn.uc.un.sdk.core.common.queue.MediaScanHelper;
import cn.uc.un.sdk.core.common.util.FileUtils;
import cn.uc.un.sdk.core.common.util.Preconditions;
import cn.uc.un.sdk.core.downloader.db.TaskInfoDao;
import cn.uc.un.sdk.core.downloader.db.TaskSegDao;
import cn.uc.un.sdk.core.downloader.dispatch.TaskUtils;
import cn.uc.un.sdk.core.downloader.info.TaskInfo;
import cn.uc.un.sdk.core.downloader.storage.ReportKeys;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the in-memory task and segment tables and mirrors every change to the task and segment
 * databases through one serial executor.
 */
public class TaskManager implements ReportKeys {
    static final String TAG = TaskManager.class.getSimpleName();

    /**
     * volatile so that a thread taking the unlocked fast path in getInstance sees a fully
     * constructed manager, not one still being initialised.
     */
    private static volatile TaskManager instance = null;

    /**
     * Created once in the constructor; executeTask is the only way work reaches it.
     */
    private SerialExecutor executor;
    /**
     * Package-visible so the action runnables can write through the same DAO instances; they treat
     * a -2 result as failure.
     */
    TaskInfoDao taskDatabase;
    TaskSegDao segmentDatabase;

    EventDispatcher dispatcher;

    /**
     * Both tables stay null until RefreshRunnable loads them. taskTable maps task id to
     * TaskInfo; segmentTasks maps task id to a list of segments.
     */
    LongSparseArray taskTable;
    LongSparseArray segmentTasks;
    /**
     * Set through setCallback. notifyTaskChanged calls it without a null check, so it must be set
     * before any task is reported.
     */
    TaskManagerListener callback;

    /**
     * Both DAO singletons are fetched with the application context once, at construction, and the
     * manager keeps them for its whole life.
     */
    private TaskManager() {
        taskDatabase = TaskInfoDao.getInstance
                (AppApplication.getApplicationContext());
        segmentDatabase = TaskSegDao.getInstance
                (AppApplication.getApplicationContext());
        dispatcher = EventDispatcher.getInstance();
        executor = new SerialExecutor();
    }

    /**
     * Creates the single instance lazily; the check is repeated inside the lock so two threads
     * cannot both construct one.
     */
    public static TaskManager getInstance() {
        if (instance == null) {
            synchronized (TaskManager.class) {
                if (instance == null) {
                    instance = new TaskManager();
                }
            }
        }
        return instance;
    }

    /**
     * Scans taskTable and returns the first task whose bundle holds value under key. Only
     * String, Integer and Long values are compared, so any other type never matches. A missing int
     * or long key reads as 0, so a value of 0 also matches tasks without that key.
     */
    private TaskInfo queryTaskByKeyValue(String key, Object value) {
        if (TextUtils.isEmpty(key)) {
            Log.e(TAG, "queryDTaskByKeyValue falied, the key must not be empty");
            return null;
        }
        if (value == null) {
            Log.e(TAG, "queryDTaskByKeyValue falied, the value must not be null");
            return null;
        }
        TaskInfo task;
        int i = 0;
        // taskTable is checked again on every pass. Before the first load the loop never runs and
        // null is returned.
        while (taskTable != null && i < taskTable.size()) {
            task = (TaskInfo) taskTable.valueAt(i);
            if (task != null) {
                Bundle info = task.getBundle();
                if (value instanceof String) {
                    String src = info.getString(key);
                    // A missing or empty stored string never matches.
                    if (!TextUtils.isEmpty(src) && src.equals(value)) {
                        return task;
                    }
                } else if (value instanceof Integer) {
                    if (info.getInt(key) == ((Integer)value).intValue()) {
                        return task;
                    }
                } else if (value instanceof Long) {
                    if (info.getLong(key) == ((Long)value).longValue()) {
                        return task;
                    }
                }
            }
            i += 1;
        }
        return null;
    }

    /**
     * A path counts as new only if no known task claims it as local_path and nothing exists on
     * disk there.
     */
    private boolean isNewFilePath(String filePath) {
        // A path held by any known task counts as taken even if its file no longer exists on disk.
        if (queryTaskByKeyValue("local_path", filePath) != null) {
            return false;
        }
        Log.v(TAG, "filePath = " + filePath);
        return !new File(filePath).exists();
    }

    /**
     * Drops the singleton so the next getInstance builds a new manager.
     */
    public static void releaseInstance() {
        if (TaskManager.instance != null) {
            // Only the static reference is cleared. Runnables already queued hold the old manager
            // as their owner and still write through its DAOs.
            TaskManager.instance = null;
        }
    }

    /**
     * Every database failure path ends here. It posts onDatabaseError through the delayed runner
     * instead of calling it inline.
     */
    final void scheduleDatabaseError() {
        AppApplication.runDelay(new DatabaseErrorRunnable(this));
    }

    /**
     * For a single-file task without an original URL, this reads label and package info from the
     * archive, trying the tmp file before the final path. It then moves tmp to the final path,
     * saves the row and posts the task.
     */
    private void finishTask(TaskInfo task) {
        Context context = AppApplication.getApplicationContext();
        // Archive metadata is read only for single-file tasks without an original URL; other tasks
        // keep their name, package and version fields.
        if (task.isSingleFile() && !task.hasOriginalUrl()) {
            String apkPath = task.getTmpPath();
            // The tmp file is read first because the rename below has not run yet; the local path
            // is used only when no tmp file exists.
            if (!FileUtils.fileExists(apkPath)) {
                apkPath = task.getLocalPath();
            }
            if (FileUtils.fileExists(apkPath)) {
                // The archive label replaces the show name only for embedded sources, and only
                // when the label is non-empty.
                if (task.isEmbeddedSource()) {
                    String label = PackageUtils.getArchiveAppLabel(context, apkPath);
                    if (!TextUtils.isEmpty(label)) {
                        task.setShowName(label);
                    }
                }
                PackageInfo packageInfo = PackageUtils.getArchivePackageInfo(context, apkPath);
                // When the archive cannot be parsed, packageInfo is null and the package and
                // version fields stay unchanged.
                if (packageInfo != null) {
                    task.setPackageName(packageInfo.packageName);
                    task.setVersionName(packageInfo.versionName);
                    task.setVersionCode(packageInfo.versionCode);
                }
            }
        }
        // If the rename fails, the task's local path is switched to the tmp file, which is the
        // file that was actually written.
        if (!FileUtils.fileExists(task.getLocalPath())) {
            // Reached only when nothing exists at the local path, so an existing final file is
            // never replaced by the tmp file.
            if (!FileUtils.renameFile(task.getTmpPath(), task.getLocalPath())) {
                task.setLocalPath(task.getTmpPath());
            }
        } 
        // A result of 0 counts as success here. Segment rows are dropped only after the task row
        // is saved.
        if (taskDatabase.update(task) == 0) {
            ensureSegments(task);
        } else {
            scheduleDatabaseError();
        }
        // Scans whichever path the task now points to, which is the tmp path when the rename
        // failed.
        MediaScanHelper.scanFile(context, task.getLocalPath());
        // The change event is posted whether or not the database update succeeded.
        dispatcher.postTaskChanged(task);
    }

    /**
     * Uses the in-memory table once it is loaded; before that it reads the database.
     */
    final public TaskInfo getTaskById(long taskId) {
        return taskTable != null ?
                (TaskInfo)taskTable.get(taskId) : taskDatabase.queryById(taskId);
    }

    final public void addSegmentsOfTask(long taskId, List segments){
        // A null or empty segment list is rejected before anything is queued.
        Preconditions.checkArgument(segments != null && !segments.isEmpty(), null);
        // The list and task id travel with the runnable; the write happens later on the executor,
        // not on the calling thread.
        executeTask(new AddSegmentsRunnable(this, segments, taskId));
    }

    protected final void setCallback(TaskManagerListener listener) {
        callback = listener;
    }

    /**
     * Both runnables go to the serial executor, so the listener fires only after both tables have
     * been replaced.
     */
    final public void refreshTasks(VoidListener callback) {
        executeTask(new NoopRunnable(this));
        executeTask(new RefreshRunnable(this, callback));
    }

    final public void notifyTaskChanged(TaskInfo task) {
        // Calls the listener synchronously on the caller's thread.
        callback.onTaskReady(task);
    }

    /**
     * Sets downloaded size equal to file size, then posts the event before the database write is
     * queued.
     */
    final public void updateTaskProgress(TaskInfo task, long fileSize) {
        // The downloaded size is forced to the file size; for example, a 5000-byte file reports
        // 5000 of 5000.
        task.setFileSize(fileSize);
        task.setDownloadedSize(fileSize);
        dispatcher.postTaskProgress(task);
        executeTask(new UpdateProgressRunnable(this, task));
    }

    /**
     * A negative speed is formatted as 0, but setSpeedValue keeps the raw value.
     */
    final public void updateTaskSize(TaskInfo task, long downloadedSize, long segmentTime) {
        long oldDownloadedSize = task.getDownloadedSize();
        task.setDownloadedSize(downloadedSize);
        // The sample is recorded before the estimate is read, so the estimate can include this
        // report's segment time.
        task.addSpeedSample(segmentTime);
        long speedValue = task.getEstimatedSpeed(segmentTime);
        task.setSpeedValue(speedValue);
        Context context = AppApplication.getApplicationContext();
        String speedStr = Formatter.formatFileSize(context, speedValue >= 0 ? speedValue : 0);
        task.setSpeed(speedStr);
        dispatcher.postTaskProgress(task);
        // A write is queued only when the size moved, so repeated reports of the same size cost no
        // database work.
        if (oldDownloadedSize != downloadedSize){
           executeTask(new SaveDownloadedSizeRunnable(this, task));
        }
    }

    final public void setTaskResume(TaskInfo task, long fileSize, boolean bpSupport) {
        // The event is posted before the write is queued, so listeners see the new size and
        // break-point flag even if the write later fails.
        task.setFileSize(fileSize);
        task.setBpSupported(bpSupport);
        dispatcher.postTask(task);
        executeTask(new UpdateSizeRunnable(this, task));
    }

    /**
     * All database work goes through this one serial executor, so writes apply in submission
     * order.
     */
    public final void executeTask(Runnable db) {
        executor.execute(db);
    }

    final public void saveSegmentProgress(List segments) {
        // The list itself is stored, not copied, so changes made to its segments before the
        // executor runs are what get written.
        executeTask(new SaveSegmentProgressRunnable(this, segments));
    }

    final public void deleteTasks(List taskInfos, int eventCode, boolean deleteFiles) {
        // The tables are not touched on the calling thread; the flag and event code travel with
        // the runnable.
        executeTask(new DeleteRowsRunnable(this, taskInfos, deleteFiles, eventCode));
    }

    final public void restoreRecords(List taskInfos, List filePaths) {
        executeTask(new RestoreRecordsRunnable(this, taskInfos, filePaths));
    }

    /**
     * Returns true once the row is saved, and then renames the file to the new path: the final
     * file for a completed-state task, the tmp file otherwise. On failure it restores the old local
     * path and schedules a database error.
     */
    public final boolean saveSourceType(TaskInfo info, int sourceType) {
        info.setSourceType(sourceType);
        // The show type is derived after the source type is set, so it follows the new source.
        info.setShowType(info.isDirectSource());
        info.setTime(System.currentTimeMillis());
        String oldLocalPath = info.getLocalPath();
        String oldTmpPath = info.getTmpPath();
        // The new path is built after the source type changes, so buildFilePath sees the new type.
        // The old paths were saved first, for the rename or for the rollback.
        info.setLocalPath(TaskUtils.buildFilePath(info));
        if (taskDatabase.update(info) == 0) {
            // The tmp path is recomputed only after a successful save, so on failure it never
            // changed and only the local path needs restoring.
            info.updateTmpPath();
            if (info.isCompletedState()) {
                // The rename result is not checked; true is returned once the row is saved.
                FileUtils.renameFile(oldLocalPath, info.getLocalPath());
            } else {
                FileUtils.renameFile(oldTmpPath, info.getTmpPath());
            }
        } else {
            // Source type, show type and time keep their new values in memory.
            info.setLocalPath(oldLocalPath);
            scheduleDatabaseError();
            return false;
        }
        return true;
    }

    public final boolean renameTask(TaskInfo task, String path) {
        // The in-memory local path and tmp path change only when the database call returns 0.
        // Otherwise the task is left as is.
        if (taskDatabase.updateLocalPath(task.getUniqueId(), path) == 0) {
            task.setLocalPath(path);
            task.updateTmpPath();
        } else {
            scheduleDatabaseError();
            return false;
        }
        return true;
    }

    public final boolean saveTaskFlag(TaskInfo info, boolean flag) {
        // The flag stays set in memory when the save fails.
        info.setScheduleType(flag);
        if (taskDatabase.update(info) == 0) {
            return true;
        }
        scheduleDatabaseError();
        return false;
    }

    final public List getSegments(long taskId) {
        // Before the segment table loads, the list comes straight from the segment DAO.
        return segmentTasks != null ? (List)segmentTasks.get(taskId) :
            segmentDatabase.queryByTaskId(taskId);
    }

    /**
     * This touches only the in-memory tables. Segment lists are dropped only for tasks that are
     * not direct-source.
     */
    final public void removeTask(TaskInfo task) {
        // Both tables must be loaded first (see isReady).
        taskTable.remove(task.getUniqueId());
        if (!task.isDirectSource()) {
            segmentTasks.remove(task.getUniqueId());
        }
    }

    /**
     * Does nothing when the state is unchanged. A change resets the error code to -1 and the retry
     * count to 0. A task leaving state 5 has state 3 and error -1 written.
     */
    final public void changeTaskState(TaskInfo task, int state) {
        int oldState = task.getState();
        // For example, asking for state 3 on a task already in state 3 changes nothing and posts
        // no event.
        if (oldState != state) {
            task.setState(state);
            task.setErrCode(-1);
            task.setCurRetryCount(0);
            // Completion goes through finishTask, which posts its own change event, so no second
            // post is made here.
            if (task.isCompletedState()) {
                finishTask(task);
            } else {
                if (task.isPausedState()) {
                    // Passing the current downloaded size posts a progress event but queues no
                    // size write, because the size has not moved.
                    updateTaskSize(task, task.getDownloadedSize(), 0);
                    // The speed is cleared after updateTaskSize, so the event posted below carries
                    // zero speed.
                    task.setSpeedValue(0);
                    task.setSpeed("");
                }
                dispatcher.postTaskChanged(task);
                // Only a task that was in state 5 gets the extra queued runnable; from any other
                // earlier state nothing is written here.
                if (oldState == 5) {
                    executeTask(new PauseTaskRunnable(this, task));
                }
            }
        }
    }

    final public boolean isReady() {
        // Both tables must be present, since removeTask and ensureSegments use them directly.
        return taskTable != null &&
                segmentTasks != null;
    }

    /**
     * Returns 1 on failure, 2 when a matching task exists (its fields are copied into task), and 3
     * when the task is created. Embedded sources are matched by prefix_url, others by id.
     */
    final public int createTask(TaskInfo task) {
        if (task == null) {
            Log.e(TAG, "create task failed, because task is null");
            return 1;
        } else if (task.getMinSdk() > Build.VERSION.SDK_INT) {
            task.setState(5);
            task.setErrCode(13);
            return 1;
        }
        TaskInfo other;
        // queryTaskByKeyValue returns null while taskTable is null, so an embedded source never
        // matches before the load; other tasks fall back to the DAO through getTaskById.
        if (task.isEmbeddedSource()) {
            other = queryTaskByKeyValue("prefix_url", task.getPrefixUrl());
        } else {
            other = getTaskById(task.getUniqueId());
        }
        if (other != null) {
            // The caller's object takes on the existing task's fields. The table keeps the
            // existing object, and nothing is inserted.
            task.copyFrom(other);
            return 2;
        } else {
            if (task.isEmbeddedSource()) {
                String filePath = task.getLocalPath();
                if (!isNewFilePath(filePath)) {
                    String dirPath = FileUtils.getParentPath(filePath);
                    String fileName = FileUtils.getFileName(filePath);
                    String fileSuffix = "";
                    // The suffix keeps its dot, so report.apk becomes report(1).apk, then
                    // report(2).apk; a name without a dot, readme, becomes readme(1).
                    int index = fileName.lastIndexOf(".");
                    if (index != -1) {
                        // The substring runs from the dot to the end of the name, so the dot stays
                        // in the suffix.
                        fileSuffix = fileName.substring(index, fileName.length());
                    } else {
                        index = fileName.length();
                    }
                    String name = fileName.substring(0, index);
                    int i = 1;
                    // append "(n)" to the name until the path is free
                    while (true) {
                        String newFileName = new StringBuilder().append(name).append("(").
                                append(i).append(")").append(fileSuffix).toString();
                        filePath = new File(dirPath, newFileName).getAbsolutePath();
                        if (isNewFilePath(filePath)) {
                            Log.v(TAG, "dirPath = " + dirPath + " fileName = " + newFileName);
                            break;
                        }
                        i += 1;
                    }
                }
                // The prefix URL and tmp path are derived after the local path is set, so they
                // follow the possibly renamed file.
                task.setLocalPath(filePath);
                task.updatePrefixUrl();
                task.updateTmpPath();
            }
            // A non-zero insert result means failure: the task gets state 5 with error 7 and is
            // not added to the table.
            if (taskDatabase.insert(task) != 0) {
                task.setState(5);
                task.setErrCode(7);
                return 1;
            } else {
                // A task created before any load is still tracked here; a later refresh replaces
                // this table with the database contents.
                if (taskTable == null) {
                    taskTable = new LongSparseArray();
                }
                // The task id is the table key, so an entry already stored under the same id is
                // replaced.
                taskTable.put(task.getUniqueId(), task);
                return 3;
            }
        }
    }

    /**
     * Returns a new list, which is empty before the first load; null entries are skipped.
     */
    final public List getAllTasks() {
        List list = new ArrayList();
        if (taskTable == null) {
            return list;
        }
        int i = 0;
        while(i < taskTable.size()) {
            TaskInfo info = (TaskInfo)taskTable.valueAt(i);
            if (info != null) {
                list.add(info);
            }
            i += 1;
        }
        return list;
    }

    /**
     * Clears retry count, start time and speed, posts the event, then queues a write of the new
     * state and error.
     */
    final public void failTask(TaskInfo task, int error) {
        task.setState(5);
        task.setErrCode(error);
        task.setCurRetryCount(0);
        task.setStartTime(0);
        task.setSpeedValue(0);
        task.setSpeed("");
        // Listeners learn of the failure before it is saved; the write is queued only afterwards.
        dispatcher.postTaskChanged(task);
        executeTask(new SaveStateAndErrorRunnable(this, task));
    }

    /**
     * Returns early if the task is already in state 3. Otherwise it sets state 3 with error 2 in
     * memory. A task leaving state 5 has state 3 with error -1 written.
     */
    final public void pauseTask(TaskInfo task) {
        int oldState = task.getState();
        // Unlike changeTaskState, the in-memory error code becomes 2, not -1.
        if (oldState == 3) {
            return;
        }
        task.setState(3);
        task.setErrCode(2);
        task.setCurRetryCount(0);
        // Same branching as changeTaskState: completion goes through finishTask; otherwise a
        // paused task posts a progress event and then a change event with zero speed.
        if (task.isCompletedState()) {
            finishTask(task);
        } else {
            if (task.isPausedState()) {
                updateTaskSize(task, task.getDownloadedSize(), 0);
                task.setSpeedValue(0);
                task.setSpeed("");
            }
            dispatcher.postTaskChanged(task);
            if (oldState == 5) {
                executeTask(new StopTaskRunnable(this, task));
            }
        }
    }

    public final void cancelTaskWithCode(TaskInfo task, int errCode) {
        // A result of -2 means the delete failed; the task then stays in memory and nothing is
        // posted.
        if (taskDatabase.deleteById(task.getUniqueId()) != -2) {
            // The segment cleanup result is not checked; the task leaves the table and the event
            // is posted either way.
            ensureSegments(task);
            // taskTable must be loaded before this call.
            taskTable.remove(task.getUniqueId());
            dispatcher.postTaskWithCode(task, errCode);
        }
    }

    /**
     * Single-thread tasks and tasks with no segment entry are left alone. Returns false after
     * scheduling a database error if the segment delete fails or the segment DAO is null.
     */
    public final boolean ensureSegments(TaskInfo task) {
        // segmentTasks must be loaded. The in-memory entry is removed only after the database
        // delete succeeds, so memory and database stay in step.
        if (!task.isSingleThread() && segmentTasks.indexOfKey(task.getUniqueId()) >= 0) {
            if (segmentDatabase != null && segmentDatabase.deleteByTaskId(task.getUniqueId()) != -2) {
                segmentTasks.remove(task.getUniqueId());
            } else {
                scheduleDatabaseError();
                return false;
            }
        }
        return true;
    }
}
