package com.tencent.android.tpush.service.task;

/**
 * 信鸽推送 SDK（Tencent XG push）的替身：只有 ConnectRunner 读取的字段。
 */
class ConnectTask {
	Object connectInfo;
	Object runner;
}
