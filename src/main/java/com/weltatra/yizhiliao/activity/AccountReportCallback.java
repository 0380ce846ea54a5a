/*
 * Shows the report-success string as a toast on the account screen when the request succeeds.
 * onFailure is overridden with an empty body, so a failed request shows nothing.
 */
package com.weltatra.yizhiliao.activity;

import com.live.heyoar.R;
import com.weltatra.web.callback.HttpCallback;

import java.util.Map;

class AccountReportCallback extends HttpCallback {
	AccountReportCallback(AccountActivity activity){
		this.activity = activity;
	}

	final AccountActivity activity;

	@Override
	public void onSuccess(String msg) {
		activity.showToast(activity.getResources().getString(R.string.retport_succ));
	}

	@Override
	public void onFailure(Map<String, ?> args) {
		// failures are ignored
	}
}
