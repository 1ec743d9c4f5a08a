/*
 * Drives one download from start to a final state. start resolves and opens the temp file, then
 * creates a DownloadThread for the first segment or for each unfinished saved one. The threads
 * report starts, progress, exits and write results through the listener methods at the end, and
 * each of these posts a runnable from this package. Those runnables and the periodic
 * SegmentScheduler update the shared counters and state, while pause, cancel, failure and
 * completion go through handleStop, which stops threads and queues the writer close.
 * onStateChanged then does the final bookkeeping once no write is outstanding and notifies the
 * TaskListener.
 */
package cn.uc.un.sdk.core.downloader.connection;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import cn.uc.un.sdk.common.AppApplication;
import cn.uc.un.sdk.core.common.storage.StorageUtils;
import cn.uc.un.sdk.core.common.util.FileUtils;
import cn.uc.un.sdk.core.common.util.Preconditions;
import cn.uc.un.sdk.core.downloader.action.DownloadIoThread;
import cn.uc.un.sdk.core.downloader.action.TaskManager;
import cn.uc.un.sdk.core.downloader.action.IoCallback;
import cn.uc.un.sdk.core.downloader.action.RppdTaskTimer;
import cn.uc.un.sdk.core.downloader.action.TaskListProvider;
import cn.uc.un.sdk.core.downloader.info.TaskInfo;
import cn.uc.un.sdk.core.downloader.info.TaskSegInfo;
import cn.uc.un.sdk.core.downloader.storage.StoragePaths;
import cn.uc.un.sdk.core.shell.ShellExecutor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class BaseDownloadTask implements SegmentEventListener, DownloadCallback {
	static final String TAG = BaseDownloadTask.class.getSimpleName();
	/**
	 * Periodic saver, registered with RppdTaskTimer in start and unregistered on every handleStop.
	 */
	private TaskListProvider planner;
	/**
	 * Single writer for the temp file, opened by resolveDownloadPath and closed by a stop request
	 * queued to the IO thread.
	 */
	private final LocalFileWriter fileWriter;
	/**
	 * Active DownloadThreads. getPendingSegments drops those whose segment is complete, and
	 * handleStop walks all of them to stop them.
	 */
	protected final List segments;
	protected final TaskManager taskStore;
	protected final TaskInfo taskInfo;
	protected final TaskListener listener;
	/**
	 * Writes and stop requests handed to the IO thread; when it equals completedCount no write is
	 * outstanding.
	 */
	final AtomicInteger queuedWriteCount;
	/**
	 * Write results processed by SegmentProgressTask; forced equal to queuedWriteCount when the
	 * final write arrives.
	 */
	int completedCount;
	/**
	 * 2 while running; handleStop moves it to 3 (pause), 4 (complete), 5 (error) or 6 (cancel) as
	 * ranked by updateState.
	 */
	int state;
	/**
	 * Rebuilt in start from the resume offset or the saved segment sizes, then raised by each
	 * progress task; SegmentScheduler compares it with the stored size.
	 */
	long downloadedBytes;

	public BaseDownloadTask(TaskInfo taskInfo, TaskListener taskListener) {
		this.queuedWriteCount = new AtomicInteger(0);
		this.completedCount = 0;
		this.planner = new SegmentScheduler(this);
		this.segments = new ArrayList();
		this.taskStore = TaskManager.getInstance();
		this.fileWriter = new LocalFileWriter();
        this.listener = taskListener;
		this.taskInfo = taskInfo;
	}

	/**
	 * The code is stored before stopping so the error branch of onStateChanged can read it.
	 */
	void failTask(int errCode) {
		this.taskInfo.setErrCode(errCode);
		this.handleStop(5);
	}

	/**
	 * The segment must not be complete. The thread is tracked in segments, which handleStop walks,
	 * before the listener receives it.
	 */
	void startSegment(TaskSegInfo segInfo, boolean notifyStart) {
		Preconditions.checkArgument(!segInfo.isComplete(), null);
		DownloadThread segmentTask = new DownloadThread(segInfo, this, notifyStart);
		this.segments.add(segmentTask);
		Log.d(TAG, this.taskInfo.getShowName() + " plan to start seg " + segInfo.segId);
		this.listener.onSegmentStart(segmentTask);
	}

	/**
	 * True when less than 5 MiB (5,242,880 bytes) is available on the storage holding filePath,
	 * read from the first value of getStorageStats.
	 */
	private static boolean isSpaceLow(String filePath) {
		long[] stats = StorageUtils.getStorageStats(filePath);
		long availableBytes = stats[0];
		return availableBytes < 5242880L;
	}

	/**
	 * Returns false when there is no root path, when the file is in app data, or when no secondary
	 * storage has room. Also returns false if copying the temp file or the store's rename fails,
	 * in which case the paths are restored. Otherwise it returns true, including when nothing had
	 * to move.
	 */
	private boolean relocateIfNeeded(TaskInfo ti) {
		boolean bRelocated = true;
		String sdcardPath = StoragePaths.getRootPath();
		if(!TextUtils.isEmpty(sdcardPath) && !ti.isLocalInAppData()) {
			String srcPath = ti.getLocalPath();
			String tmpPath = ti.getTmpPath();
			if(!srcPath.startsWith(sdcardPath) || isSpaceLow(sdcardPath)) {
				String otherSdcardPath = StoragePaths.getSecondaryStoragePath();
				if(TextUtils.isEmpty(otherSdcardPath)) {
					bRelocated = false;
				} else if(isSpaceLow(otherSdcardPath)) {
					bRelocated = false;
				} else if(srcPath.startsWith(sdcardPath)) {
					ti.setLocalPath(StoragePaths.getSecondaryDownloadPath(srcPath));
					ti.updateTmpPath();
					if(FileUtils.copyFileOrDir(tmpPath, ti.getTmpPath()) && this.taskStore.renameTask(ti,ti.getLocalPath())) {
						FileUtils.deleteFileOrDir(tmpPath);
					}else {
						FileUtils.deleteFileOrDir(ti.getTmpPath());
						ti.setLocalPath(srcPath);
						ti.updateTmpPath();
						bRelocated = false;
					}
				}
			}
		} else {
			bRelocated = false;
		}

		return bRelocated;
	}

	/**
	 * Chooses where the temp file lives and opens the writer there; returns false after failing
	 * the task. A new download (offset 0) gets a fresh temp file, tried in order on the main
	 * storage path, the public download path if creation failed with code 9, secondary storage,
	 * then internal storage. A resumed download keeps its file but may move it through
	 * relocateIfNeeded or, failing that, into internal storage.
	 */
	private boolean resolveDownloadPath(boolean newDownloadAction) {
		if (newDownloadAction) {
			// -1 means the file was created; any other value is the error code handed to failTask.
			int e = -1;
			String sdcardPath = StoragePaths.getRootPath();
			String downloadPath = this.taskInfo.getLocalPath();
			if (!TextUtils.isEmpty(sdcardPath)) {
				// A local path beginning with the literal text null has that text replaced by the
				// current root path.
				if (downloadPath.startsWith("null")) {
					this.taskInfo.setLocalPath(downloadPath.replace("null", StoragePaths.getRootPath()));
					this.taskInfo.updateTmpPath();
					Log.w(TAG, "the download path is invalid and try to get new valid download path now -> " + this.taskInfo.getLocalPath());
				}

				// Below 5 MiB free on the root, creation is not tried and code 4 is kept, so the
				// fallbacks below still run.
				if (!isSpaceLow(sdcardPath)) {
					e = createFile(this.taskInfo.getTmpPath());
					if (e == 9) {
						this.taskInfo.setLocalPath(StoragePaths.getPublicDownloadPath(downloadPath));
						this.taskInfo.updateTmpPath();
						Log.w(TAG, "createDownloadFile failed and try to get system download path now -> " + this.taskInfo.getLocalPath());
						e = createFile(this.taskInfo.getTmpPath());
					}
				} else {
					e = 4;
				}

				// Still failing: retry on secondary storage only when it exists and has at least 5
				// MiB free. Its path is derived from the original downloadPath, not from the
				// public path tried above.
				if (e != -1) {
					sdcardPath = StoragePaths.getSecondaryStoragePath();
					if (!TextUtils.isEmpty(sdcardPath) && !isSpaceLow(sdcardPath)) {
						String otherDownloadPath = StoragePaths.getSecondaryDownloadPath(downloadPath);
						this.taskInfo.setLocalPath(otherDownloadPath);
						this.taskInfo.updateTmpPath();
						Log.w(TAG, "createDownloadFile failed and try to get other sdcard system download path now -> " + this.taskInfo.getLocalPath());
						e = createFile(this.taskInfo.getTmpPath());
					}
				}

				// Last resort is internal storage, only when canDownload allows it; otherwise e
				// keeps the previous code.
				if (e != -1) {
					String dataDownloadPath = StoragePaths.getInternalFilePath(downloadPath);
					if (this.canDownload()) {
						this.taskInfo.setLocalPath(dataDownloadPath);
						this.taskInfo.updateTmpPath();
						Log.w(TAG, "createDownloadFile failed and try to get data download path now -> " + this.taskInfo.getLocalPath());
						e = createFile(this.taskInfo.getTmpPath());
					}
				}
			} else {
				// Without a storage root only internal storage is possible, and code 3 is used
				// when canDownload refuses it.
				String dataDownloadPath = StoragePaths.getInternalFilePath(downloadPath);
				if (this.canDownload()) {
					this.taskInfo.setLocalPath(dataDownloadPath);
					this.taskInfo.updateTmpPath();
					Log.w(TAG, "sdcard is invalid and try to get data download path now -> " + this.taskInfo.getLocalPath());
					e = createFile(this.taskInfo.getTmpPath());
				} else {
					e = 3;
				}
			}

			// On failure the original path is restored before failTask, so the stored task keeps
			// its first location.
			if (e != -1) {
				this.taskInfo.setLocalPath(downloadPath);
				this.taskInfo.updateTmpPath();
				this.failTask(e);
				return false;
			}

			// The store is updated only when a fallback changed the location.
			if (!downloadPath.equals(this.taskInfo.getLocalPath())) {
				this.taskStore.renameTask(this.taskInfo, this.taskInfo.getLocalPath());
			}
		} else if (!this.relocateIfNeeded(taskInfo)) {
			// relocateIfNeeded declined or failed: move the file into internal storage when a root
			// exists, the file is not already there and canDownload allows it. If the copy or
			// rename fails, the paths are restored and the download continues at the old place.
			if (!TextUtils.isEmpty(StoragePaths.getRootPath()) && !this.taskInfo.isLocalInAppData() && this.canDownload()) {
				String srcPath = this.taskInfo.getLocalPath();
				String tmpPath = this.taskInfo.getTmpPath();
				this.taskInfo.setLocalPath(StoragePaths.getInternalFilePath(srcPath));
				this.taskInfo.updateTmpPath();
				if(FileUtils.copyFileOrDir(tmpPath,this.taskInfo.getTmpPath())&&this.taskStore.renameTask(this.taskInfo,this.taskInfo.getLocalPath())) {
					FileUtils.deleteFileOrDir(tmpPath);
				}else {
					FileUtils.deleteFileOrDir(this.taskInfo.getTmpPath());
					this.taskInfo.setLocalPath(srcPath);
					this.taskInfo.updateTmpPath();
				}
			}
		}

		boolean result = true;
		// Code 6 means the writer could not open the temp file.
		if (!this.fileWriter.open(this.taskInfo.getTmpPath(), this)) {
			this.failTask(6);
			result = false;
		} else {
			Log.d(TAG, "now download to local path -> " + this.taskInfo.getTmpPath());
		}

		return result;
	}

	/**
	 * Deletes any existing file at tmpPath, so a new download never reuses old bytes, then creates
	 * the parent directories and an empty file. Returns -1 on success, 4 when the IOException
	 * message mentions ENOSPC or No space, and 9 for any other IOException.
	 */
	private static int createFile(String tmpPath) {
		FileUtils.deleteFileOrDir(tmpPath);
		int ret = -1;

		try {
			FileUtils.createParentDirs(tmpPath);
			(new File(tmpPath)).createNewFile();
		} catch (IOException ex) {
			ex.printStackTrace();
			String enospc = ex.getMessage();
			ret = 9;
			if (enospc != null && (enospc.contains("ENOSPC") || enospc.contains("No space"))) {
				ret = 4;
			}
		}

		return ret;
	}

	/**
	 * Can be called more than once. Threads are stopped, their segment info is added to
	 * taskInfo.pending and the writer close is queued only while state is 2, and updateState moves
	 * the state off 2 on the first call.
	 */
	void handleStop(int newState) {
		Log.i(TAG, this.taskInfo.getLocalPath() + " try to handle stop action: " + newState);
		// Unregistered first so the periodic saver no longer acts on a stopping task.
		RppdTaskTimer.unregister(this.planner);
		if (this.state == 2) {
			Iterator activeTasks = this.segments.iterator();

			while (activeTasks.hasNext()) {
				DownloadThread segTask = (DownloadThread) activeTasks.next();
				this.taskInfo.pending.add(segTask.contentInfo);
				segTask.stop();
			}

			// The writer is closed whenever it was opened, even if no data was written.
			if (this.fileWriter.isOpen()) {
				DownloadIoThread ioThread = DownloadIoThread.getInstance();
				if (ioThread != null) {
					// Counted like a write so the final callback for the close is awaited before
					// onStateChanged.
					this.queuedWriteCount.incrementAndGet();
					ioThread.enqueueStop(this.fileWriter);

					Log.i(TAG, this.taskInfo.getLocalPath() + " try to close dumper due to action: " + newState);
				}
			}
		}

		this.updateState(newState);
		// If writes are still outstanding, the final callback (SegmentProgressTask or WriteFailedTask)
		// sets the counters equal and calls onStateChanged instead.
		if (this.completedCount == this.queuedWriteCount.get()) {
			this.onStateChanged();
		}

	}

	/**
	 * Adds this run's elapsed seconds to the stored cost time; for example, 2.5 s from earlier
	 * runs plus 1,200 ms now gives 3.7. Pending segment changes are saved before the listener
	 * learns that the task ended.
	 */
	private void finishTask(boolean bNeedSend) {
		long endTime = System.currentTimeMillis();
		long costTime = endTime - this.taskInfo.getStartTime();
		this.taskInfo.setCostTime((float)costTime / 1000.0F + this.taskInfo.getCostTime());
		this.taskInfo.clearSpeedEstimator();
		List segments = this.getPendingSegments();
		if (segments != null && !segments.isEmpty()) {
			this.taskStore.saveSegmentProgress(segments);
		}
		this.listener.onTaskEnd(this, bNeedSend);
	}

	/**
	 * Compares the bytes free on the data directory with the need; an equal amount counts as
	 * enough.
	 */
	static boolean hasEnoughSpace(long downloadFileSize) {
		long[] stats = StorageUtils.getStorageStats(Environment.getDataDirectory().getAbsolutePath());
		long leftByteNumber = stats[0];
		if (leftByteNumber < downloadFileSize) {
			Log.i(TAG, "left rom space -> " + leftByteNumber + "  download file size limit -> " + downloadFileSize);
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Keeps whichever of the current and new state ranks higher, scanning the array from its end,
	 * so the order is 6, 3, 5, 4, 2. A paused task (3) that then gets an error (5) stays 3, and a
	 * cancel (6) overrides anything. If neither value is in the array, the state is left
	 * unchanged.
	 */
	private void updateState(int newState) {
		int[] priorities = new int[]{2, 4, 5, 3, 6};

		for (int i = priorities.length - 1; i >= 0; --i) {
			int priority = priorities[i];
			if (priority == this.state || priority == newState) {
				this.state = priority;
				break;
			}
		}

	}

	/**
	 * Gate for internal storage. It is false for install-action tasks with a direct source, for
	 * patch or plugin types, when the data partition lacks getRequiredSpace, or for single-file
	 * tasks when neither the shell executor nor a system chmod binary is available.
	 */
	private boolean canDownload() {
		return ((!this.taskInfo.isInstallAction() || !this.taskInfo.isDirectSource())
				         && !this.taskInfo.isPatchType() && !this.taskInfo.isPluginType()
		                    && hasEnoughSpace(this.getRequiredSpace())) && (!this.taskInfo.isSingleFile() || ShellExecutor.isAvailable() || ShellExecutor.isBinaryInSystem("chmod"));
	}

	/**
	 * Scales the file size by a factor that shrinks from 2.0 below 10 MiB to 1.6 at 40 MiB and
	 * above. A 15 MiB file (15,728,640 bytes) uses 1.9 and needs 29,884,416 bytes.
	 */
	final long getRequiredSpace() {
		long fileSize = this.getFileSize();
		float factor = 1.6F;
		if (fileSize < 10485760L) {
			factor = 2.0F;
		} else if (fileSize < 20971520L) {
			factor = 1.9F;
		} else if (fileSize < 31457280L) {
			factor = 1.8F;
		} else if (fileSize < 41943040L) {
			factor = 1.7F;
		}

		return (long) (fileSize * factor);
	}

	/**
	 * Prefers getSize, then getFileSize, and falls back to 50 MiB (52,428,800 bytes) when both are
	 * zero or negative.
	 */
	final long getFileSize() {
		long realSize = this.taskInfo.getSize();
		if (realSize <= 0L) {
			realSize = this.taskInfo.getFileSize();
		}

		if (realSize <= 0L) {
			realSize = 52428800L;
		}
		return realSize;
	}

	/**
	 * Called when no write is outstanding, either from handleStop or from the last progress task,
	 * and does the final bookkeeping for the state.
	 */
	final void onStateChanged() {
		boolean bNeedSend = false;
		switch (this.state) {
		case 3:
			Log.i(TAG, this.taskInfo.getLocalPath() + " download stopped!");
			this.finishTask(false);
			break;
		case 4:
			Log.i(TAG, this.taskInfo.getLocalPath() + " download completed!");
			this.taskStore.updateTaskProgress(this.taskInfo, this.downloadedBytes);
			this.taskStore.changeTaskState(this.taskInfo, 4);
			this.finishTask(false);
			break;
		case 5:
			Log.i(TAG, this.taskInfo.getLocalPath() + " download error!");
			// A no-space error (4) first tries to move the file to storage with room. If that
			// works, the task is only marked as state 5 and finishTask gets true, instead of the
			// store failing the task.
			switch(this.taskInfo.getErrCode()) {
			case 4:
				bNeedSend = this.relocateIfNeeded(this.taskInfo);
			break;
			}
			if(bNeedSend) {
				this.taskInfo.setState(5);
				this.taskInfo.setErrCode(this.taskInfo.getErrCode());
			} else {
				this.taskStore.failTask(this.taskInfo, this.taskInfo.getErrCode());
			}
			this.finishTask(bNeedSend);
			break;
		case 6:
			Log.i(TAG, this.taskInfo.getLocalPath() + " download task deleted!");
			this.taskInfo.deleteFiles(true);
			this.finishTask(false);
			break;
		// State 2 or any unlisted value reaches a false precondition.
		default:
			Preconditions.checkArgument(false, null);
		}

	}

	/**
	 * Returns null for tasks that are not resumable. Otherwise it collects the segment info of
	 * each thread whose consumeChanged returns true, and removes the thread from segments once its
	 * segment is complete, so a finished segment is reported one last time.
	 */
	final List getPendingSegments() {
		List ret;
		if (!this.isResumable()) {
			ret = null;
		} else {
			ret = new ArrayList(this.segments.size());
            Iterator it = this.segments.iterator();

			while (it.hasNext()) {
                DownloadThread segTask = (DownloadThread) it.next();
				if (segTask.consumeChanged()) {
					ret.add(segTask.getSegment());
					if (segTask.isSegmentComplete()) {
						it.remove();
					}
				}
			}
		}

		return ret;
	}

	public final long getTaskId() {
		return this.taskInfo.getUniqueId();
	}

	/**
	 * Writer and thread events are posted through AppApplication.runDelay, so task state changes
	 * inside the posted runnables rather than on the reporting thread.
	 */
	@Override
	public final void onWriteFailed(int errCode, boolean finished) {
		AppApplication.runDelay(new WriteFailedTask(this, finished, errCode));
	}

	/**
	 * Loads the segments saved for this task; null means none were saved, and an empty list is
	 * rejected.
	 */
	public final void start() {
		RppdTaskTimer.register(this.planner);
		this.state = 2;
		List segments = this.taskStore.getSegments(this.taskInfo.getUniqueId());
		Preconditions.checkArgument(segments == null || !segments.isEmpty(), null);
		this.downloadedBytes = 0L;
		if (segments == null) {
			Log.d(TAG, "try to judge the task\'s bpSuppot and segmentation...");
			// Without saved segments, a breakpoint-capable task resumes at its downloaded size;
			// otherwise it starts at 0, which also makes resolveDownloadPath create a fresh file.
			// The first segment has size -1 until SegmentStartTask sets its segSize.
			long startOffset = this.taskInfo.isBpSupported() ? this.taskInfo.getDownloadedSize() : 0L;
			this.downloadedBytes = startOffset;
			TaskSegInfo firstSeg = TaskSegInfo.create(this.taskInfo.getUniqueId(), startOffset, -1L);
			// If path resolution fails, failTask has already stopped the task, so no segment is
			// started.
			if (this.resolveDownloadPath(startOffset == 0L)) {
				this.taskInfo.setStartTime(System.currentTimeMillis());
				this.startSegment(firstSeg, startOffset == 0L);
			}
		} else if(this.resolveDownloadPath(false)) {
			Log.d(TAG, this.taskInfo.getShowName() + " go on to startSegTasks, cnt: " + segments.size());
			this.taskInfo.setStartTime(System.currentTimeMillis());
			boolean allComplete = true;
			Iterator it = segments.iterator();

			while (it.hasNext()) {
				TaskSegInfo segInfo = (TaskSegInfo) it.next();
				// Complete segments count too, so downloadedBytes covers everything already on
				// disk.
				this.downloadedBytes += segInfo.dSize;
				if (!segInfo.isComplete()) {
					this.startSegment(segInfo, false);
					allComplete = false;
				}
			}

			// Every saved segment is already complete, so the task finishes at once as completed.
			if (allComplete) {
				this.handleStop(4);
			}
		}
	}

	public final void pause() {
		this.handleStop(3);
	}

	public final void cancel() {
		this.handleStop(6);
	}

	/**
	 * Tasks compare by unique id; any other object is passed to taskInfo.equals, so a task may
	 * equal a TaskInfo.
	 */
	@Override
	public boolean equals(Object otherObj) {
		return otherObj instanceof BaseDownloadTask ?
				this.taskInfo .getUniqueId() == ((BaseDownloadTask) otherObj).taskInfo.getUniqueId() :
				this.taskInfo.equals(otherObj);
	}

	@Override
	public int hashCode() {
		// Equal tasks share the unique id, so it alone gives the hash.
		return Long.valueOf(this.taskInfo.getUniqueId()).hashCode();
	}

	public final TaskInfo getTask() {
		return this.taskInfo;
	}

	/**
	 * Subclasses may override this. It decides both the segmentation in SegmentStartTask and
	 * whether getPendingSegments returns anything.
	 */
	protected boolean isResumable() {
		return this.taskInfo.isBpSupported();
	}

	/**
	 * Raises the outstanding-write counter, which completedCount later has to reach.
	 */
	@Override
	public final int addQueuedWrite() {
		return this.queuedWriteCount.incrementAndGet();
	}

	@Override
	public final IoCallback getFileWriter() {
		return this.fileWriter;
	}

	@Override
	public final TaskInfo getTaskInfo() {
		return this.taskInfo;
	}

	@Override
	public final void onThreadExit(DownloadThread task) {
		AppApplication.runDelay(new SegmentFailedTask(this, task));
	}

	@Override
	public final void onSegmentProgress(DownloadThread downloadThread, int bytesWritten, boolean finished) {
		AppApplication.runDelay(new SegmentProgressTask(this, bytesWritten, downloadThread, finished));
	}

	@Override
	public final void onThreadDone() {
		AppApplication.runDelay(new AllSegmentsDoneTask(this));
	}

	@Override
	public final void onSegmentStart(TaskSegInfo segInfo, boolean breakpoint, long fileSize) {
		AppApplication.runDelay(new SegmentStartTask(this, fileSize, breakpoint, segInfo));
	}
}
