/*
 * Dialog button handler that cancels the dialog it was clicked in, leaving the provider's lists
 * and edit state untouched.
 */
package cn.uc.un.sdk.core.ui;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {
    final DownloadListProvider provider;

    CancelDialogListener(DownloadListProvider provider) {
        this.provider = provider;

    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }

}
