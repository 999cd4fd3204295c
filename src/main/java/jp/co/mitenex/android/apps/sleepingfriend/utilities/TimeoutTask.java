/*
 * Adds no behaviour: running it calls stopAlarm just as StopTask does.
 */
package jp.co.mitenex.android.apps.sleepingfriend.utilities;

// アラーム停止 1分 タイマー（停止はStopTaskと同じ）
final class TimeoutTask extends StopTask {

	TimeoutTask(AlarmController controller) {
		super(controller);
	}
}
