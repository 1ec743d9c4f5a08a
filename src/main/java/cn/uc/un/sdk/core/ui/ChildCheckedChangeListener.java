/*
 * Copies a row checkbox's checked state onto the child entry at the captured group and child
 * positions, using setPaused as the selection flag that the delete-all handler reads back.
 */
package cn.uc.un.sdk.core.ui;

import android.widget.CompoundButton;

final class ChildCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    final DownloadListProvider provider;
    final int group_index;
    final int child_index;

    ChildCheckedChangeListener(DownloadListProvider provider, int groupPosition, int childPosition) {
        this.provider = provider;
        group_index = groupPosition;
        child_index = childPosition;

    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        provider.childItems.get(group_index).get(child_index).setPaused(isChecked);
    }

}
