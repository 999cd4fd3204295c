/*
 * Id and date of one history entry, with no setters; getTimeText formats the date for display.
 */
package jp.co.mitenex.android.apps.sleepingfriend.model;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

// 履歴リストの1件
public class HistoryItem {

	private int id;

	private Date date;

	public HistoryItem(int id, Date date) {
		this.id = id;
		this.date = date;
	}

	public int getId() {
		return id;
	}

	public Date getDate() {
		return date;
	}

	// 言語（"ja"／"en"）に合わせた日時の文字列
	public String getTimeText(String language) {
		// Medium date plus short time in that language's locale; e.g. a date 180 days after the
		// epoch reads as a 1970 date under "en".
		return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, new Locale(language)).format(date);
	}
}
