/*
 * Unchecked exception that cannot be subclassed and pairs a message with an integer code, which
 * callers read through getCode.
 */
package air.com.meviza.AbdulkadirGeylani.exceptions;

public final class EnqueueException extends RuntimeException {

    private int code;

    public EnqueueException(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }

}
