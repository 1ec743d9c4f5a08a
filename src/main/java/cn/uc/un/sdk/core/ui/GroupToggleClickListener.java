/*
 * Toggles one group of the provider's expandable list. The group position captured at construction
 * is expanded if it is collapsed, and collapsed otherwise, so it must match the group the clicked
 * view shows.
 */
package cn.uc.un.sdk.core.ui;

import android.view.View;

final class GroupToggleClickListener implements View.OnClickListener {
    final DownloadListProvider provider;
    final int groupPosition;

    GroupToggleClickListener(DownloadListProvider provider, int groupPosition) {
        this.provider = provider;
        this.groupPosition = groupPosition;

    }

    @Override
    public final void onClick(View view) {
        if (!provider.expandableListView.isGroupExpanded(groupPosition)) {
            provider.expandableListView.expandGroup(groupPosition);
        } else {
            provider.expandableListView.collapseGroup(groupPosition);
        }
    }

}
