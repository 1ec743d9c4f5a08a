/*
 * A Runnable that calls the static CoreActivity.highlightDownloadButton, so it needs no activity
 * instance. The constructor only stores the GameDetailFetcher it is given.
 */
package cn.uc.un.sdk.core.gamedownload;

import cn.uc.un.sdk.core.activity.CoreActivity;

/**
 * Runnable for the UI thread that starts the download button blinking.
 */
final class DownloadButtonHighlighter implements Runnable
{
    final GameDetailFetcher fetcher;
    
    DownloadButtonHighlighter(GameDetailFetcher fetcher) {
        super();
        this.fetcher = fetcher;
    }
    
    @Override
    public final void run()
    {
        // Any failure is swallowed, so it never propagates on the UI thread.
        try
        {
            CoreActivity.highlightDownloadButton();
        }
        catch (Exception e)
        {
        }
    }
}
