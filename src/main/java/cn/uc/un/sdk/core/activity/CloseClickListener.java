/*
 * Back-button click handler that closes the SDK screen by passing the stored activity's context to
 * CoreActivity.closeActivity.
 */
package cn.uc.un.sdk.core.activity;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {
	CloseClickListener(CoreActivity coreActivity) {
		this.coreActivity = coreActivity;
	}

	final CoreActivity coreActivity;
	@Override
	public final void onClick(View v) {
		CoreActivity.closeActivity(coreActivity.context);
	}


}
