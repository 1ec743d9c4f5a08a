/*
 * Click handler for a delete control in the download list. It captures a group and child position
 * when built. On click, it looks up that entry in the provider's childItems and, only if the entry
 * has task info, opens the provider's dialog with a DeleteChildConfirmListener that holds a
 * reference back to this listener.
 */
package cn.uc.un.sdk.core.ui;

import android.view.View;

final class DeleteChildClickListener implements View.OnClickListener {
    final DownloadListProvider provider;
    final int group_index;
    final int child_index;

    DeleteChildClickListener(DownloadListProvider provider, int groupPosition, int childPosition) {
        this.provider = provider;
        group_index = groupPosition;
        child_index = childPosition;

    }

    @Override
    public final void onClick(View view) {
        // Entries without task info open no dialog; deletion waits for confirmation.
        if (provider.childItems.get(group_index).get(child_index).getTaskInfo() != null) {
            provider.dialog(new DeleteChildConfirmListener(this));
        }
    }

}
