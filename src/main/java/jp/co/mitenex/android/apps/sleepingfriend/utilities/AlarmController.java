/*
 * Keeps one alarm controller per process that holds the alarm settings in fields and writes each
 * change through to AppSettings. It schedules the wake-up broadcast to AlarmReceiver with
 * AlarmManager and plays sound and vibration when the alarm runs. The constructor loads every
 * field from AppSettings once, and each setter then updates both the field and the stored value.
 * startAlarm creates the handlers and the player, prepares the sound and posts a 60-second timeout
 * task. stopAlarm releases the player, stops vibration and removes the posted tasks, so it needs
 * startAlarm to have created both handlers first. cancelAlarm removes the scheduled broadcast by
 * building the same Intent and request code that scheduleAlarm used.
 */
package jp.co.mitenex.android.apps.sleepingfriend.utilities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Vibrator;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Calendar;

import jp.co.mitenex.android.apps.common.io.FileUtils;
import jp.co.mitenex.android.apps.sleepingfriend.AlarmReceiver.AlarmReceiver;

// Software Design パターンのSingletonを採用（アプリ全体でAlarmControllerクラスのインスタンスは1つに統一）
public final class AlarmController {
	// インスタンスをセットするフィールド
	private static AlarmController instance;

	// 設定
	private AppSettings settings;

	// Config用フィールド
	private String alarmTime;

	/**
	 * Indexes both four-entry arrays from getSoundFiles and getSoundNames, so it must stay in the
	 * range 0 to 3.
	 */
	private Integer soundIndex;

	// Function用フィールド
	private int snoozeTimes;

	/**
	 * These boxed flags start as false, but the constructor always replaces them with the stored
	 * values.
	 */
	private Boolean vibrate = false;

	private Boolean alarmOn = false;

	private Boolean soundOn = false;

	private Boolean snoozeOn = false;

	/**
	 * startAlarm creates the player only when it is null, and stopAlarm releases it and sets it
	 * back to null, so every start after a stop gets a fresh player.
	 */
	MediaPlayer player;

	/**
	 * startAlarm returns at once while this is true. stopAlarm and cancelAlarm reset it to false.
	 */
	boolean playing;

	/**
	 * Fetched from the system only when vibration is on, and dropped again in stopAlarm.
	 */
	private Vibrator vibrator;

	/**
	 * Carries stopTask, which stopAlarm removes before it sets the handler to null.
	 */
	Handler stopHandler;

	/**
	 * Runs timeoutTask 60000 ms after startAlarm.
	 */
	private Handler timeoutHandler;

	// コンテキストはフィールドとして持つ
	private Context context;

	private int pendingCount = 0;

	/**
	 * The alarm time, sound index, snooze interval and the sound, vibrate, alarm and snooze
	 * switches are restored from settings.
	 */
	private AlarmController(Context context) {
		// Only the context from the first getInstance call is ever stored, because later calls
		// return the existing instance.
		this.context = context;

		this.settings = AppSettings.getInstance(this.context);
		this.alarmTime = this.settings.getAlarmTime();
		this.soundIndex = this.settings.getSoundIndex();
		this.snoozeTimes = this.settings.getSnoozeTimes();
		this.soundOn = this.settings.getSoundOn();
		this.vibrate = this.settings.getVibrate();
		this.alarmOn = this.settings.getAlarmOn();
		this.snoozeOn = this.settings.getSnoozeOn();
	}

	// 外部クラスはこのmethodでのみインスタンスを取得可能
	public static synchronized AlarmController getInstance(Context context) {
		// The method is synchronized, so two threads calling it at the same time cannot build two
		// instances.
		if (instance == null) {
			instance = new AlarmController(context);
		}

		return instance;
	}

	// 音楽停止用タスク
	Runnable stopTask = new StopTask(this);

	// アラーム停止 1分 タイマー
	private Runnable timeoutTask = new TimeoutTask(this);

	// その場でSoundファイル名を取得する
	private String currentSoundFile() {
		// An index that points at a sound not yet bought returns an empty file name.
		return getSoundFiles()[soundIndex];
	}

	// アラームの準備
	final void prepareSound() {
		try {
			// Copies the sound from the resources path's "alarm" folder into private app storage
			// under the same name. It then plays from that copy and deletes it once prepare has
			// returned. The player must already exist, which startAlarm ensures before calling
			// this method.
			FileUtils.copyStream(new FileInputStream(settings.getResourcesPath() + "/alarm/" + currentSoundFile()), context.openFileOutput(currentSoundFile(), Context.MODE_PRIVATE));
			// reset puts a reused player back into the idle state so that a new data source can be
			// set.
			player.reset();
			try (FileInputStream in = context.openFileInput(currentSoundFile())) {
				// The stream is closed as soon as setDataSource returns. The player keeps its own
				// reference to the descriptor.
				player.setDataSource(in.getFD());
			}
			// prepare is synchronous, so the sound is ready, or has failed, before startAlarm
			// posts the timeout.
			player.prepare();
			FileUtils.cleanUpFile(context, currentSoundFile());
		} catch (IllegalStateException e) {
			// Every failure is only printed. startAlarm still goes on to post the timeout and
			// start the vibration.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// AlarmController Getter／Setter

	// バイブレーションGetter
	public Boolean getVibrate() {
		return vibrate;
	}

	/**
	 * The value is a repeat interval in minutes. It takes effect only on the next scheduleAlarm
	 * call.
	 */
	public void setSnoozeTimes(int snoozeTimes) {
		this.snoozeTimes = snoozeTimes;
		settings.setSnoozeTimes(snoozeTimes);
	}

	// バイブレーションON／OFF
	public void setVibrate(Boolean vibrate) {
		this.vibrate = vibrate;
		System.out.println("" + vibrate + this.vibrate);
		settings.setVibrate(vibrate);
	}

	// サウンドインデックスSetter
	public void setSoundIndex(Integer soundIndex) {
		this.soundIndex = soundIndex;
		settings.setSoundIndex(this.soundIndex);
	}

	// アラーム時間Setter（User用）
	public void setAlarmTime(String alarmTime) {
		this.alarmTime = alarmTime;
		settings.setAlarmTime(this.alarmTime);
	}

	// アラームボタンGetter
	public Boolean getAlarmOn() {
		return alarmOn;
	}

	// アラームボタンSetter
	public void setAlarmOn(Boolean alarmOn) {
		// Changing this flag neither schedules nor cancels anything. Callers must also call
		// scheduleAlarm or cancelAlarm.
		this.alarmOn = alarmOn;
		settings.setAlarmOn(alarmOn);
	}

	// サウンドボタン Getter
	public Boolean getSoundOn() {
		return soundOn;
	}

	// サウンドボタン Setter
	public void setSoundOn(Boolean soundOn) {
		this.soundOn = soundOn;
		settings.setSoundOn(soundOn);
	}

	@Override
	protected final Object clone() throws CloneNotSupportedException {
		// Singletonのため複製は禁止。インスタンスは getInstance() で取得すること。
		throw new CloneNotSupportedException();
	}

	// スヌーズボタンGetter
	public Boolean getSnoozeOn() {
		return snoozeOn;
	}

	// スヌーズボタンSetter
	public void setSnoozeOn(Boolean snoozeOn) {
		this.snoozeOn = snoozeOn;
		settings.setSnoozeOn(snoozeOn);
	}

	// AlarmController Getter (外部クラス用)
	public String getAlarmTime() {
		return alarmTime;
	}

	// Sound 名前 Getter (外部クラス用)
	public String getSoundName() {
		// Uses the same index as currentSoundFile, so the name shown matches the file that is
		// played.
		return getSoundNames()[soundIndex];
	}

	// スヌーズ時での時間Getter (外部クラス用)
	public int getSnoozeTimes() {
		return snoozeTimes;
	}

	// サウンドアセット管理用

	// アセットの音名前
	public String[] getSoundNames() {
		// Devices set to Japanese get Japanese labels, and all others get English ones. Sounds not
		// yet bought become empty strings, so the array always has four entries that line up with
		// getSoundFiles.
		if (settings.getLanguage().equals("ja"))
			return new String[] { "其の壱", "其の弐", settings.isBought1() ? "其の参" : "", settings.isBought2() ? "其の四" : "" };

		return new String[] { "pattern 1", "pattern 2", settings.isBought1() ? "pattern 3" : "", settings.isBought2() ? "pattern 4" : "" };
	}

	// アセットの音ファイル名
	public String[] getSoundFiles() {
		// These names are looked up in the "alarm" folder under AppSettings.getResourcesPath.
		return new String[] { "alarm_free1_kazuya.mp3", "alarm_free2_kazuya.mp3", settings.isBought1() ? "alarm_pay1_kazuya.mp3" : "", settings.isBought2() ? "alarm_pay2_kazuya.mp3" : "" };
	}

	// AlarmManager管理
	public void scheduleAlarm() {

		// ボタン OFF
		if (!alarmOn) {
			return;
		}

		// アラームする時刻を取得
		String[] values = alarmTime.split(":");
		// Expects "HH:mm". For example, "07:30" gives hours 7 and minutes 30. A value with no
		// colon, or with parts that are not numbers, throws here.
		int hours = Integer.parseInt(values[0]), minutes = Integer.parseInt(values[1]);

		// 時刻をセット
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hours);
		c.set(Calendar.MINUTE, minutes);
		c.set(Calendar.SECOND, 0);

		// 時刻が既に過ぎているか？
		Boolean isPast = c.before(Calendar.getInstance());

		// 過ぎている場合は翌日にする
		if (isPast) {
			// A time already past today is moved to tomorrow. For example, at 08:00 an alarm time
			// of "07:30" rings at 07:30 the next day.
			c.add(Calendar.DATE, 1);
		}

		// アラーム準備
		AlarmManager a = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		// 予約するIntent
		Intent i = new Intent(context, AlarmReceiver.class);
		// Request code 0 with an Intent for AlarmReceiver. cancelAlarm builds the same pair so
		// that its cancel matches this broadcast.
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);

		// With snooze on, the broadcast repeats every snoozeTimes minutes. For example, the
		// default of 2 gives 1000 × 60 × 2 = 120000 ms. With snooze off, it fires only once.
		if (snoozeOn)
			a.setRepeating(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), 1000 * 60 * snoozeTimes, pi);
		else
			a.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pi);

	}

	// アラーム開始
	public void startAlarm() {
		// 再生中なら何もしない
		if (playing)
			return;

		// Audioサービス取得
		context.getSystemService(Context.AUDIO_SERVICE);

		// Handlerインスタンスをセット
		timeoutHandler = new Handler();
		// Both handlers bind to the Looper of the calling thread, so startAlarm must run on a
		// thread that has one. stopAlarm removes tasks from these same handlers.
		stopHandler = new Handler();

		// Song MediaPlayerの定義
		if (player == null) {
			// The stream type is set only on a new player, before any data source is set.
			player = new MediaPlayer();
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		}

		// Both listeners are attached again on every start and are given this controller.
		player.setOnPreparedListener(new PreparedAction(this));

		player.setOnCompletionListener(new CompletionAction(this));

		// サウンドの準備
		prepareSound();

		// 1分タイマーセット
		timeoutHandler.postDelayed(timeoutTask, 60000);

		if (vibrate) {
			if (vibrator == null)
				vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

			// バイブレーションパターン（繰り返し）
			long[] pattern = { 0, 200, 200, 200, 200, 200, 500, 500, 200, 500, 200, 500, 500, 200, 200, 200, 200, 200, 1000 };
			// The pattern alternates wait and vibrate times in milliseconds. A repeat index of 0
			// loops it from the start until stopAlarm calls cancel.
			vibrator.vibrate(pattern, 0);
		}
	}

	// アラーム停止
	public void stopAlarm() {

		// The released player is set to null so that the next startAlarm builds a new one.
		if (player != null || playing) {
			player.stop();
			player.release();
			player = null;
			playing = false;
		}

		if (vibrator != null)
			vibrator.cancel();

		// Clearing the vibrator makes the next start fetch it from the system again.
		vibrator = null;

		// Pending stop and timeout tasks are removed so that neither runs after the alarm has been
		// stopped.
		stopHandler.removeCallbacks(stopTask);
		timeoutHandler.removeCallbacks(timeoutTask);
		stopHandler = null;
		timeoutHandler = null;

	}

	// アラームキャンセル（User用）
	public void cancelAlarm() {

		// A playing alarm is stopped. The scheduled broadcast is cancelled either way.
		if (playing)
			stopAlarm();
		// This Intent and request code 0 match the PendingIntent from scheduleAlarm, so cancel
		// removes that broadcast.
		Intent i = new Intent(context, AlarmReceiver.class);
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
		AlarmManager a = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		a.cancel(pi);

		// playing is cleared even when nothing was playing.
		playing = false;
	}

}
