package cn.uc.un.sdk.core.ui;

import android.content.DialogInterface;

import cn.uc.un.sdk.core.downloader.info.TaskInfo;
import cn.uc.un.sdk.core.downloader.queue.TaskEntry;

final class DeleteChildConfirmListener implements DialogInterface.OnClickListener {
    final ChildItemClickListener parent;

    DeleteChildConfirmListener(ChildItemClickListener clickListener) {
        parent = clickListener;

    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The entry is fetched before removal so it can also be removed from the complete and
        // incomplete lists.
        TaskEntry item = parent.provider.childItems.get(parent.group_index).get(parent.child_index);
        TaskInfo taskInfo = parent.provider.childItems.get(parent.group_index).remove(parent.child_index).getTaskInfo();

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
