/*
 * Persists app settings in the default SharedPreferences through a lazily created process-wide
 * instance, with one typed getter or setter per key. Each setter opens its own editor and calls
 * apply, so writes are queued asynchronously and consecutive setters commit separately. Each
 * getter supplies the default returned when its key was never written. A key's getter and setter
 * must agree on both the key string and the stored type, since reading a value stored under
 * another type throws ClassCastException.
 */
package app.settings2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

public class PreferenceStore {
    private static PreferenceStore instance;
    private SharedPreferences preferences;

    private PreferenceStore(Context context) {
        // getDefaultSharedPreferences uses the app-wide default file, so values written here are
        // visible to any code that reads that default file with the same key names.
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Builds the store on first call from the application context, so the static instance never
     * holds the caller's Activity. The method is synchronized so that concurrent first calls
     * create only one store, and later calls ignore their context argument.
     */
    public static synchronized PreferenceStore getInstance(Context context) {
        if (instance == null) {
            instance = new PreferenceStore(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Reads the key that setShowRefreshHelpTip writes, and returns false until that setter stores
     * true.
     */
    public boolean isRefreshHelpTipShown() {
        return preferences.getBoolean("isShowRefreshHelpTip", false);
    }

    /**
     * Uses the same key as setShowShareHelpTip and returns false when it was never written.
     */
    public boolean isShareHelpTipShown() {
        return preferences.getBoolean("isShowShareHelpTip", false);
    }

    /**
     * The default equals AppConstants.turkishFonts[0], paired with the 0 default of
     * getTurkishFontSelectedItem.
     */
    public String getTurkishFont() {
        return preferences.getString("defaultTurkishFont", "Meviza Font 1");
    }

    public int getTurkishFontSelectedItem() {
        return preferences.getInt("turkishFontSelectedItem", 0);
    }

    /**
     * The int default is widened to float: passing 18 returns 18.0f until setTurkishFontSize
     * stores a value.
     */
    float getTurkishFontSize(int defaultValue) {
        return preferences.getFloat("turkishFontSize", defaultValue);
    }

    public String getViewTheme() {
        return preferences.getString("viewTheme", "white");
    }

    /**
     * A result of 0 means no date has been stored by setAskLaterDate.
     */
    long getAskLaterDate() {
        return preferences.getLong("askLaterDate",  0);
    }

    /**
     * Stored under "extraNetworkID", with a capital ID unlike the method name, so readers must use
     * that exact string.
     */
    public void setExtraNetworkId(int value) {
        preferences.edit().putInt("extraNetworkID", value).apply();
    }

    public void setAppLocation(String value) {
        preferences.edit().putString("appLocation", value).apply();
    }

    /**
     * The boxed argument is unboxed by putBoolean, so passing null throws a NullPointerException.
     * The other Boolean setters behave the same way.
     */
    public void setAppOn(Boolean value) {
        preferences.edit().putBoolean("appIsOn", value).apply();
    }

    public void setAppShown(Boolean value) {
        preferences.edit().putBoolean("appIsShown", value).apply();
    }

    public void setArabicFont(String value) {
        preferences.edit().putString("defaultArabicFont", value).apply();
    }

    public void setArabicFontSelectedItem(int value) {
        preferences.edit().putInt("arabicFontSelectedItem", value).apply();
    }

    public void setArabicFontSize(float value) {
        preferences.edit().putFloat("arabicFontSize", value).apply();
    }

    public void setAutoCheckContent(Boolean value) {
        preferences.edit().putBoolean("autoCheckContent", value).apply();
    }

    public void setAutoSaveBookmark(Boolean value) {
        preferences.edit().putBoolean("autoSaveBookmark", value).apply();
    }

    public void setAutoSavePosition(Boolean value) {
        preferences.edit().putBoolean("autoSavePosition", value).apply();
    }

    public void setDatabaseCreated(Boolean value) {
        preferences.edit().putBoolean("databaseCreated", value).apply();
    }

    public void setFileServiceStarted(Boolean value) {
        preferences.edit().putBoolean("fileServiceStarted", value).apply();
    }

    /**
     * The install values installDate, launchTimes and askLaterDate have package-private accessors,
     * so they are set only from app.settings2.
     */
    void setInstallDate(long value) {
        preferences.edit().putLong("installDate", value).apply();
    }

    void setLaunchTimes(int value) {
        preferences.edit().putInt("launchTimes", value).apply();
    }

    public void setUsageMobileNet(Boolean value) {
        preferences.edit().putBoolean("isUsageMobileNet", value).apply();
    }

    void setOptOut(Boolean value) {
        preferences.edit().putBoolean("optOut", value).apply();
    }

    public void setPlayAutoStart(Boolean value) {
        preferences.edit().putBoolean("isPlayAutoStart", value).apply();
    }

    public void setPlayIntroSound(Boolean value) {
        preferences.edit().putBoolean("isPlayIntroSound", value).apply();
    }

    public void setPlaylistMode(Boolean value) {
        preferences.edit().putBoolean("isPlaylistMode", value).apply();
    }

    /**
     * Removes both keys in one edit, so getInstallDate and getLaunchTimes fall back to 0 together,
     * while askLaterDate and optOut stay.
     */
    void clearInstallInfo() {
        preferences.edit().remove("installDate").remove("launchTimes").apply();
    }

    public void setRecoverPlaylistItems(Boolean value) {
        preferences.edit().putBoolean("isRecoverPlaylistItems", value).apply();
    }

    public boolean isStoragePermissionDialogPresented() {
        return preferences.getBoolean("didPresentStoragePermissionDialog", false);
    }

    /**
     * A one-way flag: this class offers no call that stores false.
     */
    public void setStoragePermissionDialogPresented() {
        preferences.edit().putBoolean("didPresentStoragePermissionDialog", true).apply();
    }

    /**
     * When appLocation was never set, the default is recomputed on every call as the absolute path
     * of the external storage root.
     */
    public String getAppLocation() {
        return preferences.getString("appLocation", Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    public void setShowBookSaveHelpTip(Boolean value) {
        preferences.edit().putBoolean("isShowBookSaveHelpTip", value).apply();
    }

    public boolean isAppShown() {
        return preferences.getBoolean("appIsShown" , false);
    }

    public void setShowDownloadHelpTip(Boolean value) {
        preferences.edit().putBoolean("isShowDownloadHelpTip", value).apply();
    }

    public String getArabicFont() {
        return preferences.getString("defaultArabicFont", "Meviza Arapça Font 1");
    }

    public void setShowFontHelpTip(Boolean value) {
        preferences.edit().putBoolean("isShowFontHelpTip", value).apply();
    }

    public int getArabicFontSelectedItem() {
        return preferences.getInt("arabicFontSelectedItem", 0);
    }

    public void setShowImageSaveHelpTip(Boolean value) {
        preferences.edit().putBoolean("isShowImageSaveHelpTip", value).apply();
    }

    /**
     * Same widening as getTurkishFontSize: a default of 20 yields 20.0f until setArabicFontSize
     * stores a value.
     */
    float getArabicFontSize(int defaultValue) {
        return preferences.getFloat("arabicFontSize", defaultValue);
    }

    public void setShowLiveHelpTip(Boolean value) {
        preferences.edit().putBoolean("isShowLiveHelpTip", value).apply();
    }

    /**
     * Defaults to true, so an absent key means enabled. The same holds for isAutoSaveBookmark,
     * isAutoSavePosition, isUsageMobileNet, isPlayAutoStart and isPlaylistMode.
     */
    public boolean isAutoCheckContent() {
        return preferences.getBoolean("autoCheckContent", true);
    }

    public void setShowMenuHelpTip(Boolean value) {
        preferences.edit().putBoolean("isShowMenuHelpTip", value).apply();
    }

    public boolean isAutoSaveBookmark() {
        return preferences.getBoolean("autoSaveBookmark", true);
    }

    public void setShowRefreshHelpTip(Boolean value) {
        preferences.edit().putBoolean("isShowRefreshHelpTip", value).apply();
    }

    public boolean isAutoSavePosition() {
        return preferences.getBoolean("autoSavePosition", true);
    }

    public void setShowShareHelpTip(Boolean value) {
        preferences.edit().putBoolean("isShowShareHelpTip", value).apply();
    }

    public boolean isDatabaseCreated() {
        return preferences.getBoolean("databaseCreated", false);
    }

    public void setTurkishFont(String value) {
        preferences.edit().putString("defaultTurkishFont", value).apply();
    }

    public boolean isFileServiceStarted() {
        return preferences.getBoolean("fileServiceStarted", false);
    }

    public void setTurkishFontSelectedItem(int value) {
        preferences.edit().putInt("turkishFontSelectedItem", value).apply();
    }

    long getInstallDate() {
        return preferences.getLong("installDate", 0);
    }

    public void setTurkishFontSize(float value) {
        preferences.edit().putFloat("turkishFontSize", value).apply();
    }

    public void setViewTheme(String value) {
        preferences.edit().putString("viewTheme", value).apply();
    }

    /**
     * Returns 0 before the first setLaunchTimes call and after clearInstallInfo.
     */
    int getLaunchTimes() {
        return preferences.getInt("launchTimes", 0);
    }

    void setAskLaterDate(long value) {
        preferences.edit().putLong("askLaterDate", value).apply();
    }

    public boolean isUsageMobileNet() {
        return preferences.getBoolean("isUsageMobileNet",true);
    }

    /**
     * Returns false until setOptOut(true), and clearInstallInfo leaves it untouched.
     */
    boolean isOptOut() {
        return preferences.getBoolean("optOut", false);
    }

    public boolean isPlayAutoStart() {
        return preferences.getBoolean("isPlayAutoStart", true);
    }

    public boolean isPlayIntroSound() {
        return preferences.getBoolean("isPlayIntroSound", false);
    }

    public boolean isPlaylistMode() {
        return preferences.getBoolean("isPlaylistMode", true);
    }

    public boolean isRecoverPlaylistItems() {
        return preferences.getBoolean("isRecoverPlaylistItems", false);
    }

    /**
     * The getters from here to the end of the class all default to false, so each tip reads as
     * unset until its setter runs.
     */
    public boolean isShowBookSaveHelpTip() {
        return preferences.getBoolean("isShowBookSaveHelpTip", false);
    }

    public boolean isShowDownloadHelpTip() {
        return preferences.getBoolean("isShowDownloadHelpTip", false);
    }

    public boolean isShowFontHelpTip() {
        return preferences.getBoolean("isShowFontHelpTip", false);
    }

    public boolean isShowLiveHelpTip() {
        return preferences.getBoolean("isShowLiveHelpTip", false);
    }

    public boolean isShowMenuHelpTip() {
        return preferences.getBoolean("isShowMenuHelpTip", false);
    }
}
