/*
 * Runnable that, when run, passes its ConnectTask's connect info and runner to
 * ServiceCore.connectMessage.
 */
package com.tencent.android.tpush.service.task;

class ConnectRunner implements Runnable {
	final ConnectTask task;

	ConnectRunner(ConnectTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		ServiceCore.connectMessage(task.connectInfo, task.runner, null);
	}
}
