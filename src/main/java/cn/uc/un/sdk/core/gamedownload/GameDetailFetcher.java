/*
 * Background thread that fetches a game's details and turns them into a download task. It first
 * posts a highlight runnable to the UI thread. It then synchronously posts the game id and channel
 * id to the game detail endpoint. If no data object comes back, a not-found toast is posted.
 * Otherwise the fields are read with defaults, logged, and packed into a TaskInfo that is handed
 * to ServiceClient. UI work happens only when the shared current context is an Activity.
 */
package cn.uc.un.sdk.core.gamedownload;

import android.app.Activity;

import cn.uc.un.sdk.common.AppCommonConfig;
import cn.uc.un.sdk.common.AppContext;
import cn.uc.un.sdk.common.http.SDKHttpWorker;
import cn.uc.un.sdk.common.log.Logger;
import cn.uc.un.sdk.common.util.JsonUtil;
import cn.uc.un.sdk.core.downloader.dispatch.ServiceClient;
import cn.uc.un.sdk.core.downloader.dispatch.TaskUtils;
import cn.uc.un.sdk.core.downloader.info.TaskInfo;

import org.json.JSONObject;

final class GameDetailFetcher extends Thread
{
    /**
     * Id sent in the request. The task itself is built from the id returned in the response.
     */
    final int gameId;
    
    GameDetailFetcher(int gameId) {
        super();
        this.gameId = gameId;
    }
    
    @Override
    public final void run()
    {
        // 立即让按钮开始闪动
        if (AppContext.currentContext instanceof Activity)
        {
            ((Activity)AppContext.currentContext).runOnUiThread(new DownloadButtonHighlighter(this));
        }
        
        
        JSONObject requestBody = new JSONObject();
        // 调用接口获取下载地址
        JsonUtil.put(requestBody, "gameId", String.valueOf(this.gameId));
        String chId = AppCommonConfig.getChannelId();
        JsonUtil.put(requestBody, "chId", chId);
        try
        {
            // Blocking network call, which is why this work runs on its own thread.
            JSONObject jsonObj =
                SDKHttpWorker.syncPost("/mapi/game.detail", requestBody, AppContext.currentContext).getData();
            
            if (jsonObj == null)
            {
                // With no Activity context the missing game is not reported to the user, and the
                // thread simply ends.
                if (AppContext.currentContext instanceof Activity)
                {
                    ((Activity)AppContext.currentContext).runOnUiThread(new GameNotFoundToast(this));
                }
            }
            else
            {
                // Missing fields fall back to defaults (0, empty strings, "0.0" for size), so a
                // task is still created from partial data.
                int gameId = JsonUtil.getJsonInt(jsonObj, "gameId", 0);
                
                String name = JsonUtil.getJsonString(jsonObj, "name", "");
                
                String downloadUrl = JsonUtil.getJsonString(jsonObj, "downloadUrl", "");
                
                String logoUrl = JsonUtil.getJsonString(jsonObj, "logoUrl", "");
                
                String shortDesc = JsonUtil.getJsonString(jsonObj, "instruction", "");
                
                String category = JsonUtil.getJsonString(jsonObj, "category", "");
                
                String packageSize = JsonUtil.getJsonString(jsonObj, "size", "0.0");
                
                Logger.debug(GameDownloadLauncher.TAG,
                    "requestDownload",
                    "从接口获得的游戏ID" + Integer.toString(gameId));
                Logger.debug(GameDownloadLauncher.TAG, "requestDownload", "从接口获得的下载链接" + downloadUrl);
                Logger.debug(GameDownloadLauncher.TAG, "requestDownload", "从接口获得的logo地址" + logoUrl);
                Logger.debug(GameDownloadLauncher.TAG,
                    "requestDownload",
                    "从接口获得的shortDesc" + shortDesc);
                Logger.debug(GameDownloadLauncher.TAG,
                    "requestDownload",
                    "从接口获得的category" + category);
                // The version is fixed at "v1.0" and the last argument is left empty, whatever the
                // response holds.
                TaskInfo task =
                    TaskUtils.createTaskInfo(gameId, downloadUrl, logoUrl, name, "v1.0", "");
                
                // 设置不是Wifi才能下
                task.setWifiOnly(false);
                // Category, size and description are not passed to createTaskInfo, so they travel
                // as strings in the task's bundle under package_* keys.
                task.getBundle().putString("package_category", category);
                
                // 将关于游戏包的信息放入Bundle
                task.getBundle().putString("package_size", packageSize);
                
                // 将关于游戏包的信息放入Bundle
                task.getBundle().putString("package_desc", shortDesc);
                
                ServiceClient.getInstance().createTask(task);
            }
        }
        catch (Exception e)
        {
            // Any failure in the request, parsing or task creation ends the thread here with only
            // a log entry.
            Logger.error(GameDownloadLauncher.TAG, "checkUpdate", "自动更新失败", e);
        }
        
    }
}
