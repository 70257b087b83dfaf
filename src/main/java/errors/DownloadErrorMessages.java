/*
 * Turns a numeric download error code into the Turkish message shown to the user, with one fixed
 * text for each of the four known failure codes.
 */
package errors;

import android.content.Context;

/** Turkish texts of the download error codes (Dosyalar.error of a download with status 904). */
public class DownloadErrorMessages {

    public static final int ERROR_UNKNOWN = 0;
    public static final int ERROR_NETWORK = 1;
    public static final int ERROR_STORAGE_FULL = 2;
    public static final int ERROR_FILE = 3;
    public static final int ERROR_HTTP = 4;

    public static String getErrorMessage(Context context, int code) {
        switch (code) {
            case ERROR_NETWORK:
                return "İnternet bağlantısı kesildi. Bağlantınızı kontrol edip tekrar deneyin.";
            case ERROR_STORAGE_FULL:
                return "Yeterli depolama alanı yok. Yer açıp tekrar deneyin.";
            case ERROR_FILE:
                return "Dosya kaydedilemedi. Kaydetme konumunu kontrol edin.";
            case ERROR_HTTP:
                return "Sunucu dosyayı göndermedi. Daha sonra tekrar deneyin.";
            // Reached by ERROR_UNKNOWN (0) and by any code that is not listed, such as -1 or 5.
            default:
                return "İndirme sırasında bilinmeyen bir hata oluştu.";
        }
    }
}
