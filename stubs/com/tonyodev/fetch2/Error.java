// Stand-in for the Fetch download library (fetch2 is not served by Maven): com.tonyodev.fetch2.Error.
package com.tonyodev.fetch2;

/** What went wrong with a download, with the exception behind it. */
public final class Error {
    private final String description;
    private final Throwable throwable;

    public Error(String description, Throwable throwable) {
        this.description = description;
        this.throwable = throwable;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    @Override
    public String toString() {
        return description;
    }
}
