/*
 * WebView that owns a thin horizontal progress bar as a child view, exposed through getProgressBar
 * for SdkChromeClient. It keeps the bar pinned to the top of the visible area while the page
 * scrolls.
 */
package cn.uc.un.sdk.core.web;

import android.content.Context;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

public final class SdkWebView extends WebView {
    

    private ProgressBar progressBar = null;
    
    public SdkWebView(Context context) {
        super(context);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // Full width, 5 pixels tall, placed at x=0 and y=0 in the WebView's AbsoluteLayout
        // coordinates.
        AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT, 5, 0, 0);
        progressBar.setLayoutParams(lp);
        addView(progressBar);
    }

    
    // 滚动时让进度条跟随可见区域顶部
    @Override
    protected final void onScrollChanged(int l, int t, int oldl, int oldt) {
        LayoutParams lp = (LayoutParams) progressBar.getLayoutParams();
        lp.x = l;
        lp.y = t;
        progressBar.setLayoutParams(lp);
        super.onScrollChanged(l, t, oldl, oldt);
    }
    
    
    public final ProgressBar getProgressBar()
    {
        return this.progressBar;
    }


}
