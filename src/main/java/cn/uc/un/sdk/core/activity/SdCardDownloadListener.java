/*
 * WebView download callback attached in CoreActivity.createContentView. For each download request
 * it asks FileUtil.isSDCardMounted; when storage is reported unavailable, it shows a long toast
 * through the application context, which is the only action onDownloadStart takes.
 */
package cn.uc.un.sdk.core.activity;

import android.app.Activity;
import android.webkit.DownloadListener;
import android.widget.Toast;

import cn.uc.un.sdk.common.util.FileUtil;

final class SdCardDownloadListener implements DownloadListener {
	SdCardDownloadListener(CoreActivity coreActivity, Activity activity) {
		this.coreActivity = coreActivity;
		this.activity = activity;
	}

	final CoreActivity coreActivity;
	final Activity activity;

	@Override
	public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

 
		if (!FileUtil.isSDCardMounted()) { // true : mounted
			Toast.makeText(activity.getApplicationContext(), "您的存储卡处于不可用状态,请检查", Toast.LENGTH_LONG).show();
		}
	}
}
