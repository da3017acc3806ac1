/* Stand-in for the Tencent XG push SDK (not served by any registry): a notification click or clear read from the
 * feedback broadcast. */
package com.tencent.android.tpush;

import android.content.Intent;

public class XGPushClickedResult {
	public static final long NOTIFACTION_CLICKED_TYPE = 0L;
	public static final long NOTIFACTION_DELETED_TYPE = 2L;
	private final long actionType;
	private final String customContent;

	XGPushClickedResult(Intent intent) {
		actionType = intent.getLongExtra(XGPushBaseReceiver.EXTRA_ACTION_TYPE, NOTIFACTION_CLICKED_TYPE);
		customContent = intent.getStringExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT);
	}

	public long getActionType() {
		return actionType;
	}

	public String getCustomContent() {
		return customContent;
	}
}
