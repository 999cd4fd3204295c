/*
 * Runs when the player is prepared: marks the controller as playing and starts playback only with
 * sound on; otherwise the player stays prepared and silent until the timeout stops it.
 */
package jp.co.mitenex.android.apps.sleepingfriend.utilities;

import android.media.MediaPlayer;

// 準備完了でアラーム鳴動（サウンドONなら再生）
final class PreparedAction implements MediaPlayer.OnPreparedListener {

	private AlarmController controller;

	PreparedAction(AlarmController controller) {
		this.controller = controller;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		controller.playing = true;
		if (controller.getSoundOn())
			controller.player.start();
	}
}
