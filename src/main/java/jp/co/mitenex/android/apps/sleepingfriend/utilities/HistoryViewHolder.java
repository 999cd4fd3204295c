/*
 * Row state stored as a list row's tag; on reuse the adapter overwrites id and date with the new
 * item's.
 */
package jp.co.mitenex.android.apps.sleepingfriend.utilities;

import java.util.Date;

import jp.co.mitenex.android.apps.sleepingfriend.component.HistoryView;

// 履歴リストの行ホルダー
final class HistoryViewHolder {

	HistoryView historyView;

	int id;

	Date date;
}
