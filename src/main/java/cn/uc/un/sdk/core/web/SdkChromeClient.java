/*
 * WebChromeClient that drives the page progress bar, lets the JS bridge set a title view, and
 * answers window.prompt calls. onJsPrompt filters prompts by origin and message length, cuts a
 * four-character action from the message and hands everything to JsBridgeDispatcher. It always
 * returns true, so the WebView never shows its own prompt dialog.
 */
package cn.uc.un.sdk.core.web;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.uc.un.sdk.common.AppCommonConfig;
import cn.uc.un.sdk.common.log.Logger;
import cn.uc.un.sdk.common.util.StringUtil;

/**
 * 用于更新标题和进度条的Helper类
 *
 */
public class SdkChromeClient extends WebChromeClient {

    private static String TAG = SdkChromeClient.class.getSimpleName();
    
    private ProgressBar progressBar = null;
    
    

    public SdkChromeClient(ProgressBar progressBar){
        this.progressBar = progressBar;
    }
    
    private TextView titleView = null;
    

    public final void setTitleView(TextView titleView)
    {
        this.titleView = titleView;
    }
    
    /**
     * setTitleView must have been called first, since titleView starts as null.
     */
    public final void setTitle(String title)
    {
        titleView.setText(title);
    }
    
    /**
     * js window.prompt() 会弹出一个窗口，根据js中传递的action，选择执行对应的操作。
     */
    @Override
    public boolean onJsPrompt(WebView view, String url, String message,
            String defaultValue, JsPromptResult result) {
        String action = null;
        // 只应答与门户页面同源(协议、主机、端口)的页面
        Uri page = Uri.parse(String.valueOf(url));
        Uri portal = Uri.parse(AppCommonConfig.getSdkWebDomain());
        // Uri.getPort gives -1 when no port is written, so a URL that omits the default port and
        // one that names it explicitly count as different origins.
        if(!TextUtils.equals(page.getScheme(), portal.getScheme()) || !TextUtils.equals(page.getHost(), portal.getHost())
                || page.getPort() != portal.getPort())
        {
            result.confirm();
            return true;
        }
        // At least 16 characters are required, which guarantees the action slice from index 5 to 9
        // is in range.
        if(StringUtil.isEmpty(message) || message.length() < 16)
        {
            result.confirm();
            return true;
        }
        
        try {
            action = message.substring(5, 9);
        } catch (Exception e) {
            Logger.error(TAG, "onJsPrompt", "webView handler", e.getMessage(), e, 102);
            result.confirm();
            return true;
        }
        
        
        JsBridgeDispatcher.dispatch(action, message, this, result);
        
        return true;
    }
    
    
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // For example, progress 30 while the bar is hidden shows it; 100 sets the value and then
        // hides the bar until the next load reports less than 100.
        if (newProgress < 100 && progressBar.getVisibility() == ProgressBar.GONE) {
            progressBar.setVisibility(ProgressBar.VISIBLE);
        }
        
        progressBar.setProgress(newProgress);
        
        if (newProgress == 100) {
            progressBar.setVisibility(ProgressBar.GONE);
        }
    }


}
