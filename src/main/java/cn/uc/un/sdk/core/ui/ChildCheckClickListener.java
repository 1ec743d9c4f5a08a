/*
 * Click handler for one child row. In edit mode it toggles the row's checkbox and stores the new
 * selection on the entry at the captured group and child positions. Otherwise it shows or hides
 * the row's delete button, fading the button in when it appears.
 */
package cn.uc.un.sdk.core.ui;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.CheckBox;

final class ChildCheckClickListener implements View.OnClickListener {
    final DownloadListProvider provider;
    final CheckBox itemCheckBox;
    final int group_index;
    final int child_index;
    final Button deleteBtn;
    final AlphaAnimation fadeIn;

    ChildCheckClickListener(DownloadListProvider provider, CheckBox checkbox, int groupPosition, int childPosition, Button button, AlphaAnimation animation) {
        this.provider = provider;
        itemCheckBox = checkbox;
        group_index = groupPosition;
        child_index = childPosition;
        deleteBtn = button;
        fadeIn = animation;

    }

    @Override
    public final void onClick(View v) {
        if (provider.isEditMode) {
            boolean ischeck = itemCheckBox.isChecked();
            itemCheckBox.setChecked(!ischeck);
            // setPaused receives the new checked value, which is the inverse of the state read
            // before the toggle.
            provider.childItems.get(group_index).get(child_index).setPaused(ischeck ? false : true);
        } else {
            // Only the showing path runs the fade-in; hiding is immediate.
            if (deleteBtn.getVisibility() == View.GONE) {
                deleteBtn.setVisibility(View.VISIBLE);
                deleteBtn.setAnimation(fadeIn);
                fadeIn.start();
            } else {
                deleteBtn.setVisibility(View.GONE);
            }
        }

    }

}
