/*
 * Turns an array of history items into list rows built from custom_list_item. Each row view is
 * reused through a holder stored in the view's tag. For each position, the row's time text is set
 * in the device language from AppSettings, and the item's id and date are copied onto the holder.
 */
package jp.co.mitenex.android.apps.sleepingfriend.utilities;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.HashMap;
import java.util.Map;

import jp.co.mitenex.android.apps.sleepingfriend.model.HistoryItem;
import jp.co.mitenex.android.apps.sleepytimeboyfriend_Mod.kazuyaVer.R;

public final class HistoryListAdapter extends ArrayAdapter {

    // コンテキスト
    Context context;

    // アイテム
    HistoryItem items[] = null;

    // アイテムのレイアウト
    int itemLayout = R.layout.custom_list_item;

    // ビュー管理用マップ
    private Map viewMap;

    public HistoryListAdapter(Context context, HistoryItem[] items) {
        // The same layout and array go to the superclass, which takes the row count from items.
        super(context, R.layout.custom_list_item, items);

        this.context = context;
        this.items = items;

        // ビュー管理マップ
        viewMap = new HashMap();
    }

    // 行のビューを返す
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HistoryViewHolder holder = null;

        // コンバートビューがNULLなら
        if (convertView == null) {
            // context is cast to Activity, so the adapter must be built with an Activity.
            convertView = ((Activity) context).getLayoutInflater()
                    .inflate(itemLayout, parent, false);

            // ハンディを作成する
            holder = new HistoryViewHolder();
            holder.historyView = convertView.findViewById(R.id.history_view);

            // ビュー管理マップにアイテムのビューを追加
            viewMap.put(position - 1, convertView);

            // ハンディをタグインする
            convertView.setTag(holder);
        } else {
            // コンバートビューからハンディオブジェクトを取得する
            holder = (HistoryViewHolder) convertView.getTag();
        }

        // 現在のポジションのアイテム情報を取得する
        HistoryItem item = items[position];

        // 時刻設定
        holder.historyView.setTimeText(item.getTimeText(AppSettings.getInstance(context).getLanguage()));

        // A reused row's holder gets the id and date overwritten, so it always describes the item
        // currently at this position.
        holder.id = item.getId();
        holder.date = item.getDate();

        // ビューを返す
        return convertView;
    }

}
