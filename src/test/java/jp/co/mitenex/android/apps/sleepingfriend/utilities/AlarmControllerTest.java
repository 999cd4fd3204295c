/*
 * Robolectric tests of AlarmController from saved settings through scheduling, ringing and
 * stopping. Each test clears both singletons, launches MainActivity and picks a time zone where it
 * is near noon, so "00:00" is past and "23:59" ahead. ShadowAlarmManager records alarms and fires
 * them by hand, and media shadows give every sound one second of length. Time moves only through
 * the main looper, so completion, timeout and stop callbacks run under idle and idleFor.
 */
package jp.co.mitenex.android.apps.sleepingfriend.utilities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.os.Looper;
import android.os.Vibrator;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import jp.co.mitenex.android.apps.sleepingfriend.MainActivity;
import jp.co.mitenex.android.apps.sleepingfriend.AlarmReceiver.AlarmReceiver;

@RunWith(RobolectricTestRunner.class)
public class AlarmControllerTest {

	/**
	 * Captured when the test instance is built and restored after each test, since
	 * TimeZone.setDefault changes the whole JVM.
	 */
	private final TimeZone savedZone = TimeZone.getDefault();

	private MainActivity activity;

	private AlarmController controller;

	private ShadowAlarmManager alarms;

	// AppSettings and AlarmController keep their first Context: each test starts the app anew.
	static void resetSingletons() throws Exception {
		for (Class<?> type : new Class<?>[] { AppSettings.class, AlarmController.class }) {
			// Clears the private static field named "instance" by reflection; renaming that field
			// in either class breaks every test.
			Field instance = type.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
	}

	/**
	 * e.g. at 03:20 UTC the offset is +9, making local time 12:20; for any UTC hour the offset
	 * stays within the allowed ±18 hours.
	 */
	@Before
	public void startApp() throws Exception {
		// A zone where it is now about noon, so that 00:00 has passed today and 23:59 has not.
		TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(12 - ZonedDateTime.now(ZoneOffset.UTC).getHour())));
		// Singletons are cleared before the activity starts so that onCreate builds them against
		// this test's activity.
		resetSingletons();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		controller = AlarmController.getInstance(activity);
		alarms = shadowOf(activity.getSystemService(AlarmManager.class));
		// Every source reports a 1000 ms duration and no preparation delay, so a started sound
		// completes after one second of looper time.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(1000, 0));
		// The player's data source is named by the content of the file handed to it.
		DataSource.setFileDescriptorTransform((fd, offset) -> content(new FileInputStream(fd)));
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(savedZone);
	}

	/**
	 * Names a stream by the hash of all its bytes, closing it; equal bytes give equal names, so an
	 * asset and its private copy match.
	 */
	private static String content(InputStream in) {
		try (InputStream stream = in) {
			return Integer.toString(Arrays.hashCode(stream.readAllBytes()));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	// The local time hour:minute:00, days ahead of today, in whole seconds.
	private static long secondsAt(int days, int hour, int minute) {
		Calendar at = Calendar.getInstance();
		at.add(Calendar.DATE, days);
		at.set(Calendar.HOUR_OF_DAY, hour);
		at.set(Calendar.MINUTE, minute);
		at.set(Calendar.SECOND, 0);
		// Milliseconds keep the current value, so callers compare in whole seconds once the
		// division drops them; e.g. secondsAt(1, 0, 0) is tomorrow's midnight.
		return at.getTimeInMillis() / 1000;
	}

	/**
	 * Schedules the alarm, fires the recorded entry so its broadcast reaches AlarmReceiver, and
	 * idles the main looper to run what is already due; delayed tasks such as the completion stop
	 * and the timeout stay queued.
	 */
	private void ringAt(String time) {
		controller.setAlarmTime(time);
		controller.setAlarmOn(true);
		controller.scheduleAlarm();
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void newControllerRestoresSavedSettings() throws Exception {
		controller.setAlarmTime("06:45");
		controller.setSoundIndex(1);
		controller.setSnoozeTimes(5);
		controller.setSoundOn(false);
		controller.setVibrate(true);
		controller.setAlarmOn(true);
		controller.setSnoozeOn(true);

		// A fresh controller can only see these values if each setter persisted them.
		resetSingletons();
		AlarmController restored = AlarmController.getInstance(activity);

		assertEquals("06:45", restored.getAlarmTime());
		assertEquals("pattern 2", restored.getSoundName());
		assertEquals(5, restored.getSnoozeTimes());
		assertFalse(restored.getSoundOn());
		assertTrue(restored.getVibrate());
		assertTrue(restored.getAlarmOn());
		assertTrue(restored.getSnoozeOn());
	}

	@Test
	public void soundNamesInEnglishShowBoughtSlotsOnly() {
		// Without purchases only the two free slots have names and files; slots 2 and 3 are empty
		// strings.
		assertArrayEquals(new String[] { "pattern 1", "pattern 2", "", "" }, controller.getSoundNames());
		assertArrayEquals(new String[] { "alarm_free1_kazuya.mp3", "alarm_free2_kazuya.mp3", "", "" }, controller.getSoundFiles());

		// Buying the first pack fills slot 2 with the first paid file, while slot 3 stays empty.
		AppSettings.getInstance(activity).setBought1(true);
		controller.setSoundIndex(2);

		assertEquals("pattern 3", controller.getSoundName());
		assertEquals("alarm_pay1_kazuya.mp3", controller.getSoundFiles()[2]);
		assertEquals("", controller.getSoundNames()[3]);
	}

	@Test
	@Config(qualifiers = "ja")
	public void soundNamesInJapanese() {
		// The second purchase fills only slot 3, so slot 2 remains an empty string between the
		// Japanese names.
		AppSettings.getInstance(activity).setBought2(true);

		assertArrayEquals(new String[] { "其の壱", "其の弐", "", "其の四" }, controller.getSoundNames());
	}

	@Test
	public void scheduleSetsOneAlarmAtTheNextSuchTimeUnlessOff() {
		controller.setAlarmTime("23:59");
		controller.scheduleAlarm();
		// Nothing is scheduled while the alarm switch is off, even with a time set.
		assertTrue("alarm switch off", alarms.getScheduledAlarms().isEmpty());

		controller.setAlarmOn(true);
		controller.setAlarmTime("00:00");
		controller.scheduleAlarm();
		// In the noon zone 00:00 has passed, so the trigger lands on tomorrow's midnight.
		assertEquals("time passed today", secondsAt(1, 0, 0), alarms.getNextScheduledAlarm().getTriggerAtMs() / 1000);

		controller.setAlarmTime("23:59");
		controller.scheduleAlarm();
		ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		// 23:59 is still ahead, so the next alarm is today: a wake-up RTC alarm with no repeat,
		// aimed at AlarmReceiver.
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertEquals(secondsAt(0, 23, 59), alarm.getTriggerAtMs() / 1000);
		assertEquals(0, alarm.getIntervalMs());
		assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

		controller.setSnoozeOn(true);
		controller.setSnoozeTimes(5);
		// Rescheduling replaces the earlier alarm instead of adding one; snooze 5 becomes a repeat
		// interval of 5 × 60 × 1000 = 300000 ms.
		controller.scheduleAlarm();
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals(5 * 60 * 1000, alarms.getNextScheduledAlarm().getIntervalMs());
	}

	@Test
	public void scheduledBroadcastPlaysChosenSoundAndVibratesUntilTheSoundEnds() throws IOException {
		controller.setSoundIndex(1);
		controller.setVibrate(true);

		ringAt("23:59");

		ShadowMediaPlayer player = shadowOf(controller.player);
		assertTrue(controller.playing);
		assertEquals(State.STARTED, player.getState());
		// The player was given a private copy, so it is matched to the asset by content hash, and
		// that copy is deleted once handed over.
		assertEquals(DataSource.toDataSource(content(activity.getAssets().open("resources/alarm/alarm_free2_kazuya.mp3"))), player.getDataSource());
		assertFalse("the private copy is cleaned up", activity.getFileStreamPath("alarm_free2_kazuya.mp3").exists());
		Vibrator vibrator = activity.getSystemService(Vibrator.class);
		assertTrue(shadowOf(vibrator).isVibrating());
		// A 19-entry pattern with repeat index 0 loops the whole pattern until stopped.
		assertEquals(19, shadowOf(vibrator).getPattern().length);
		assertEquals(0, shadowOf(vibrator).getRepeat());

		// One second reaches the 1000 ms duration: completion posts StopTask, which ends playback,
		// clears the player field and stops vibrating.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		assertFalse(controller.playing);
		assertNull(controller.player);
		assertFalse(shadowOf(vibrator).isVibrating());
	}

	@Test
	public void alarmWithSoundOffRingsSilentlyUntilTheOneMinuteTimeout() {
		controller.setSoundOn(false);

		ringAt("23:59");

		assertTrue(controller.playing);
		// With sound off the prepared player is never started, so only the timeout can end the
		// alarm.
		assertEquals(State.PREPARED, shadowOf(controller.player).getState());
		// 59 seconds is short of the one-minute timeout; the next second reaches it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
		assertTrue(controller.playing);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(controller.playing);
		assertNull(controller.player);
	}

	@Test
	public void unboughtSoundFailsToPrepareButVibrationAndTimeoutStillRun() {
		// Slot 3 is unbought, so its file name is empty and preparation fails, leaving playing
		// false.
		controller.setSoundIndex(3);
		controller.setVibrate(true);

		ringAt("23:59");

		assertFalse(controller.playing);
		Vibrator vibrator = activity.getSystemService(Vibrator.class);
		// Vibration starts regardless of the sound, and only the one-minute timeout ends it.
		assertTrue(shadowOf(vibrator).isVibrating());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		assertFalse(shadowOf(vibrator).isVibrating());
		assertNull(controller.player);
	}

	@Test
	public void cancelUnschedulesAndStopsARingingAlarm() {
		controller.setVibrate(true);
		controller.setSnoozeOn(true);
		controller.setAlarmTime("23:59");
		controller.setAlarmOn(true);
		controller.scheduleAlarm();

		controller.cancelAlarm();
		assertTrue("not ringing yet", alarms.getScheduledAlarms().isEmpty());

		// ringAt schedules afresh, so with snooze on there is again a repeating alarm to cancel.
		ringAt("23:59");
		assertTrue(controller.playing);

		// Cancelling while ringing must also stop playback and vibration and remove the repeating
		// snooze alarm.
		controller.cancelAlarm();

		assertFalse(controller.playing);
		assertNull(controller.player);
		assertFalse(shadowOf(activity.getSystemService(Vibrator.class)).isVibrating());
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}
}
