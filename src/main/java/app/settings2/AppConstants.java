/*
 * Static text and name lists shared by the settings and sharing code: font choices, ready-made
 * share messages and the package names of apps offered as share targets.
 */
package app.settings2;

public class AppConstants {

    /**
     * The same three display names serve both scripts. PreferenceStore defaults the Turkish font
     * to the first entry and both selected-item indexes to 0, which matches position zero here.
     */
    public static final String[] turkishFonts = {"Meviza Font 1", "Meviza Font 2", "Meviza Font 3"};
    public static final String[] arabicFonts = {"Meviza Font 1", "Meviza Font 2", "Meviza Font 3"};

    /**
     * String.format with "%s %s" puts a single space between header and footer, so after the
     * header's two newlines the footer line starts with a space. The three share texts differ only
     * in that first argument.
     */
    public static final String shareBiographyText = String.format("%s %s",
            "« Abdülkadir Geylani Hazretlerinin Hayatı - Sayfa »\n\n",
            "Sayfa Android uygulaması ile paylaşıldı. \n\n" +
                    "Google Play'den indirebilirsiniz:\n\n" +
                    " https://play.google.com/store/apps/details?id=air.com.example.AbdulkadirGeylani");

    public static final String shareWorksText = String.format("%s %s",
            "« Abdülkadir Geylani Hazretlerinin Eserleri - Sayfa »\n\n",
            "Sayfa Android uygulaması ile paylaşıldı. \n\n" +
                    "Google Play'den indirebilirsiniz:\n\n" +
                    " https://play.google.com/store/apps/details?id=air.com.example.AbdulkadirGeylani");

    public static final String shareTurbeText = String.format("%s %s",
            "« Abdülkadir Geylani Hazretlerinin Türbe-i Şerifi »\n\n",
            "Sayfa Android uygulaması ile paylaşıldı. \n\n" +
                    "Google Play'den indirebilirsiniz:\n\n" +
                    " https://play.google.com/store/apps/details?id=air.com.example.AbdulkadirGeylani");

    /**
     * Package-private, so only code in app.settings2 reads it. Each entry is an Android
     * application package name, and the inline comments only group entries and add no data.
     */
    static final String[] shareTargetPackages = new String[] {
            "com.twitter.android",
            "com.handmark.tweetcaster",
            "com.levelup.touiteur",
            "com.handmark.tweetcaster.premium",
            "com.dotsandlines.carbon",
            "com.jv.falcon",
            "com.jv.falcon.pro",
            "com.tweetlanes.android",
            "com.facebook.katana",
            "com.seesmic",
            "com.hootsuite.droid.full",
            "uk.co.senab.blueNotify",
            "uk.co.senab.blueNotifyFree",
            "app.fastfacebook.com",
            "app.fastpro.com",
            "com.google.android.gm",
            "com.google.android.email",
            "com.qs.enhancedemail",
            "org.kman.AquaMail",
            "com.fsck.k9",
            "com.linkedin.android",
            "com.google.android.apps.plus",
            "com.htc.friendstream",
            "com.vkontakte.android",
            "com.skype.raider",
            // SMS, WhatsApp, Viber ve Instagram desteği aşağıdan geliyor
            "com.android.mms",
            "com.google.android.talk",
            "com.whatsapp",
            "com.whatsapp.w4b",
            "com.viber.voip",
            "com.instagram.android",
            // Telegram desteği
            "org.telegram.messenger",
            // QR kod desteği
            "com.google.zxing.client.android",
    };


}
