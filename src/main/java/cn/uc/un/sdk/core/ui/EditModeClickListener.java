/*
 * Click handler that leaves edit mode through the provider's finishEdit, and does nothing when
 * edit mode is already off.
 */
package cn.uc.un.sdk.core.ui;

import android.view.View;

final class EditModeClickListener implements View.OnClickListener {
    final DownloadListProvider provider;

    EditModeClickListener(DownloadListProvider provider) {
        this.provider = provider;

    }

    @Override
    public final void onClick(View view) {
        if (provider.isEditMode) {
            provider.finishEdit();
        }
    }

}
