/*
 * Close button handler that finishes the current context when that context is an Activity.
 */
package cn.uc.un.sdk.core.ui;

import android.app.Activity;
import android.view.View;

import cn.uc.un.sdk.common.AppContext;

final class CloseClickListener implements View.OnClickListener {
    final DownloadListProvider provider;

    CloseClickListener(DownloadListProvider provider) {
        this.provider = provider;

    }

    @Override
    public final void onClick(View v) {
        // A null context, or one that is not an Activity, makes the click do nothing.
        if (AppContext.currentContext != null && AppContext.currentContext instanceof Activity) {
            ((Activity) AppContext.currentContext).finish();
        }
    }

}
