// Stand-in for the GCM client's GCMBaseIntentService: turns registration and message intents into
// callbacks, keeping the registration id where b.e(context) reads it.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {
    private static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    /** The one error worth retrying; any other means registration can't succeed as asked. */
    private static final String RECOVERABLE_ERROR = "SERVICE_NOT_AVAILABLE";

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService-" + String.join(",", senderIds));
    }

    /** Registered with registrationId. */
    protected abstract void c(Context context, String registrationId);

    /** Unregistered; registrationId is the id that was stored. */
    protected abstract void d(Context context, String registrationId);

    protected abstract void onMessage(Context context, Intent intent);

    /** An unrecoverable error. */
    public abstract void b(Context context, String errorId);

    /** A recoverable error; true asks for a retry. */
    protected boolean onRecoverableError(Context context, String errorId) {
        return true;
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Context context = getApplicationContext();
        if (RECEIVE.equals(intent.getAction())) {
            onMessage(context, intent);
        } else if (b.REGISTRATION.equals(intent.getAction())) {
            String registrationId = intent.getStringExtra("registration_id");
            String error = intent.getStringExtra("error");
            if (registrationId != null) {
                b.store(context, registrationId);
                c(context, registrationId);
            } else if (intent.getStringExtra("unregistered") != null) {
                String old = b.e(context);
                b.store(context, "");
                d(context, old);
            } else if (RECOVERABLE_ERROR.equals(error)) {
                onRecoverableError(context, error);
            } else if (error != null) {
                b(context, error);
            }
        }
    }
}
