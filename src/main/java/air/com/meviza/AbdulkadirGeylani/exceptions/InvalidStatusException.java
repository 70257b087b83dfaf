/*
 * Unchecked exception with no fields and only the implicit no-argument constructor.
 */
package air.com.meviza.AbdulkadirGeylani.exceptions;

public final class InvalidStatusException extends RuntimeException {

}
