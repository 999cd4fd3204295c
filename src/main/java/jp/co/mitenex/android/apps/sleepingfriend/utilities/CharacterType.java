/*
 * Character types; the tests expect AppSettings.detectType to return kazuya for this app.
 */
package jp.co.mitenex.android.apps.sleepingfriend.utilities;

// キャラクタータイプ（AppSettings.detectType）
public enum CharacterType {
	kakeru, jin, tomoya, sousuke, reo, kazuya, sei, ryo, takahiro, yuki, touma, satoru, masaya
}
