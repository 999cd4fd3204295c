/*
 * Launcher activity that on creation first copies bundled assets out through AppSettings, then
 * creates the AlarmController singleton; it sets no content view.
 */
package jp.co.mitenex.android.apps.sleepingfriend;

import android.app.Activity;
import android.os.Bundle;

import jp.co.mitenex.android.apps.sleepingfriend.utilities.AlarmController;
import jp.co.mitenex.android.apps.sleepingfriend.utilities.AppSettings;

// ランチャー: リソースをコピーし、アラームコントローラを作成する
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppSettings.getInstance(this).copyResources();
		AlarmController.getInstance(this);
	}
}
