/*
 * Static helpers used across the app. They check packages, services and connectivity, parse HTML
 * and JSON strings, read the user's font and size choices from the PreferenceStore singleton, and
 * copy the bundled database out of assets. They also build share intents and format dates, file
 * sizes and durations. No state is kept between calls; each method works only on its arguments and
 * the Context it is given. isBlank decides whether an input counts as present for parseJsonArray
 * and shareTextOrImage, and buildShareInfo reuses getAppVersionName.
 */
package app.settings2;

import air.com.meviza.AbdulkadirGeylani.R;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.text.Html;
import android.text.Spanned;
import android.widget.Toast;

import logging.AppLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class AppUtils {

    /**
     * Any successful lookup means installed. Only NameNotFoundException is turned into false; any
     * other exception from the package manager reaches the caller.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        boolean installed = true;
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
            AppLogger.debug(e.getMessage());
        }
        return installed;
    }

    /**
     * Reads the Arabic font size preference, passing 24 as the default, and casts the result to
     * int, so any fractional part is dropped.
     */
    public static int getFontSizeSetting(Activity activity) {
        PreferenceStore settings = PreferenceStore.getInstance(activity);
        return (int) settings.getArabicFontSize(24);
    }

    /**
     * Returns null in two cases: blank input, which per isBlank covers null, whitespace and the
     * literal "null", and text that JSONArray cannot parse. Callers must therefore null-check. For
     * example, "[1,2]" gives a two-element array and " null " gives null.
     */
    public static JSONArray parseJsonArray(String arrayInStringFormat) {
        JSONArray convertedArray = null;
        try {
            if ((!AppUtils.isBlank(arrayInStringFormat))) {
                convertedArray = new JSONArray(arrayInStringFormat);
                AppLogger.debug("convertJSONString2Array", "JsonString=" + arrayInStringFormat);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return convertedArray;
    }

    /**
     * Copies the bundled database from the assets subfolder into the app's database path under the
     * same file name in 1024-byte chunks. FileOutputStream opens that path fresh, so any existing
     * database file there is replaced. Returns true once the whole file is written, and false when
     * any exception occurs, such as a missing asset.
     */
    public static boolean copyDatabaseFromAssets(Context context) {
        final String LOG_TAG = "MevizaUtils";
        final String DATABASE_FILE_NAME = "mevizaDBv39.sqlite";
        final int bufferSize = 1024;
        String assetsSubFolder = "";
        String databaseFilePath = "";
        InputStream dbInputStream;
        OutputStream dbOutputStream;
        try {
            assetsSubFolder = "databaseFiles" + File.separator;
            dbInputStream = context.getAssets().open(assetsSubFolder + DATABASE_FILE_NAME);
            databaseFilePath = context.getApplicationContext().getDatabasePath(DATABASE_FILE_NAME).getPath();
            dbOutputStream = new FileOutputStream(databaseFilePath);
            byte[] buffer = new byte[bufferSize];
            int length;
            // The loop ends when read reports no more bytes. Each pass writes only the bytes
            // actually read, so a short final chunk is copied without padding.
            while ((length = dbInputStream.read(buffer)) > 0) {
                dbOutputStream.write(buffer, 0, length);
            }
            dbOutputStream.flush();
            dbOutputStream.close();
            dbInputStream.close();
            AppLogger.info(LOG_TAG + ": Database file is copied.");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Uses the flag-taking Html.fromHtml from API 24 (N) onward, where the one-argument form is
     * deprecated. FROM_HTML_MODE_LEGACY keeps the older rendering, so both branches give the same
     * spacing between block elements.
     */
    @SuppressWarnings({"deprecation"})
    public static Spanned fromHtmlCompat(String text) {
        Spanned source;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            source = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
        } else {
            source = Html.fromHtml(text);
        }

        return source;
    }

    /**
     * Reads this app's own PackageInfo. If the lookup throws, it falls back to "1.0.0", so callers
     * such as buildShareInfo still get a version string.
     */
    public static String getAppVersionName(Context context) {
        String versionName;

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            versionName = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            versionName = "1.0.0";
        }

        return versionName;
    }

    /**
     * The switch has only a default branch, so every stored Arabic font value maps to the same
     * font name.
     */
    public static String getArabicFontName(Context context) {
        PreferenceStore settings = PreferenceStore.getInstance(context);
        switch (settings.getArabicFont()) {

            default:
                return "MevizaArabic";
        }

    }

    /**
     * Builds a footer for shared text. It starts with two blank lines and a dashed rule, then
     * lists the app name, OS release, app version and device name, one per line.
     */
    public static String buildShareInfo(Context context) {
        StringBuilder builder = new StringBuilder();
        builder.append("\n\n").append("---------").append("\n");
        builder.append("Uygulama Adı: ").append(context.getString(R.string.app_name)).append("\n");
        builder.append("OS Version : ").append(Build.VERSION.RELEASE).append("\n");
        builder.append("App Version : ").append(AppUtils.getAppVersionName(context)).append("\n");
        builder.append("Device : ").append(DeviceInfo.getDeviceName()).append("\n");

        return builder.toString();

    }


    /**
     * Maps a lowercase source key either to a service address ending in a slash or to a short
     * name. For example, "futuhulgayb" gives "futuhulGayb", and an unmatched key gives the literal
     * "empty". A null key throws NullPointerException from the string switch.
     */
    public static String getServiceUrl(String serviceType) {

        String result = "";

        switch (serviceType) {
            case "altinogutler":
                result = "http://www.bookservice.example/appservices/ogutlerMobileJS/";
                break;
            case "cilaulhatir":
                result = "cilaulHatir";
                break;
            case "hakyolcusunundusturlari":
                result = "http://www.bookservice.example/appservices/hakyolcusuMobileJS/";
                break;
            case "tezkiretulevliya":
                result = "http://www.bookservice.example/appservices/tezkireMobileJS/";
                break;
            case "ihyauulumiddin":
                result = "http://www.bookservice.example/appservices/ihyaMobileJS/";
                break;
            case "futuhulgayb":
                result = "futuhulGayb";
                break;
            case "fethurrabbani":
                result = "fethurRabbani";
                break;
            case "siraculvehhac":
                result = "siraculVehhac";
                break;
            case "minhaculabidin":
                result = "http://www.bookservice.example/appservices/minhacMobileJS/";
                break;
            case "muzekkinnufus":
                result = "http://www.bookservice.example/appservices/muzekkinMobileJS/";
                break;
            case "sirrulesrar":
                result = "sirrulEsrar";
                break;
            case "gunyetuttalibin":
                result = "gunye";
                break;
            case "kalplerinkesfi":
                result = "http://www.bookservice.example/appservices/kalplerinKesfiMobileJS/";
                break;
            default:
                result = "empty";
                break;
        }

        return result;

    }

    /**
     * The two listed preference values each get their own font name. Any other stored value falls
     * through to the base Turkish font name.
     */
    public static String getTurkishFontName(Context context) {
        PreferenceStore settings = PreferenceStore.getInstance(context);
        switch (settings.getTurkishFont()) {
            case "Meviza Font 2":
                return "MevizaTurkishFontOpenSans";
            case "Meviza Font 3":
                return "MevizaTurkishFontSourceSerifPro";
            default:
                return "MevizaTurkish";
        }
    }

    /**
     * Matches on the fully qualified class name. From API 26, getRunningServices returns only the
     * caller's own services, which still covers services of this app.
     */
    public static boolean isServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName()))
                return true;
        }
        return false;
    }

    /**
     * A network that is still connecting counts as connected, so true can come before data flows.
     * With no active network, getActiveNetworkInfo gives null and the result is false.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnectedOrConnecting();
    }

    /**
     * Trims before testing. So " NULL " and "   " are blank, while "0" and "x" are not.
     */
    public static boolean isBlank(String text) {
        return text == null || text.trim().equals("") || text.trim().equalsIgnoreCase("null");
    }

    /**
     * Tries the store's market: link first and uses fallbackUrl only when no activity handles it.
     * If the fallback also has no handler, that second ActivityNotFoundException reaches the
     * caller.
     */
    public static void openAppStore(Context context, String appPackageName, String fallbackUrl) {
        Uri uri = Uri.parse("market://details?id=" + appPackageName);
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException anfe) {
            uri = Uri.parse(fallbackUrl);
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }

    /**
     * Offers a file through a chooser as audio/mp3, with subject and text extras and a file URI in
     * EXTRA_STREAM. Any exception is printed and swallowed, so the caller gets no sign that
     * sharing failed.
     */
    public static void shareAudioFile(Context context, String dialogTitle, File file, String mailSubject, String message) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //apparently android 7+ blocks the 'file://' exposure so this is a workaround.
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                // The new VmPolicy applies to the whole process and stays in force after this
                // method returns.
                StrictMode.setVmPolicy(builder.build());
            }
            PackageManager pm = context.getPackageManager();
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("audio/mp3");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, mailSubject);
            sendIntent.putExtra(Intent.EXTRA_TEXT, message);
            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            Intent openInChooser = Intent.createChooser(sendIntent, dialogTitle);

            context.startActivity(openInChooser);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes an image share when imageUriOrNull is non-blank per isBlank, and a plain-text share
     * otherwise; message and subject are attached in both cases. For image shares, every activity
     * returned for the chooser intent is granted read and write access to the URI before the
     * chooser starts. Exceptions are printed and swallowed.
     */
    public static void shareTextOrImage(Context context, String dialogTitle, String imageUriOrNull, String message, String mailSubject) {
        try {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);

            boolean isImagePresent = !AppUtils.isBlank(imageUriOrNull);

            if (isImagePresent) {
                sendIntent.setType("image/*");
                sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imageUriOrNull));
            } else {
                sendIntent.setType("text/plain");
            }

            sendIntent.putExtra(Intent.EXTRA_TEXT, message);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, mailSubject);

            Intent openInChooser = Intent.createChooser(sendIntent, dialogTitle);

            List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(openInChooser, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                if (isImagePresent) {
                    // packageName var contains a package name to allow permission to read imageUriOrNull
                    context.grantUriPermission(packageName, Uri.parse(imageUriOrNull), Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            }

            context.startActivity(openInChooser);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like shareAudioFile but with video/mp4. Here the VmPolicy is reset on every API level,
     * and exceptions such as a missing handler are not caught, so they reach the caller.
     */
    public static void shareVideoFile(Context context, String dialogTitle, File file, String mailSubject, String message) {
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build()); // the file:// workaround of shareAudioFile
        PackageManager pm = context.getPackageManager();
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("video/mp4");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, mailSubject);
        sendIntent.putExtra(Intent.EXTRA_TEXT, message);
        sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        Intent openInChooser = Intent.createChooser(sendIntent, dialogTitle);
        context.startActivity(openInChooser);
    }

    /**
     * rawDate is seconds since the Unix epoch. Multiplying by 1000L forces long arithmetic, so
     * large second counts do not overflow int. The date is formatted as day.month.year in the
     * default time zone; for example, 86400 gives "02.01.1970" in UTC. Any exception returns
     * "Hata".
     */
    public static String formatDate(int rawDate) {
        try {
            Date date = new Date(1000L * rawDate);

            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy", new Locale("tr"));
            return sdf.format(date);
        } catch (Exception e) {
            return "Hata";
        }
    }

    /**
     * Zero or negative sizes return "0" with no unit. digitGroups is the floor of log base 1024
     * and picks the unit. For example, 1536 gives 1.06, floored to 1, then 1536 / 1024 = 1.5,
     * shown as "1.5 kB"; 1023 stays at group 0 and prints "1,023 B". The pattern keeps at most one
     * decimal place.
     */
    public static String formatFileSize(long fileSize) {
        if (fileSize <= 0) return "0";
        final String[] units = new String[]{"B", "kB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(fileSize) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(fileSize / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * Toast.makeText needs a thread with a Looper, normally the main thread.
     */
    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * duration is in milliseconds and is truncated to whole seconds first. Hours appear only when
     * nonzero. For example, 3725000 ms is 3725 s, giving 1:02:05, and 65000 ms gives "01:05".
     */
    public static String formatDuration(int duration) {
        int remainingSeconds = duration / 1000;
        int seconds = remainingSeconds % 60;
        int minutes = (remainingSeconds / 60) % 60;
        int hours = remainingSeconds / 3600;
        StringBuilder sb = new StringBuilder();
        Formatter formatter = new Formatter(sb, Locale.getDefault());
        if (hours > 0) return formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        return formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    /**
     * The value comes from the Turkish font size preference, default 16, cast to int.
     */
    public static int getLineHeightSetting(Activity activity) {
        PreferenceStore settings = PreferenceStore.getInstance(activity);
        return (int) settings.getTurkishFontSize(16);
    }
}
