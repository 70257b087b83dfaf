/*
 * Unchecked exception whose integer code is fixed when it is constructed and stored alongside the
 * message.
 */
package air.com.meviza.AbdulkadirGeylani.exceptions;

public final class NotUsableException extends RuntimeException {

    private final int code;

    public NotUsableException(String message, int code) {
        super(message);
        this.code = code;
    }

}
