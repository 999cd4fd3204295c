/*
 * TextView for one history row; the list adapter fills it through setTimeText with an item's
 * formatted date and time.
 */
package jp.co.mitenex.android.apps.sleepingfriend.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

// 履歴の日時を表示するビュー
public class HistoryView extends TextView {

	public HistoryView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTimeText(String text) {
		setText(text);
	}
}
