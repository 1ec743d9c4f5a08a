/*
 * Expandable list adapter that reads its groups from the provider's mData and its children from
 * childItems, both indexed by the same group position. Child rows are built by the provider's
 * getDownloadLineLayout and cached in listViewCache under the task's unique id. A task therefore
 * keeps one view across redraws until a handler clears or removes its cache entry. Group rows are
 * rebuilt by getDescLineLayout on every call.
 */
package cn.uc.un.sdk.core.ui;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;

import cn.uc.un.sdk.core.downloader.info.TaskInfo;
import cn.uc.un.sdk.core.downloader.queue.TaskEntry;

public final class DownloadListAdapter extends BaseExpandableListAdapter {
    public DownloadListAdapter(DownloadListProvider provider) {
        this.provider = provider;
    }

    final DownloadListProvider provider;

    public Object getChild(int groupPosition, int childPosition) {
        return provider.childItems.get(groupPosition).get(childPosition);

    }

    /**
     * Ids are plain positions, and hasStableIds returns false to match, since entries change
     * position when they move between lists.
     */
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public int getChildrenCount(int groupPosition) {
        return provider.childItems.get(groupPosition).size();
    }

    public Object getGroup(int groupPosition) {
        return provider.mData.get(groupPosition);
    }

    public int getGroupCount() {
        return provider.mData.size();
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
        Log.i(DownloadListProvider.TAG, "================>>>> getChildView " + groupPosition + "-" + childPosition);
        TaskEntry task = provider.childItems.get(groupPosition).get(childPosition);
        TaskInfo taskInfo;
        long taskid = 0;//用于缓存drawItem布局
        View cachedView = null;
        if (task != null && ((taskInfo = task.getTaskInfo()) != null)) {
            taskid = taskInfo.getUniqueId();
            // Entries without a task info keep taskid 0 and skip the cache lookup.
            cachedView = provider.listViewCache.get(taskid);
        }

        if (cachedView == null) {
            // A row is built only for stage 1 entries; otherwise the given convertView is passed
            // through. Example: a stage 1 task with id 42 is built once and stored under 42, and
            // later calls return that same view.
            if (task != null && 1 == task.getStage()) {
                convertView = provider.getDownloadLineLayout(task, groupPosition, childPosition);
                provider.listViewCache.put(taskid, convertView);
            }
        } else {
            convertView = cachedView;
        }
        if (task != null) {
            // List children need AbsListView.LayoutParams, so the params are set on every returned
            // view, cached ones included.
            convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        }
        return convertView;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
        Log.i(DownloadListProvider.TAG, "================>>>> getGroupView " + groupPosition);
        TaskEntry item = provider.mData.get(groupPosition);
        // Group views never reuse convertView or the cache; each call builds a new view.
        convertView = provider.getDescLineLayout(item, groupPosition);
        if (item != null) {
            convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
