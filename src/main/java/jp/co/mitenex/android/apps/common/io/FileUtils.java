/*
 * Static file helpers: copyStream moves all bytes from an input to an output in 8 KB reads and
 * closes both streams even when a read or write throws, and cleanUpFile deletes a file from
 * app-private storage.
 */
package jp.co.mitenex.android.apps.common.io;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

// ファイル操作ユーティリティ
public class FileUtils {

	// 全バイトをコピーし、両方のストリームを閉じる
	public static void copyStream(InputStream in, OutputStream out) throws IOException {
		try (InputStream input = in; OutputStream output = out) {
			byte[] buffer = new byte[8192];
			int length;
			while ((length = input.read(buffer)) != -1) {
				output.write(buffer, 0, length);
			}
		}
	}

	// アプリ専用ファイルを削除
	public static void cleanUpFile(Context context, String name) {
		context.deleteFile(name);
	}
}
