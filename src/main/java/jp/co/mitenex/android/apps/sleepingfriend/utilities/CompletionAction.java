/*
 * Playback-finished listener that queues the controller's stop task on its stop handler, so
 * stopAlarm runs as a posted task rather than inside the callback.
 */
package jp.co.mitenex.android.apps.sleepingfriend.utilities;

import android.media.MediaPlayer;

// 再生終了で停止タスクを投げる
final class CompletionAction implements MediaPlayer.OnCompletionListener {

	private AlarmController controller;

	CompletionAction(AlarmController controller) {
		this.controller = controller;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		controller.stopHandler.post(controller.stopTask);
	}
}
