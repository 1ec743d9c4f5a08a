/*
 * Forwards its lifecycle to a DownloadListProvider: onResume, onStop and onDestroy are passed on
 * in turn. The provider is created before setContentView, so every later callback finds it
 * non-null.
 */
package cn.uc.un.sdk.common.activity;

import android.app.Activity;
import android.os.Bundle;

import cn.uc.un.sdk.common.AppContext;
import cn.uc.un.sdk.core.ui.DownloadListProvider;

/**
 * The download list screen, opened from the portal's download button. The provider builds the
 * whole view; this activity only hosts it and keeps AppContext.currentContext pointing at the
 * screen that is shown.
 */
public class DownloadListActivity extends Activity {

    private DownloadListProvider provider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        provider = new DownloadListProvider();
        // createAndInitialListView also makes this activity the current context.
        setContentView(provider.createAndInitialListView(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume, since another screen may have become the current context while this
        // one was hidden.
        AppContext.currentContext = this;
        provider.onResume();
    }

    @Override
    protected void onStop() {
        // The provider hears onStop before the framework's own stop work; onResume is the reverse,
        // passed on after super.
        provider.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // As with onStop, the provider is torn down before super.onDestroy.
        provider.onDestroy();
        super.onDestroy();
    }

    /**
     * Covers the back arrow (CloseClickListener) and the back key: the portal that opened the list
     * is the current context again.
     */
    @Override
    public void finish() {
        AppContext.currentContext = AppContext.parentContext;
        super.finish();
    }
}
