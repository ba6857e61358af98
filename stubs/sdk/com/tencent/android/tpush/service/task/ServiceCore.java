package com.tencent.android.tpush.service.task;

import android.content.Context;

/**
 * 信鸽推送 SDK（Tencent XG push）的替身：应用不使用推送，方法什么也不做。
 */
class ServiceCore {
	static void connectMessage(Object connectInfo, Object runner, Object callback) {
	}

	static void sendBackRequstType(Context context, Object data, Object callback) {
	}
}
