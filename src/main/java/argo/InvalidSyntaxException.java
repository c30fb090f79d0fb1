package argo;

/**
 * Thrown when invalid syntax is found, carrying the line and column where it occurred.
 */
public final class InvalidSyntaxException extends Exception {

    private final int column;

    private final int line;

    /**
     * Takes line before column, unlike the field order.
     */
    InvalidSyntaxException(String message, Throwable cause, int line, int column) {
        super(message, cause);
        this.column = column;
        this.line = line;
    }

    /**
     * Carries over message, cause, line and column, so the checked form reports the same location.
     */
    static InvalidSyntaxException from(InvalidSyntaxRuntimeException e) {
        return new InvalidSyntaxException(e.getMessage(), e.getCause(), e.getLine(), e.getColumn());
    }

    /**
     *
     * @return The column number in the line in the JSON text where the invalid
     * syntax occurred.
     */
    public int getColumn() {
        return column;
    }

    /**
     *
     * @return The line number in the JSON text where the invalid syntax
     * occurred.
     */
    public int getLine() {
        return line;
    }
}
