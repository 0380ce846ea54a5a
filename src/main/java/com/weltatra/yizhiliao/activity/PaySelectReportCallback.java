/*
 * When its HTTP request succeeds, shows the report-success string as a toast on the
 * payment-selection screen. Failures reach an empty onFailure and give the user no feedback.
 */
package com.weltatra.yizhiliao.activity;

import com.live.heyoar.R;
import com.weltatra.web.callback.HttpCallback;

import java.util.Map;

class PaySelectReportCallback extends HttpCallback {
	PaySelectReportCallback(PaySelectActivity activity){
		this.activity = activity;
	}

	final PaySelectActivity activity;

	@Override
	public void onSuccess(final String msg) {
		activity.showToast(activity.getResources().getString(R.string.retport_succ));
	}

	@Override
	public void onFailure(Map<String, ?> args) {
		// failures are ignored
	}
}
