/*
 * Runnable that stops the controller's alarm; CompletionAction posts it and TimeoutTask extends
 * it.
 */
package jp.co.mitenex.android.apps.sleepingfriend.utilities;

// 音楽停止用タスク
class StopTask implements Runnable {

	private AlarmController controller;

	StopTask(AlarmController controller) {
		this.controller = controller;
	}

	@Override
	public void run() {
		controller.stopAlarm();
	}
}
