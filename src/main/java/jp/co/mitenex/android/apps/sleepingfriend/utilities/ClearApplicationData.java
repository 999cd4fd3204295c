/*
 * Recursively empties the app's files and cache directories, leaving the two directories
 * themselves in place.
 */
package jp.co.mitenex.android.apps.sleepingfriend.utilities;

import android.content.Context;

import java.io.File;

// アプリのファイルとキャッシュを削除する（設定は残す）
final class ClearApplicationData {

	void clear(Context context) {
		deleteContents(context.getFilesDir());
		deleteContents(context.getCacheDir());
	}

	private static void deleteContents(File dir) {
		File[] children = dir.listFiles();
		// listFiles gives null for a plain file, which ends the recursion.
		if (children == null)
			return;

		for (File child : children) {
			// Contents go first because a directory can only be deleted once empty; delete results
			// are ignored.
			deleteContents(child);
			child.delete();
		}
	}
}
