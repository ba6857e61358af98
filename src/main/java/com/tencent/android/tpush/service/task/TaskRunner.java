/*
 * Runnable that forwards its PushTask's context, data and callback to
 * ServiceCore.sendBackRequstType when run.
 */
package com.tencent.android.tpush.service.task;

class TaskRunner implements Runnable {
	final PushTask task;

	TaskRunner(PushTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		ServiceCore.sendBackRequstType(task.context, task.data, task.callback);
	}
}
