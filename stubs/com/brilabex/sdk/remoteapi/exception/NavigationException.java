package com.brilabex.sdk.remoteapi.exception;

import android.os.Bundle;

/**
 * Stand-in (the SDK's own source is not in the tree): a failed navigation (route) call, either
 * the RemoteException behind it or the service's reply that carries an "exception" entry.
 */
public class NavigationException extends Exception {

    private final Bundle mReply;

    public NavigationException(Bundle reply) {
        super(GeneralException.describe(reply));
        mReply = reply;
    }

    public NavigationException(Exception cause) {
        super(cause);
        mReply = null;
    }

    /** The service's reply, or null when the call itself failed. */
    public Bundle getReply() {
        return mReply;
    }
}
