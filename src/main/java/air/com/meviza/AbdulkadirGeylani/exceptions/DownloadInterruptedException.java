/*
 * Unchecked exception that keeps an integer code alongside its message.
 */
package air.com.meviza.AbdulkadirGeylani.exceptions;

public class DownloadInterruptedException extends RuntimeException {

    private int code;

    public DownloadInterruptedException(final String message, int code) {
        super(message);
        this.code = code;
    }

}
