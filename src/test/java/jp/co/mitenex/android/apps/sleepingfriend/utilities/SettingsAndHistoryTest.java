/*
 * Robolectric tests of startup file handling, character detection and history list rows. Each test
 * clears the singletons first; startup must wipe stale files, keep saved settings and copy all
 * four alarm sounds byte for byte.
 */
package jp.co.mitenex.android.apps.sleepingfriend.utilities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.mitenex.android.apps.sleepingfriend.MainActivity;
import jp.co.mitenex.android.apps.sleepingfriend.model.HistoryItem;
import jp.co.mitenex.android.apps.sleepytimeboyfriend_Mod.kazuyaVer.R;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndHistoryTest {

	@Before
	public void resetSingletons() throws Exception {
		AlarmControllerTest.resetSingletons();
	}

	private MainActivity startApp() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void startCopiesSoundsAfterClearingFilesButKeepsSettings() throws Exception {
		// The setting is saved through the Application before the activity exists, so it must
		// survive the startup clearing.
		Application app = RuntimeEnvironment.getApplication();
		File stale = new File(app.getFilesDir(), "stale.txt");
		Files.writeString(stale.toPath(), "old");
		AppSettings.getInstance(app).setAlarmTime("07:10");

		MainActivity activity = startApp();

		AppSettings settings = AppSettings.getInstance(activity);
		assertFalse(stale.exists());
		assertEquals("07:10", settings.getAlarmTime());
		// Paid sounds are copied too, whether bought or not.
		for (String name : new String[] { "alarm_free1_kazuya.mp3", "alarm_free2_kazuya.mp3", "alarm_pay1_kazuya.mp3", "alarm_pay2_kazuya.mp3" }) {
			try (InputStream asset = activity.getAssets().open("resources/alarm/" + name)) {
				assertArrayEquals(name, asset.readAllBytes(), Files.readAllBytes(new File(settings.getResourcesPath() + "/alarm/" + name).toPath()));
			}
		}
		// A second copy over existing files still reports true.
		assertTrue(settings.copyResources());
	}

	@Test
	public void characterTypeIsKazuyaUnderTheAppsPackage() {
		assertEquals(CharacterType.kazuya, AppSettings.getInstance(startApp()).detectType());
	}

	@Test
	public void historyRowsShowEachItemsTimeAndRecycledRowsTakeTheNewItem() {
		MainActivity activity = startApp();
		// 180 days after the epoch falls in 1970 and 545 days in 1971, in any time zone.
		HistoryItem first = new HistoryItem(1, new Date(86400000L * 180));
		HistoryItem second = new HistoryItem(2, new Date(86400000L * 545));
		HistoryListAdapter adapter = new HistoryListAdapter(activity, new HistoryItem[] { first, second });
		ListView parent = new ListView(activity);

		// A null convertView makes the adapter inflate a new row.
		View row = adapter.getView(0, null, parent);
		String shown = ((TextView) row.findViewById(R.id.history_view)).getText().toString();
		assertEquals(first.getTimeText("en"), shown);
		assertTrue(shown, shown.contains("1970"));

		// Passing the row back reuses it, and its tagged holder takes the second item's id, date
		// and text.
		assertSame(row, adapter.getView(1, row, parent));
		HistoryViewHolder holder = (HistoryViewHolder) row.getTag();
		assertEquals(second.getTimeText("en"), holder.historyView.getText().toString());
		assertTrue(second.getTimeText("en").contains("1971"));
		assertEquals(2, holder.id);
		assertEquals(second.getDate(), holder.date);
	}
}
