// Stand-in for Rollbar com.rollbar.android.Rollbar (rollbar-android is not served by Maven): reports go to the log, nothing is sent.
package com.rollbar.android;

import android.content.Context;
import android.util.Log;

public class Rollbar {
    private static final String TAG = "Rollbar";
    private static Rollbar instance;

    private String personId;
    private String personUsername;
    private String personEmail;

    private Rollbar() {
    }

    public static synchronized Rollbar init(Context context) {
        if (instance == null) {
            instance = new Rollbar();
        }
        return instance;
    }

    /** The person later reports are filed under. */
    public synchronized void setPersonData(String id, String username, String email) {
        personId = id;
        personUsername = username;
        personEmail = email;
        Log.d(TAG, "person " + personId + " " + personUsername + " " + personEmail);
    }
}
