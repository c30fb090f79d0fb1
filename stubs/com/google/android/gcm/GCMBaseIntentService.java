// Stand-in for the legacy GCM client library com.google.android.gcm.GCMBaseIntentService (gcm.jar was never on Maven).
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Hands GCM broadcasts to the subclass: a RECEIVE intent becomes onMessage, a REGISTRATION intent
 * becomes onRegistered ("registration_id"), onUnregistered ("unregistered") or onError ("error").
 */
public abstract class GCMBaseIntentService extends IntentService {
    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService-" + (senderIds.length > 0 ? senderIds[0] : ""));
    }

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    @Override
    protected final void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Context context = getApplicationContext();
        String action = intent.getAction();
        if (ACTION_RECEIVE.equals(action)) {
            onMessage(context, intent);
        } else if (ACTION_REGISTRATION.equals(action)) {
            String registrationId = intent.getStringExtra("registration_id");
            String unregistered = intent.getStringExtra("unregistered");
            String error = intent.getStringExtra("error");
            // Every error goes straight to onError here. The library first asks onRecoverableError
            // about SERVICE_NOT_AVAILABLE and may retry with backoff.
            if (error != null) {
                onError(context, error);
            } else if (unregistered != null) {
                onUnregistered(context, unregistered);
            } else if (registrationId != null) {
                onRegistered(context, registrationId);
            }
        }
    }
}
