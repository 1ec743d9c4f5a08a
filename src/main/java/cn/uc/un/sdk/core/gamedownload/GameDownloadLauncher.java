/*
 * Starts a game download by game id. When the network is available it spawns a GameDetailFetcher
 * thread; otherwise it shows a short toast asking the user to connect. Exceptions are logged, not
 * thrown.
 */
package cn.uc.un.sdk.core.gamedownload;

import android.widget.Toast;

import cn.uc.un.sdk.common.AppContext;
import cn.uc.un.sdk.common.log.Logger;
import cn.uc.un.sdk.common.util.APNUtil;
import cn.uc.un.sdk.core.downloader.storage.ReportKeys;

public class GameDownloadLauncher implements ReportKeys
{
    
    /**
     * 日志标签
     */
    public static final String TAG = GameDownloadLauncher.class.getSimpleName();
    
    
    public static void startGameDownload(int gameId)
    {
        try
        {
            // Checked before the thread starts, so no request is attempted offline.
            if (APNUtil.isNetworkAvailable(AppContext.currentContext))
            {
                // The detail request and task creation run on this new thread, so the method
                // returns right away.
                GameDetailFetcher getter = new GameDetailFetcher(gameId);
                getter.start();
            }
            else
            {
                Toast.makeText(AppContext.currentContext, "请连接网络再尝试下载游戏..", Toast.LENGTH_SHORT)
                    .show();
            }
        }
        catch (Exception e)
        {
            Logger.error(TAG,
                "backGameBtn.onClick",
                "excepiton",
                e.getMessage(),
                e,
                102);
        }
    }
}
