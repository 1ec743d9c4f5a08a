/*
 * Handles window.prompt calls forwarded by SdkChromeClient. The four-character action code must be
 * in allowedActions. Each code then either sets the title, returns the value of
 * AppCommonConfig.getChannelId or getSi through the prompt result, or starts a game download.
 * Parameters are cut from the raw message at fixed offsets, dropping its last character.
 */
package cn.uc.un.sdk.core.web;

import android.webkit.JsPromptResult;
import android.widget.Toast;

import cn.uc.un.sdk.common.AppCommonConfig;
import cn.uc.un.sdk.common.AppContext;
import cn.uc.un.sdk.common.log.Logger;
import cn.uc.un.sdk.core.gamedownload.GameDownloadLauncher;

import java.util.HashSet;

/**
 * js交互分发控制器
 *
 */
public  class JsBridgeDispatcher {

    private static String TAG = JsBridgeDispatcher.class.getSimpleName();
    
    /**
     * Public and mutable. A code added elsewhere passes the first check but still falls to the
     * error branch in dispatch unless it is handled there.
     */
    public static HashSet allowedActions = new HashSet(16);
    static {
        allowedActions.add("SVTL");
        allowedActions.add("CHID");
        allowedActions.add("GTSI");
        allowedActions.add("RQDL");
    }
    
    private static String extractPayload(String jsData)
    {
        String payload = "";
        try {
            // Messages of 16 characters or fewer yield the empty string, either directly or
            // through the caught exception; a 20-character message gives characters 15 to 18.
            payload = jsData.substring(15,jsData.length() - 1);
        } catch (Exception e) {
            
        }
        return payload;
    }
    
    

    
    
    /**
     * 分发到js handler
     */
    public static boolean dispatch(final String action, final String jsData, final SdkChromeClient chromeClient, final JsPromptResult jsResult)
    {
        if(!allowedActions.contains(action))
        {
            // Unknown codes still confirm the prompt, with an empty value, so the page's prompt
            // call completes.
            jsResult.confirm("");
            return false;
        }

        if("SVTL".equals(action))
        {
        String payload = extractPayload(jsData);
        if(payload == null) return false; // empty string is allowed
        if("empty".equals(payload)){
            chromeClient.setTitle(AppCommonConfig.getTitle());
        } else {
            chromeClient.setTitle(payload);
        }
        jsResult.confirm();
        }
        else if("CHID".equals(action))
        {
            jsResult.confirm(AppCommonConfig.getChannelId());
        }
        else if("GTSI".equals(action))
        {
            jsResult.confirm(AppCommonConfig.getSi());
        }
        else if("RQDL".equals(action))
        {
            int gameId = parseDownloadId(jsData);
            // Both parse failures (-1) and a negative number parsed from the message take this
            // branch; the page receives "download" either way.
            if(gameId<0){
                Toast.makeText(AppContext.currentContext, "下载请求非法,请重试", Toast.LENGTH_SHORT).show();
            } else {
                GameDownloadLauncher.startGameDownload(gameId);
            }
            jsResult.confirm("download");
        } else {
            Logger.error(TAG, "dispatch", "JsBridge", "error js call", null, 102);
            return false;
        }
        
        return true;
    }
    
    private static int parseDownloadId(String jsData) {
        int rtnValue = -1;
        try {
            // Messages of 23 characters or fewer fail here, since the slice is empty or out of
            // range, and give -1.
            String sId = jsData.substring(22, jsData.length() - 1);
            rtnValue = Integer.parseInt(sId);
        } catch (Exception e) {

        }
        return rtnValue;
    }

}
