/*
 * Keeps one settings object per process, backed by two private SharedPreferences files.
 * "sfsettings" holds the on/off switches, purchase flags, alert flag and popup state. "sfsound"
 * holds the alarm time, sound index and snooze interval. Each stored setting is written with a
 * synchronous commit, and each getter reads the preferences directly with a default. The
 * constructor also chooses the resources directory from the external storage state and works out
 * the character type from the package name. copyResources runs ClearApplicationData and then
 * copies the bundled "resources" folder into that directory.
 */
package jp.co.mitenex.android.apps.sleepingfriend.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Environment;
import android.util.Log;

import java.util.Locale;

public final class AppSettings {

    // インスタンスをセットするフィールド
    private static AppSettings instance;

    // コンテキストはフィールドとして持つ
    private Context context;

    // コンテンツ プレファレンス（設定値）
    private SharedPreferences settingsPrefs;

    /**
     * Holds the alarm time, the sound index and the snooze interval. All other stored flags are in
     * settingsPrefs.
     */
    private SharedPreferences soundPrefs;

    /**
     * Never changed in this class, so isEnabled always returns true.
     */
    private Boolean enabled = true;

    // キャラクタータイプ
    private CharacterType appType;

    // SDカードが書き込み可能か？
    private boolean storageWritable = false;

    // リソースパス
    private String resourcesPath;
    
    // エディション
    private String edition = "free";
    
    // 言語
    private String language;

    private AppSettings(Context context) {
        this.context = context;

        // Storage counts as writable only when its state is exactly MEDIA_MOUNTED. A read-only
        // mount reports MEDIA_MOUNTED_READ_ONLY and so counts as not writable.
        final boolean externalStorageAvailable = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        final boolean externalStorageWriteable = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED) && !Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED_READ_ONLY);

        Log.d("=<>=<>=<>=<>=<>=", "=<>=<>=<>=<>=<>=");
        Log.d("sleepingboys - SDCard Mounted", 
                externalStorageAvailable ? "Yes" : "No");
        Log.d("sleepingboys - SDCard Read Only", !externalStorageWriteable ? "Yes" : "No");
        
        Log.d("=<>=<>=<>=<>=<>=", "=<>=<>=<>=<>=<>=");

        // The storage state is read only here. The resources path chosen below stays fixed even if
        // the storage state changes later.
        this.storageWritable = externalStorageWriteable;

        // Writable external storage puts resources in a hidden folder under the app's external
        // files directory. Otherwise they go in "resources" under the internal files directory.
        this.resourcesPath = this.storageWritable ? this.context.getExternalFilesDir(null) + "/.kazuya/resources" : this.context.getFilesDir().getAbsolutePath() + "/resources";

        this.settingsPrefs = this.context.getSharedPreferences("sfsettings", Context.MODE_PRIVATE);
        this.soundPrefs = this.context.getSharedPreferences("sfsound", Context.MODE_PRIVATE);
        // detectType reads context, so it must run after context has been assigned.
        this.appType = this.detectType();
    }

    /**
     * Only the first caller's context is kept. Later calls return the existing instance unchanged.
     */
    public static synchronized AppSettings getInstance(Context context) {
        if (instance == null) {
            instance = new AppSettings(context);
        }

        return instance;
    }

    /**
     * Compares the running package name against each fixed package string and returns the enum
     * constant that matches.
     */
    public CharacterType detectType() {
        final String SOUSUKE_PACKAGE = "jp.co.mitenex.android.apps.sleepytimeboyfriend_Mod.sosukeVer";
        final String REO_PACKAGE = "jp.co.mitenex.android.apps.sleepytimeboyfriend_Mod.reoVer";
        final String JIN_PACKAGE = "jp.co.mitenex.android.apps.sleepytimeboyfriend_Mod.jinVer";
        final String TOMOYA_PACKAGE = "jp.co.mitenex.android.apps.sleepytimeboyfriend_Mod.tomoyaVer";
        final String KAKERU_PACKAGE = "jp.co.mitenex.android.apps.sleepytimeboyfriend_Mod.kakeruVer";
        final String KAZUYA_PACKAGE = "jp.co.mitenex.android.apps.sleepytimeboyfriend_Mod.kazuyaVer";
        final String SEI_PACKAGE = "jp.co.mitenex.android.apps.sleepytimeboyfriend_Mod.seiVer";
        final String RYO_PACKAGE = "jp.co.mitenex.android.apps.sleepytimeboyfriend_Mod.ryoVer";
        final String TAKAHIRO_PACKAGE = "jp.co.mitenex.android.apps.sleepytimeboyfriend_Mod.takahiroVer";
        final String YUKI_PACKAGE = "jp.co.mitenex.android.apps.sleepytimeboyfriend_Mod.yukiVer";
        final String TOUMA_PACKAGE = "jp.co.mitenex.android.apps.sleepytimeboyfriend_Mod.toumaVer";
        final String SATORU_PACKAGE = "jp.co.mitenex.android.apps.sleepytimeboyfriend_Mod.satoruVer";
        final String MASAYA_PACKAGE = "jp.co.mitenex.android.apps.sleepytimeboyfriend_Mod.masayaVer";
        CharacterType type = null;

        final String currentPackage = context.getPackageName();

        if (currentPackage.equals(KAKERU_PACKAGE)) {
            type = CharacterType.kakeru;
        } else if (currentPackage.equals(JIN_PACKAGE)) {
            type = CharacterType.jin;
        } else if (currentPackage.equals(TOMOYA_PACKAGE)) {
            type = CharacterType.tomoya;
        } else if (currentPackage.equals(SOUSUKE_PACKAGE)) {
            type = CharacterType.sousuke;
        } else if (currentPackage.equals(REO_PACKAGE)) {
            type = CharacterType.reo;
        } else if (currentPackage.equals(KAZUYA_PACKAGE)) {
            type = CharacterType.kazuya;
        } else if (currentPackage.equals(SEI_PACKAGE)) {
            type = CharacterType.sei;
        } else if (currentPackage.equals(RYO_PACKAGE)) {
            type = CharacterType.ryo;
        } else if (currentPackage.equals(TAKAHIRO_PACKAGE)) {
            type = CharacterType.takahiro;
        } else if (currentPackage.equals(YUKI_PACKAGE)) {
            type = CharacterType.yuki;
        } else if (currentPackage.equals(TOUMA_PACKAGE)) {
            type = CharacterType.touma;
        } else if (currentPackage.equals(SATORU_PACKAGE)) {
            type = CharacterType.satoru;
        } else if (currentPackage.equals(MASAYA_PACKAGE)) {
            type = CharacterType.masaya;
        }

        // A package that matches none of the strings leaves type null.
        return type;
    }

    // スヌーズ時間の設定
    public void setSnoozeTimes(int value) {
        // commit writes synchronously. Its boolean result is ignored here and in every other
        // setter.
        Editor pref = soundPrefs.edit();
        pref.putInt("snooz_times", value);
        pref.commit();
    }

    public void setVibrate(Boolean b) {
        Editor p = settingsPrefs.edit();
        p.putBoolean("alarm_vibra", b);
        p.commit();
    }

    // SoundIndexをセット
    public void setSoundIndex(Integer index) {
        Editor prefs = soundPrefs.edit();
        // The key is named "sound_names", but it stores the selected sound index.
        prefs.putInt("sound_names", index);
        prefs.commit();
    }

    // 音時刻セット
    public void setAlarmTime(String time) {
        Editor prefs = soundPrefs.edit();
        prefs.putString("alarm_time", time);
        prefs.commit();
    }

	public void setAlertOn(boolean on) {
		Editor p = settingsPrefs.edit();
		p.putBoolean("alerton", on);
		p.commit();
	}

    public String getAlarmTime() {
        // Returns "00:00" when no time has been saved. AlarmController.scheduleAlarm parses this
        // value as hours and minutes.
        return soundPrefs.getString("alarm_time", "00:00");
    }

    public void setAlarmOn(Boolean b) {
        Editor aOn = settingsPrefs.edit();
        aOn.putBoolean("alarm_on", b);
        aOn.commit();
    }

    /**
     * When set, this makes the third sound entry in AlarmController non-empty. setBought2 does the
     * same for the fourth entry.
     */
    public void setBought1(boolean bought) {
        Editor p = settingsPrefs.edit();
        p.putBoolean("boughtk1", bought);
        p.commit();
    }

    // サウンドインデックスGetter
    public Integer getSoundIndex() {
        // Defaults to 0, the first sound.
        return soundPrefs.getInt("sound_names", 0);

    }

    // サウンドボタンセット
    public void setSoundOn(Boolean b) {
        Editor sound = settingsPrefs.edit();
        sound.putBoolean("sound_on", b);
        sound.commit();
    }

    public void setBought2(boolean bought) {
        Editor p = settingsPrefs.edit();
        p.putBoolean("boughtk2", bought);
        p.commit();
    }

    @Override
    protected final Object clone() throws CloneNotSupportedException {
        // Singletonのため複製は禁止。インスタンスは getInstance() で取得すること。
        throw new CloneNotSupportedException();
    }

    // スヌーズ時間の取得
    public int getSnoozeTimes() {
        // Defaults to 2 minutes, which AlarmController uses as the snooze repeat interval.
        return soundPrefs.getInt("snooz_times", 2);
    }

    // スヌーズボタン Setter
    public void setSnoozeOn(Boolean b) {
        Editor s = settingsPrefs.edit();
        s.putBoolean("snooz_on", b);
        s.commit();
    }

    // サウンドボタンGetter
    public Boolean getSoundOn() {
        // Sound defaults to on. The vibrate, alarm, snooze, alert, purchase and popup flags default
        // to off or 0.
        return settingsPrefs.getBoolean("sound_on", true);
    }

    public Boolean getVibrate() {
        return settingsPrefs.getBoolean("alarm_vibra", false);
    }

    public Boolean getAlarmOn() {
        return settingsPrefs.getBoolean("alarm_on", false);
    }

    public Boolean getSnoozeOn() {
        return settingsPrefs.getBoolean("snooz_on", false);
    }

	public boolean isAlertOn() {
		return settingsPrefs.getBoolean("alerton", false);
	}

    public boolean isBought1() {
        return settingsPrefs.getBoolean("boughtk1", false);
    }

    public boolean isBought2() {
        return settingsPrefs.getBoolean("boughtk2", false);
    }

    // ポップアップを記録
    public void markPopupShown() {
        Editor pop = settingsPrefs.edit();
        // getPopupState returns 0 until this stores 1. resetPopup removes the key, so the state
        // reads 0 again.
        pop.putInt("popup", 1);
        pop.commit();
    }

    public int getPopupState() {
        return settingsPrefs.getInt("popup", 0);
    }

    public void resetPopup() {
        settingsPrefs.edit().remove("popup").commit();
    }

    // リソースパスの取得
    public String getResourcesPath() {
        return this.resourcesPath;
    }

    // リソースコピー
    public boolean copyResources() {
        // データクリア
        final ClearApplicationData cad = new ClearApplicationData();
        // ClearApplicationData runs before the copy into resourcesPath.
        cad.clear(context);

        boolean result = false;
        ResourceCopier rc = new ResourceCopier(context);

        try {
            // Any exception from the copy is printed, and the method returns false. It returns
            // true only when copy finishes without throwing.
            rc.copy("resources", resourcesPath);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
    
    public boolean isEnabled() {
        return enabled;
    }
    
    // エディション
    public String getEdition() {
        // The field is never reassigned in this class, so this always returns "free".
        return edition;
    }
    
    // 言語
    public String getLanguage() {
        // デバイスの言語を取得
        Locale locale = Locale.getDefault();
        // Only Japanese is kept as is. Every other device language becomes "en"; for example, a
        // French device gets "en".
        if (locale.getLanguage().equals("ja")) {
            language = locale.getLanguage();
        } else {
            language = "en";
        }
        return language;
    }

}
