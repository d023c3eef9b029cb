// Stand-in for the GCM client's registrar (GCMRegistrar): checks, the stored registration id, and
// registering, which hands a new registration id to the app's GCM service in a REGISTRATION intent.
package com.google.android.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Build;

import java.util.List;
import java.util.UUID;

public final class b {
    static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String REGISTRATION_ID = "regId";

    private b() {
    }

    /** Device check: push needs API level 8 or later. */
    public static void a(Context context) {
        if (Build.VERSION.SDK_INT < 8) {
            throw new UnsupportedOperationException("Push needs API level 8, the device has " + Build.VERSION.SDK_INT);
        }
    }

    /** Manifest check: the app declares a service for the registration action. */
    public static void b(Context context) {
        service(context);
    }

    /** The stored registration id, or "". */
    public static String e(Context context) {
        return preferences(context).getString(REGISTRATION_ID, "");
    }

    /** Registers: the app's GCM service receives a new registration id. */
    public static void a(Context context, String... senderIds) {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No sender ids to register for");
        }
        context.startService(new Intent(REGISTRATION).setComponent(service(context))
                .putExtra("registration_id", UUID.randomUUID().toString()));
    }

    static void store(Context context, String registrationId) {
        preferences(context).edit().putString(REGISTRATION_ID, registrationId).apply();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private static ComponentName service(Context context) {
        Intent intent = new Intent(REGISTRATION).setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        if (services == null || services.isEmpty()) {
            throw new IllegalStateException("No service in " + context.getPackageName() + " handles " + REGISTRATION);
        }
        return new ComponentName(services.get(0).serviceInfo.packageName, services.get(0).serviceInfo.name);
    }
}
