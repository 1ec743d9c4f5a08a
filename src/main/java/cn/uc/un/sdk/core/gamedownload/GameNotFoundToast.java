/*
 * Runnable that GameDetailFetcher posts to the UI thread when the detail request returns no data.
 * It shows a short toast asking the user to retry.
 */
package cn.uc.un.sdk.core.gamedownload;

import android.widget.Toast;

import cn.uc.un.sdk.common.AppContext;

final class GameNotFoundToast implements Runnable
{
    final GameDetailFetcher fetcher;
    
    GameNotFoundToast(GameDetailFetcher fetcher) {
        super();
        this.fetcher = fetcher;
    }
    
    @Override
    public final void run()
    {
        Toast.makeText(AppContext.currentContext,
            "Oh no~ 游戏数据不存在,请重试。",
            Toast.LENGTH_SHORT).show();
    }
}
