/*
 * Click handler bound to one group position. It expands that group of the provider's expandable
 * list when the group is collapsed, and collapses it when it is expanded.
 */
package cn.uc.un.sdk.core.ui;

import android.view.View;

final class ExpandableGroupClickListener implements View.OnClickListener {
    final DownloadListProvider provider;
    final int groupPosition;

    ExpandableGroupClickListener(DownloadListProvider provider, int groupPosition) {
        this.provider = provider;
        this.groupPosition = groupPosition;

    }

    @Override
    public final void onClick(View v) {

        if (!provider.expandableListView.isGroupExpanded(groupPosition)) {
            provider.expandableListView.expandGroup(groupPosition);
        } else {
            provider.expandableListView.collapseGroup(groupPosition);
        }
    }

}
