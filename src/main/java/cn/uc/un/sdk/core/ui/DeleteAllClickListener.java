/*
 * Delete-all button handler that opens the provider's confirmation dialog, with a
 * DeleteAllConfirmListener that reaches the provider through this listener.
 */
package cn.uc.un.sdk.core.ui;

import android.view.View;

final class DeleteAllClickListener implements View.OnClickListener {
    final DownloadListProvider provider;

    DeleteAllClickListener(DownloadListProvider provider) {
        this.provider = provider;

    }

    @Override
    public final void onClick(View view) {
        provider.dialog(new DeleteAllConfirmListener(this));

    }

}
