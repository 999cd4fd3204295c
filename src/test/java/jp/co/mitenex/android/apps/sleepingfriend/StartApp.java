/*
 * Robolectric run that launches MainActivity and prints the package, the detected character type,
 * the resources path and the copied alarm sound names.
 */
package jp.co.mitenex.android.apps.sleepingfriend;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.mitenex.android.apps.sleepingfriend.utilities.AppSettings;

// Starts the app under Robolectric (mvn -B test -Dtest=StartApp) and prints what it holds.
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		// setup drives onCreate, so resources are already copied when the folder is listed.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppSettings settings = AppSettings.getInstance(activity);
		String[] sounds = new File(settings.getResourcesPath(), "alarm").list();
		// Sorted so the printed list does not depend on directory order.
		Arrays.sort(sounds);
		System.out.println("package: " + activity.getPackageName());
		System.out.println("character type: " + settings.detectType());
		System.out.println("resources path: " + settings.getResourcesPath());
		System.out.println("sounds: " + String.join(", ", sounds));
	}
}
