/*
 * Copies an asset path into the file system, recursing through AssetManager listings and writing
 * each leaf through FileUtils.copyStream, which closes both streams.
 */
package jp.co.mitenex.android.apps.sleepingfriend.utilities;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.co.mitenex.android.apps.common.io.FileUtils;

// アセットのフォルダをサブフォルダごとコピーする
final class ResourceCopier {

	private Context context;

	ResourceCopier(Context context) {
		this.context = context;
	}

	void copy(String assetPath, String destPath) throws IOException {
		// list returns an empty array for a plain file, which is how leaves are told apart from
		// folders.
		String[] names = context.getAssets().list(assetPath);

		// 中身のないパスはファイルとしてコピー（フォルダは必要に応じて作成）
		if (names.length == 0) {
			// Creates missing parent folders so the output stream can open.
			new File(destPath).getParentFile().mkdirs();
			FileUtils.copyStream(context.getAssets().open(assetPath), new FileOutputStream(destPath));
			return;
		}

		for (String name : names) {
			// Paths grow one segment per level: copying "resources/alarm" to d visits
			// "resources/alarm/alarm_free1_kazuya.mp3" and writes d/alarm_free1_kazuya.mp3.
			copy(assetPath + "/" + name, destPath + "/" + name);
		}
	}
}
