/*
 * Checked exception for the argo.staj package whose four constructors pass an optional message and
 * cause straight to Exception.
 */
package argo.staj;

public final class JsonStreamException extends Exception {
    public JsonStreamException() {
    }

    public JsonStreamException(final String message) {
        super(message);
    }

    public JsonStreamException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public JsonStreamException(final Throwable cause) {
        super(cause);
    }
}
