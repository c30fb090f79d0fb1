/*
 * Checked exception for the older streaming parser API that carries the same message, cause, line
 * and column as the newer syntax exception it is built from.
 */
package argo.saj;

/**
 * Deprecated in favour of
 * {@link argo.InvalidSyntaxException}
 *
 * @see argo.InvalidSyntaxException
 */
@Deprecated
public final class InvalidSyntaxException
        extends Exception {

    private final int column;
    private final int line;

    private InvalidSyntaxException(final String msg, final Throwable cause, int line, int column) {
        super(msg, cause);
        this.column = column;
        this.line = line;
    }

    /**
     * The constructor is private, so this is the only way to create one; callers catch the newer
     * exception and rethrow the copy, as SajParser's parse methods do.
     */
    public static InvalidSyntaxException from(final argo.InvalidSyntaxException jsonSyntaxException) {
        return new InvalidSyntaxException(
                jsonSyntaxException.getMessage(),
                jsonSyntaxException.getCause(),
                jsonSyntaxException.getLine(),
                jsonSyntaxException.getColumn()
        );
    }

    public int getColumn() {
        return column;
    }

    public int getLine() {
        return line;
    }

}
