/*
 * Decides when to show a rating dialog using counters kept in PreferenceStore. attachActivity must
 * run on each launch to record the first launch time and count launches. showIfNeeded reads those
 * counters together with the shared static config and opens the dialog only when both thresholds
 * are met. The dialog's choices write back to the same store, which is how later calls know
 * whether to ask again.
 */
package app.settings2;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import java.util.concurrent.TimeUnit;

/**
 * Asks for a store rating once the app was installed (or put off) for config.days days and
 * launched config.launches times. "Hayır" and "Değerlendir" stop asking; "Sonra" asks again
 * after the same number of days.
 */
public class RateManager {

    public static class RateConfig {
        final int days;
        final int launches;

        public RateConfig(int days, int launches) {
            this.days = days;
            this.launches = launches;
        }
    }

    /**
     * Shared by every call and defaults to 3 days and 5 launches; configure replaces it, and a
     * null argument keeps the current value.
     */
    private static RateConfig config = new RateConfig(3, 5);

    public static void configure(RateConfig rateConfig) {
        if (rateConfig != null) {
            config = rateConfig;
        }
    }

    /** Counts this launch and keeps the first launch date. */
    public static void attachActivity(Activity activity) {
        PreferenceStore prefs = PreferenceStore.getInstance(activity);
        // Zero means no launch has been recorded yet, so only the first call stores a time.
        if (prefs.getInstallDate() == 0) {
            prefs.setInstallDate(System.currentTimeMillis());
        }
        prefs.setLaunchTimes(prefs.getLaunchTimes() + 1);
    }

    private static boolean shouldShow(PreferenceStore prefs, long now) {
        // Without a recorded first launch there is no start for the wait, so nothing is shown.
        if (prefs.isOptOut() || prefs.getInstallDate() == 0) {
            return false;
        }
        long waitMillis = TimeUnit.DAYS.toMillis(config.days);
        // The wait counts from the later of the first launch and the last "Sonra" or cancel.
        // Example with 3 days: if the user put it off on day 10, the dialog can return from day
        // 13, given enough launches.
        long since = Math.max(prefs.getInstallDate(), prefs.getAskLaterDate());
        return prefs.getLaunchTimes() >= config.launches && now - since >= waitMillis;
    }

    public static void showIfNeeded(Activity activity, int styleId) {
        final PreferenceStore prefs = PreferenceStore.getInstance(activity);
        // A finishing activity cannot host the dialog.
        if (activity.isFinishing() || !shouldShow(prefs, System.currentTimeMillis())) {
            return;
        }
        final String packageName = activity.getPackageName();
        new AlertDialog.Builder(activity, styleId)
                .setTitle("Uygulamayı Değerlendirin")
                .setMessage("Uygulamayı beğendiyseniz Google Play'de değerlendirerek bize destek olabilirsiniz.")
                .setPositiveButton("Değerlendir", (dialog, which) -> {
                    // Opt-out is stored before the store is opened, so the dialog stays off
                    // whatever openAppStore does.
                    prefs.setOptOut(true);
                    AppUtils.openAppStore(activity, packageName,
                            "https://play.google.com/store/apps/details?id=" + packageName);
                })
                .setNegativeButton("Hayır", (dialog, which) -> prefs.setOptOut(true))
                .setNeutralButton("Sonra", (dialog, which) -> prefs.setAskLaterDate(System.currentTimeMillis()))
                .setOnCancelListener(dialog -> prefs.setAskLaterDate(System.currentTimeMillis()))
                .show();
    }
}
