/*
 * WebViewClient that records each page URL as it starts loading and shows a toast when no network
 * is available. It keeps link navigation inside the same WebView, sending the current page's
 * original URL as the Referer header.
 */
package cn.uc.un.sdk.core.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import cn.uc.un.sdk.common.AppContext;
import cn.uc.un.sdk.common.util.APNUtil;
import cn.uc.un.sdk.core.activity.CoreActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 自定义的WebViewClient
 */
public final class SdkWebViewClient extends WebViewClient {


    public CoreActivity activity = null;
    private Context context = null;
    
    /**
     * Reused across navigations; each call overwrites the single Referer entry.
     */
    Map headers = new HashMap();


    public SdkWebViewClient(CoreActivity activity, Context context){
        super();
        this.activity = activity;
        this.context = context;
    }
    
    /**
     * 开始加载Url时调用，网络不可用时给出提示
     */
    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Stored before the network check, so the URL is recorded even when the load is likely to
        // fail.
        AppContext.lastWebUrl = url;
        if (!APNUtil.isNetworkAvailable(AppContext.applicationContext)) {
            Toast.makeText(AppContext.applicationContext, "亲,您的网络不太给力哟~请检查一下吧~", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * 不做处理
     */
    @Override
    public final void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {

    }

    /**
     * 加载Url出错
     */
    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public final  boolean shouldOverrideUrlLoading(WebView view, String url) {
        headers.put("Referer", view.getOriginalUrl());
        // Returning true tells the WebView the load was handled here, so it does not also load the
        // URL itself.
        view.loadUrl(url, headers);
        return true;
    }
}
