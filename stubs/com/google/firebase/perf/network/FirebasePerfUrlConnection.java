// Stand-in for Firebase Performance com.google.firebase.perf.network.FirebasePerfUrlConnection (firebase-perf is not served by Maven): passes the connection straight through.
package com.google.firebase.perf.network;

public final class FirebasePerfUrlConnection {
    private FirebasePerfUrlConnection() {
    }

    public static Object instrument(Object connection) {
        return connection;
    }
}
