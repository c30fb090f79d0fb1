package com.brilabex.sdk.remoteapi.exception;

import android.os.Bundle;

/**
 * Stand-in (the SDK's own source is not in the tree): a failed remote call, either the
 * RemoteException behind it or the service's reply that carries an "exception" entry.
 */
public class GeneralException extends Exception {

    private final Bundle mReply;

    public GeneralException(Bundle reply) {
        super(describe(reply));
        mReply = reply;
    }

    public GeneralException(Exception cause) {
        super(cause);
        mReply = null;
    }

    /** The service's reply, or null when the call itself failed. */
    public Bundle getReply() {
        return mReply;
    }

    static String describe(Bundle reply) {
        Object exception = reply != null ? reply.get("exception") : null;
        return exception != null ? String.valueOf(exception) : "remote call failed";
    }
}
