/*
 * Activity hosting an SDK web page beneath a custom title bar. onCreate publishes itself into the
 * static AppContext fields and loads the config. createContentView then builds a vertical
 * LinearLayout: a title bar with a back button, divider, page title and download button, sized
 * from the screen and coloured from the "theme" property, followed by a WebView that resumes
 * AppContext.lastWebUrl or opens the configured domain. The download service client is connected
 * in createContentView, onRestart and onResume, and released in closeActivity, which also clears
 * those statics and finishes. The back key walks WebView history first, then needs two presses
 * within 800 ms to close.
 */
package cn.uc.un.sdk.core.activity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebSettings;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.uc.un.sdk.common.AppCommonConfig;
import cn.uc.un.sdk.common.AppContext;
import cn.uc.un.sdk.common.http.sdk.protocol.ClientEx;
import cn.uc.un.sdk.common.log.LogUploader;
import cn.uc.un.sdk.common.log.Logger;
import cn.uc.un.sdk.common.util.APNUtil;
import cn.uc.un.sdk.common.util.AssetsHelper;
import cn.uc.un.sdk.common.util.StringUtil;
import cn.uc.un.sdk.core.schedule.LogUploadScheduler;
import cn.uc.un.sdk.core.web.SdkChromeClient;
import cn.uc.un.sdk.core.web.SdkWebView;
import cn.uc.un.sdk.core.web.SdkWebViewClient;
import cn.uc.un.sdk.core.downloader.dispatch.ServiceClient;
import cn.uc.un.sdk.core.downloader.dispatch.TaskInfoManager;
import cn.uc.un.sdk.core.downloader.ui.DpUtils;
import cn.uc.un.sdk.core.downloader.ui.DrawableFactory;
import cn.uc.un.sdk.core.ui.HighlightImageView;

import java.util.HashMap;
import java.util.Properties;

public class CoreActivity extends Activity {
    private static String logTag = CoreActivity.class.getSimpleName();
    private TextView titleView = null;
    private SdkWebView webView = null;
    private HighlightImageView backButton = null;
    /**
     * Static so that highlightDownloadButton can reach it without an instance; each
     * createContentView call replaces it with the newest button.
     */
    private static HighlightImageView downloadButton = null ;
    private TextView dividerView = null;
    /**
     * Time in ms of the first back press of a pending exit attempt; 0 means no attempt is pending.
     */
    private long firstBackPressTime = 0l;
    private long secondBackPressTime = 0l;
    /**
     * Assigned the parent activity in createContentView, so it stays null until that runs;
     * closeActivity and the exit toast use it.
     */
    Context context = null;

    //标题栏背景色，取配置中的theme颜色；解析失败时为#292929。
    private int backgroundColor = Color.rgb(51, 51, 51);

    /**
     * Kept as the default when no properties are loaded, and restored to this same value when the
     * theme fails to parse.
     */
    private int borderColor = Color.rgb(71, 71, 71);
    private int shadowColor = Color.rgb(60, 60, 60);

    // 标题栏分割线的颜色，默认为黑色
    private int dividerColor = Color.BLACK;

    //标题栏上返回按钮和下载按钮的尺寸
    private int iconSize ;
    /**
     * Both get DpUtils.scaleSize(48) in createContentView, so they are 0 before it runs; they size
     * the buttons' layout boxes, while the bitmaps inside are scaled separately to
     * DpUtils.getIconSize().
     */
    private int downloadIconSize ;

    private DownloadManager downloadManager = null;

    /**
     * Returns a map with "layout" (the root LinearLayout) and "webview". AppContext.currentContext
     * must already be set, because DpUtils and the image loader's configuration builder read it.
     */
    public HashMap createContentView(Activity parentActivity) {
        // Download task state and the service connection are set up before any view; unlike
        // onRestart and onResume, a failure here is not caught and leaves createContentView.
        TaskInfoManager.init();
        ServiceClient serviceClient = ServiceClient.getInstance();
        serviceClient.connect();

        // Must come before scaleSize, which depends on the context set here.
        DpUtils.setContext(AppContext.currentContext);
        iconSize = DpUtils.scaleSize(48); //标题上按钮大小尺寸
        downloadIconSize = DpUtils.scaleSize(48) ; //下载icon图标大小尺寸

        Logger.info(logTag, "createContentView", "SDK Version:" + Build.VERSION.SDK);
        // Orientation picks one of two sizing branches below, for both the title height and the
        // divider margin.
        int currentorientation = parentActivity.getResources().getConfiguration().orientation;
        HashMap result = new HashMap(2);
        context = parentActivity;
        LinearLayout layout = new LinearLayout(parentActivity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);

        WindowManager windowManager = (WindowManager) parentActivity.getSystemService(Context.WINDOW_SERVICE);
        int screenheight = windowManager.getDefaultDisplay().getHeight();
        int screenwidth = windowManager.getDefaultDisplay().getWidth();
        DpUtils.scaleSize(8);
        //预加载元素各处尺寸、大小
        int titleheight=0;
        int screenDivSize=screenwidth;

        // Portrait: a width of 1440 gives screenDivSize 1028 (1440/1.4); 480 stays 480, then drops
        // below 600 to 400; 1080 is not above 1080 and stays 1080. Title height is height/14, e.g.
        // 2560/14 = 182.
        if(currentorientation==Configuration.ORIENTATION_PORTRAIT)//竖屏
        {
            if(screenwidth>1080)	screenDivSize=(int)(screenwidth/1.4);
            if(screenDivSize<600)	screenDivSize=(int)(screenDivSize/1.2);
            titleheight=screenheight/14;
        }
        else//横屏
        {
            // Landscape: a height of 1080 gives 154, not above 200, so with width 2560 (>1000) it
            // becomes 140; a height of 1440 gives 205, above 200, so it becomes 136. screenDivSize
            // is width/1.3, e.g. 1920 gives 1476.
            titleheight=screenheight/7;
            if(titleheight>200)titleheight=(int)(titleheight/1.5);
            else if(screenwidth>1000)titleheight=(int)(titleheight/1.1);

            screenDivSize=(int)(screenwidth/1.3);
        }

        Properties prop = AppCommonConfig.getProperties();
        // With no properties, every colour keeps its field default.
        if (prop != null) {
            try {
                // Any exception while parsing the theme goes to the catch below; the derived
                // colours are only set once parsing succeeds.
                backgroundColor = Color.parseColor(prop.getProperty("theme"));

                int shadowR = Color.red(backgroundColor);
                int shadowG = Color.green(backgroundColor);
                int shadowB = Color.blue(backgroundColor);
                // Each channel is darkened by 20 for the shadow and by 10 for the border, or
                // halved when too small to subtract, so it never goes negative. Example: #3366CC
                // (51,102,204) gives shadow (31,82,184) and border (41,92,194); a channel of 15
                // becomes 7 and 5.
                shadowR = shadowR > 20 ? (shadowR - 20) : shadowR / 2;
                shadowG = shadowG > 20 ? (shadowG - 20) : shadowG / 2;
                shadowB = shadowB > 20 ? (shadowB - 20) : shadowB / 2;
                int borderR = Color.red(backgroundColor);
                int borderG = Color.green(backgroundColor);
                int borderB = Color.blue(backgroundColor);
                borderR = borderR > 10 ? (borderR - 10) : borderR / 2;
                borderG = borderG > 10 ? (borderG - 10) : borderG/ 2;
                borderB = borderB > 10 ? (borderB - 10) : borderB/ 2;

                //分割线的颜色和边框色一致
                borderColor = Color.rgb(borderR, borderG, borderB);
                dividerColor = borderColor ;
                shadowColor = Color.rgb(shadowR, shadowG, shadowB);

            } catch (Exception e) {
                // On failure the background becomes (41,41,41) and the border is reset, while
                // dividerColor stays black and shadowColor keeps its default.
                Logger.error(logTag, "createContentView", "", e);
                backgroundColor = Color.rgb(41, 41, 41);
                borderColor = Color.rgb(71, 71, 71);
            }
        }

        RelativeLayout titleLayout = new RelativeLayout(parentActivity);
        titleLayout.setBackgroundColor(backgroundColor);  //标题条的背景颜色
        RelativeLayout.LayoutParams titleLayoutPm = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        // The fixed pixel height replaces WRAP_CONTENT, so the bar is exactly titleheight tall.
        titleLayoutPm.height = titleheight;
        titleLayout.setLayoutParams(titleLayoutPm);


        /**左侧布局 --start*/
        backButton = new HighlightImageView(parentActivity, (byte) 0);
        DpUtils.getScreenWidth();
        Bitmap bmpImg = AssetsHelper.getBitmapFromAsset("undrawable/ic_action_back.png");
        // ScaleType.CENTER below draws this pre-scaled bitmap unscaled in the middle of the
        // iconSize box.
        backButton.setImageDrawable(new BitmapDrawable(DrawableFactory.scaleBitmap(bmpImg, DpUtils.getIconSize(), DpUtils.getIconSize())));
        backButton.setScaleType(ScaleType.CENTER);
        RelativeLayout.LayoutParams bckBtnPm = new RelativeLayout.LayoutParams(iconSize, iconSize);
        bckBtnPm.addRule(RelativeLayout.ALIGN_PARENT_LEFT);  //与父布局左边缘对齐
        bckBtnPm.addRule(RelativeLayout.CENTER_VERTICAL);
        titleLayout.addView(backButton, bckBtnPm);

        this.dividerView = new TextView(parentActivity);
        this.dividerView.setBackgroundColor(dividerColor);  // 设置标题分割线颜色
        // A 2 px wide, half-bar-high vertical line, centred vertically.
        RelativeLayout.LayoutParams dividerLpm= new RelativeLayout.LayoutParams(2,titleheight / 2);
        dividerLpm.addRule(RelativeLayout.CENTER_VERTICAL);

        // Left margin examples: portrait width 720 gives 720/7-3 = 99; portrait width 1440 gives
        // 1028/7-14 = 132; landscape width 1920 gives 1476/10 = 147.
        if(currentorientation == Configuration.ORIENTATION_PORTRAIT)
        {
            if(screenwidth<1000)
                dividerLpm.setMargins((screenDivSize / 7)  - 3, 0, 0, 0);
            else
                dividerLpm.setMargins((screenDivSize / 7)  - 14, 0, 0, 0);
        }
        else
            dividerLpm.setMargins(screenDivSize / 10, 0, 0, 0);

        titleLayout.addView(this.dividerView, dividerLpm);
        /**左侧布局 --end*/



        /**中间布局 -- start */
        this.titleView = new TextView(parentActivity);
        // The chrome client later receives this view through setTitleView.
        this.titleView.setText(AppCommonConfig.getTitle());

        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(17f);
        RelativeLayout.LayoutParams titleLayoutPM = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // For a boolean rule such as CENTER_IN_PARENT, any non-zero second argument turns the rule
        // on, so the title is centred in the bar.
        titleLayoutPM.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.CENTER_VERTICAL);
        titleLayoutPM.setMargins(0, 20, 0, 0);  //标题向下偏移20px，调整样式用。
        titleLayout.addView(this.titleView, titleLayoutPM);
        /**中间布局 -- end*/


        /**右侧布局 -- start*/
        DpUtils.setContext(parentActivity);
        // DpUtils now points at parentActivity rather than AppContext.currentContext; onCreate
        // passes itself as both, so they agree on that path.
        downloadButton = new HighlightImageView(parentActivity, (byte) 0);
        downloadButton.clearAnimation();
        downloadButton.setImageDrawable(new BitmapDrawable(DrawableFactory.scaleBitmap(
                  AssetsHelper.getBitmapFromAsset("undrawable/ic_action_download.png"), DpUtils.getIconSize(), DpUtils.getIconSize())));
        downloadButton.setScaleType(ScaleType.CENTER);
        // A new params object is created, so the title's params already added above are not
        // changed.
        titleLayoutPM = new RelativeLayout.LayoutParams(downloadIconSize, downloadIconSize);
        titleLayoutPM.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        titleLayoutPM.addRule(RelativeLayout.CENTER_VERTICAL);
        titleLayout.addView(downloadButton, titleLayoutPM);

        /**布局按钮事件 --start*/
        backButton.setOnClickListener(new CloseClickListener(CoreActivity.this));
        // The close listener reads this CoreActivity's context field when clicked; the download
        // listener starts its activity from parentActivity.
        downloadButton.setOnClickListener(new DownloadListClickListener(CoreActivity.this,parentActivity));

        /**布局按钮事件 --end*/
        layout.addView(titleLayout);

        /** web视图 -- start */
        webView = new SdkWebView(parentActivity);
        // The chrome client gets the WebView's progress bar and, below, the title view.
        SdkChromeClient sdkChromeClient = new SdkChromeClient(webView.getProgressBar());
        sdkChromeClient.setTitleView(this.titleView);

        WebSettings settings = webView.getSettings();
        webView.setWebViewClient(new SdkWebViewClient(CoreActivity.this, parentActivity));
        webView.setWebChromeClient(sdkChromeClient);

        settings.setJavaScriptEnabled(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        // The cache mode is chosen once, when the view is built. With a network the default mode
        // is used; offline, cached pages are preferred even if stale.
        if (APNUtil.isActiveNetworkAvailable(parentActivity)) {
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Appends an SDK token to the platform default user agent.
        settings.setUserAgentString(settings.getUserAgentString() + " UGameUNSDK/1.0");
        webView.setDownloadListener(new SdCardDownloadListener(CoreActivity.this, parentActivity));

        // closeActivity clears lastWebUrl, so a fresh open after closing starts at the configured
        // domain.
        if (!StringUtil.isEmpty(AppContext.lastWebUrl)) {
            webView.loadUrl(AppContext.lastWebUrl);
        } else {
            webView.loadUrl(AppCommonConfig.getSdkWebDomain());
        }
        // FILL_PARENT height gives the WebView the space left below the title bar.
        RelativeLayout.LayoutParams frameLayoutPM = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
        layout.addView(webView, frameLayoutPM);
        /**web视图 -- end*/

        result.put("layout", layout);
        result.put("webview", webView);
        // Stat upload and scheduling failures are only logged, so the layout is still returned.
        try {
            LogUploader.uploadRealtimeStat("open");
            LogUploadScheduler.schedule();
        } catch (Exception e) {
            Logger.error(logTag, "createContentView", "调用定时任务失败", e);
        }
        // This local variable shadows the field and reads AppContext.currentContext, which the
        // method comment requires to be set.
        Context context = AppContext.currentContext;
        ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(context);
        ImageLoaderConfiguration config = configBuilder.build();
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
        return result;
    }

    /**
     * Does nothing before a content view exists. The alpha runs 0→1 for 300 ms, repeated 3 more
     * times in reverse: four passes, 1.2 s in all. The button also takes focus.
     */
    public static void highlightDownloadButton() {
        if(downloadButton != null) {
            downloadButton.clearAnimation();
            downloadButton.setFocusable(true);
            downloadButton.setFocusableInTouchMode(true);
            final AlphaAnimation ia = new AlphaAnimation(0,1);
            ia.setDuration(300);
            ia.setRepeatCount(3);
            ia.setRepeatMode(Animation.REVERSE);
            downloadButton.setAnimation(ia);
            ia.start();
            downloadButton.requestFocus();
        }
    }

    public static void closeActivity(Context context) {
        // Service release failures are ignored, so the cleanup below still runs.
        try {
            ServiceClient.getInstance().releaseService();
            ServiceClient.getInstance().disconnect();
        } catch (Exception e) {

        }

        try{
            // For a null or non-Activity context, only the service release above happens; the
            // statics stay set and nothing is finished.
            if (context instanceof Activity) {
                LogUploader.uploadRealtimeStat("close");
                // Clearing the statics means a later createContentView needs onCreate, or a
                // caller, to set them again.
                AppContext.lastWebUrl = null;
                AppContext.parentContext = null;
                AppContext.currentContext = null;
                AppContext.applicationContext = null;
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        }catch (Exception e) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These statics and loadProp must precede createContentView, which reads the context,
        // properties and title.
        AppContext.currentContext = this;
        AppContext.parentContext = this;
        AppContext.applicationContext = this.getApplicationContext();
        AppContext.ex = new ClientEx();
        AppCommonConfig.loadProp();
        DpUtils.setContext(AppContext.currentContext);
        // Only the layout entry is used; the webview entry of the map is ignored here.
        setContentView((LinearLayout) createContentView(this).get("layout"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true only when WebView history consumed the press; the exit-timer paths and all
        // other keys return false.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null) {
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            } else {
                if(!webView.canGoBack()){
                    // A first press 800 ms or more old is dropped. Example: a press at t=0 shows
                    // the toast; a press at t=500 closes; a press at t=900 is reset here and
                    // becomes a new first press with a new toast.
                    if(firstBackPressTime != 0l &&System.currentTimeMillis()-firstBackPressTime>=800l)
                        firstBackPressTime=0l;
                    if(firstBackPressTime==0l) {
                        firstBackPressTime = System.currentTimeMillis();
                        Toast.makeText(context,"再按一次可以退出应用",20).show();
                    }else{
                        secondBackPressTime=System.currentTimeMillis();
                        if(secondBackPressTime-firstBackPressTime<=800l)
                            closeActivity(context);
                        else
                            firstBackPressTime=0l;
                    }
                }
            }
        }

        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRestart() {
        // Reconnects after the activity was stopped; failures are ignored. After a restart both
        // this and onResume call connect, and on first launch onResume follows createContentView's
        // own connect.
        try {
            TaskInfoManager.init();
            ServiceClient serviceClient = ServiceClient.getInstance();
            serviceClient.connect();
        } catch (Exception e) {
        }
        super.onRestart();
    }

    @Override
    public void onResume() {
        try {
            TaskInfoManager.init();
            ServiceClient serviceClient = ServiceClient.getInstance();
            serviceClient.connect();
        } catch (Exception e) {
        }
        super.onResume();


    }

}
