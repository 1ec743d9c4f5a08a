/*
 * Long-press handler that checks the row's checkbox, switches the provider into edit mode and
 * refreshes the list. Returning true consumes the event, so no ordinary click follows the long
 * press.
 */
package cn.uc.un.sdk.core.ui;

import android.view.View;
import android.widget.CheckBox;

final class StartEditLongClickListener implements View.OnLongClickListener {
    final DownloadListProvider provider;
    final CheckBox checkBox;

    StartEditLongClickListener(DownloadListProvider provider, CheckBox checkbox) {
        this.provider = provider;
        checkBox = checkbox;

    }

    @Override
    public final boolean onLongClick(View view) {
        checkBox.setChecked(true);
        provider.startEdit();
        provider.adapter.notifyDataSetChanged();

        return true;
    }

}
