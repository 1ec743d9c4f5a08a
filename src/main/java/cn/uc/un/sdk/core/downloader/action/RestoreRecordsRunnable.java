package cn.uc.un.sdk.core.downloader.action;

import android.util.Log;

import cn.uc.un.sdk.common.AppApplication;
import cn.uc.un.sdk.core.common.util.FileUtils;
import cn.uc.un.sdk.core.downloader.db.DownloaderPrefs;
import cn.uc.un.sdk.core.downloader.info.TaskInfo;
import cn.uc.un.sdk.core.downloader.storage.StoragePaths;

import java.util.ArrayList;
import java.util.List;

final class RestoreRecordsRunnable implements Runnable {
    final List tasks;
    final List paths;
    final TaskManager manager;

    RestoreRecordsRunnable(TaskManager owner, List taskInfos, List filePaths) {
        manager = owner;
        tasks = taskInfos;
        paths = filePaths;
    }

    @Override
    public final void run() {
        // Runs only when both lists are present and equally long and the task table is loaded;
        // otherwise no event is posted.
        if (tasks != null && manager.taskTable != null && paths != null && tasks.size() == paths.size()) {
            long time = System.currentTimeMillis();
            manager.dispatcher.postEventDispatch(1);
            List subTasks = new ArrayList();
            List subPaths = new ArrayList();
            int i = 0;
            while (i < tasks.size()) {
                TaskInfo info = (TaskInfo) tasks.get(i);
                // Only tasks not yet in the table are inserted, each with its own path; the file
                // of a known task stays where it is.
                if (manager.taskTable.get(info.getUniqueId()) == null) {
                    subTasks.add(info);
                    subPaths.add(paths.get(i));
                    manager.taskTable.put(info.getUniqueId(), info);
                }
                i += 1;
            }
            // On success, the file of each new task is moved to its local path, and event 3 is
            // posted for each task. Dispatch events 1, 2 and 3 mark start, success and failure.
            if (manager.taskDatabase.insertAll(subTasks) == 0) {
                DownloaderPrefs.getInstance(AppApplication.getApplicationContext()).resetLaunchCode();
                DownloaderPrefs.getInstance(AppApplication.getApplicationContext()).save();
                manager.dispatcher.postEventDispatch(2);
                i = 0;
                while (i < subTasks.size()) {
                    FileUtils.renameFile((String) subPaths.get(i), ((TaskInfo) subTasks.get(i)).getLocalPath());
                    manager.dispatcher.postTaskWithEvent((TaskInfo) subTasks.get(i), 3);
                    i += 1;
                }
                FileUtils.deleteFileOrDir(StoragePaths.getRootPath() + "/pp/download");
                Log.w(TaskManager.TAG, new StringBuilder("restore last version record of sdk downloader cost time = ").
                        append(System.currentTimeMillis() - time).toString());
                return;
            }
            manager.dispatcher.postEventDispatch(3);
        }
    }
}
