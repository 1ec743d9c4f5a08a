package cn.uc.un.sdk.core.ui;

import android.content.DialogInterface;

import cn.uc.un.sdk.core.downloader.info.TaskInfo;
import cn.uc.un.sdk.core.downloader.queue.TaskEntry;

final class DeleteChildConfirmListener implements DialogInterface.OnClickListener {
    final DeleteChildClickListener parent;
    final TaskEntry item;

    DeleteChildConfirmListener(DeleteChildClickListener clickListener) {
        parent = clickListener;
        // The entry is taken when the dialog opens: rows may move before it is confirmed.
        item = parent.provider.childItems.get(parent.group_index).get(parent.child_index);

    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The entry is removed from the complete and incomplete lists, wherever it stands now.
        TaskInfo taskInfo = item.getTaskInfo();

        if (parent.provider.mDataComplete.contains(item)) {
            parent.provider.mDataComplete.remove(item);
        }
        if (parent.provider.mDataInComplete.contains(item)) {
            parent.provider.mDataInComplete.remove(item);
        }
        // Deletes the task itself using the dialog's local-file choice.
        parent.provider.deleteSingleTask(taskInfo,
                DeleteDialogView.isDeleteLocalChecked());
    }

}
