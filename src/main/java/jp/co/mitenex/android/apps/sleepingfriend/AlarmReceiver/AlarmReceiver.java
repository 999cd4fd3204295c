/*
 * Broadcast receiver targeted by the alarm that AlarmController schedules; on delivery it gets the
 * shared controller with this Context and starts the alarm ringing.
 */
package jp.co.mitenex.android.apps.sleepingfriend.AlarmReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.mitenex.android.apps.sleepingfriend.utilities.AlarmController;

// AlarmManagerからの予約ブロードキャストでアラームを開始
public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		AlarmController.getInstance(context).startAlarm();
	}
}
