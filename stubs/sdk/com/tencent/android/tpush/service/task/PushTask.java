package com.tencent.android.tpush.service.task;

import android.content.Context;

/**
 * 信鸽推送 SDK（Tencent XG push）的替身：只有 TaskRunner 读取的字段。
 */
class PushTask {
	Context context;
	Object data;
	Object callback;
}
