/*
 * Reloads every task and segment record from the manager's databases into its in-memory tables,
 * then notifies the listener. Each task record is keyed by its unique id and has its start time
 * reset to -1. A non-direct task may be marked state 5 with error code 6. Before that check,
 * leftover .tp files in the old tmp and snap directories are moved to each task's temp path, and
 * both directories are deleted after the loop. Segment records are grouped into per-task lists
 * keyed by the same unique id.
 */
package cn.uc.un.sdk.core.downloader.action;

import android.util.Log;

import cn.uc.un.sdk.core.common.queue.LongSparseArray;
import cn.uc.un.sdk.core.common.util.FileUtils;
import cn.uc.un.sdk.core.downloader.info.TaskInfo;
import cn.uc.un.sdk.core.downloader.info.TaskSegInfo;
import cn.uc.un.sdk.core.downloader.storage.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

final class RefreshRunnable implements Runnable {
    final TaskManager owner;
    final VoidListener listener;

    RefreshRunnable(TaskManager o, VoidListener listener) {
        owner = o;
        this.listener = listener;
    }

    @Override
    public final void run() {
        // Computed once, before the loop: compatibility handling runs only if either old directory
        // exists, and the directories are deleted only after every task has been handled.
        boolean needCompatible = FileUtils.fileExists(StoragePaths.getTmpDir()) || FileUtils.fileExists(StoragePaths.getSnapDir());
        List list = owner.taskDatabase.queryAll();
        LongSparseArray infos = new LongSparseArray();
        int i = 0;
        while (i < list.size()) {
            String name;
            TaskInfo info = (TaskInfo) list.get(i);
            infos.put(info.getUniqueId(), info);
            info.setStartTime(-1);
            if (!info.isDirectSource()) {
                if (needCompatible) {
                    // move leftover .tp files from the old directories to the task's tmp path
                    Log.w(TaskManager.TAG, "2.5 download patch handle compatible tmp file for "
                            + info.getShowName());
                    name = new File(info.getLocalPath()).getName();
                    FileUtils.renameFile(StoragePaths.getTmpDir() + File.separator + name + ".tp",
                            info.getTmpPath());
                    FileUtils.renameFile(StoragePaths.getSnapDir() + File.separator + name + ".tp",
                            info.getTmpPath());
                }
                // Non-direct tasks get state 5 with error 6 if their temp file is missing, or if
                // they are completed-state, multi-file, not a patch and not downloaded.
                if (info.isCompletedState()) {
                    if (!info.isSingleFile()
                            && !info.isPatchType()
                            && !info.isDownloaded()) {
                        info.setState(5);
                        info.setErrCode(6);
                    }
                } else if (info.isTmpFileMissing()) {
                    info.setState(5);
                    info.setErrCode(6);
                }
            }
            i++;
        }
        if(needCompatible) {
            FileUtils.deleteFileOrDir(StoragePaths.getTmpDir());
            FileUtils.deleteFileOrDir(StoragePaths.getSnapDir());
        }
        Log.d(TaskManager.TAG, "requestDTaskInfoList successed!");
        // A new table object replaces the previous one whole. Nothing is merged into the old
        // table.
        owner.taskTable = infos;

        list = owner.segmentDatabase.queryAll();
        infos = new LongSparseArray();
        int j = 0;
        while (j < list.size()) {
            TaskSegInfo segmentTaskInfo = (TaskSegInfo) list.get(j);
            // Segments of one task share a single list, created the first time its id is seen. For
            // example, rows with ids 7, 7 and 9 give two lists, of sizes 2 and 1.
            List tmpList = (List)infos.get(segmentTaskInfo.uniqueId);
            if (tmpList == null) {
                tmpList = new ArrayList();
                infos.put(segmentTaskInfo.uniqueId, tmpList);
            }
            tmpList.add(segmentTaskInfo);
            j++;
        }
        Log.d(TaskManager.TAG, "requestDTaskSegInfoList successed!");
        owner.segmentTasks = infos;

        // The listener is optional. With null, the refresh finishes without any notification.
        if (listener != null) {
            listener.onEvent();
        }
    }
}
