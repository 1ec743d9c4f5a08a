/*
 * Handles the check-all button of the download list. In edit mode it flips the selection of every
 * incomplete and complete entry, relabels the button and redraws the list. Outside edit mode it
 * enters edit mode, but only if either list has entries. Selection is stored through
 * TaskEntry.setPaused, which the other listeners here use as the checked flag.
 */
package cn.uc.un.sdk.core.ui;

import android.view.View;

import cn.uc.un.sdk.core.downloader.queue.TaskEntry;

final class CheckAllClickListener implements View.OnClickListener {
    final DownloadListProvider provider;

    CheckAllClickListener(DownloadListProvider provider) {
        this.provider = provider;

    }

    @Override
    public final void onClick(View v) {
        if (provider.isEditMode) {
            for (TaskEntry taskEntity : provider.mDataInComplete) {
                if (taskEntity != null) {
                    // Each entry gets the opposite of the current isCheckAll before the flag
                    // itself flips below, so with isCheckAll false every entry becomes selected.
                    taskEntity.setPaused(!provider.isCheckAll);
                }
            }

            for (TaskEntry taskEntity : provider.mDataComplete) {
                if (taskEntity != null) {
                    taskEntity.setPaused(!provider.isCheckAll);
                }
            }
            provider.isCheckAll = provider.isCheckAll ? false : true;
            if (provider.isCheckAll) {
                provider.checkAllBtn.setText("取消全选");
            } else {
                provider.checkAllBtn.setText("全选");
            }
            // Cached row views are dropped so every row is rebuilt and its checkbox shows the new
            // selection.
            provider.listViewCache.clear();
            provider.adapter.notifyDataSetChanged();
        } else {
            if ((provider.mDataComplete != null && provider.mDataComplete.size() > 0)
                    || (provider.mDataInComplete != null && provider.mDataInComplete.size() > 0)) {
                provider.startEdit();
            }

        }
    }

}
