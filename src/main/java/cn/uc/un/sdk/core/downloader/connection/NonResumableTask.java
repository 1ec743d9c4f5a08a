/*
 * Download task whose isResumable always reports false; everything else comes from
 * BaseDownloadTask.
 */
package cn.uc.un.sdk.core.downloader.connection;

import cn.uc.un.sdk.core.downloader.info.TaskInfo;

public final class NonResumableTask extends BaseDownloadTask {

    public NonResumableTask(final TaskInfo download, TaskListener l){
        super(download, l);
    }

    @Override
    protected final boolean isResumable() {
        return false;
    }

}
