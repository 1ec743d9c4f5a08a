/*
 * Download-button click handler: each click builds an explicit Intent for DownloadListActivity and
 * starts it from the parent activity handed over by CoreActivity.createContentView, so the list
 * opens above that activity.
 */
package cn.uc.un.sdk.core.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import cn.uc.un.sdk.common.activity.DownloadListActivity;

final class DownloadListClickListener implements View.OnClickListener {
	DownloadListClickListener(CoreActivity coreActivity, Activity parentActivity) {
		this.coreActivity = coreActivity;
		this.activity = parentActivity;
	}

	final CoreActivity coreActivity;
	final Activity activity;
	@Override
	public final void onClick(View v) {
		Intent intent = new Intent(activity, DownloadListActivity.class);
		activity.startActivity(intent);
	}
}
