// Stand-in for Google Play services' API client (GoogleApiClient): e() connects on the main
// looper, calling the connected callbacks, or the failed listeners when an added API's system
// service is missing.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * e() posts one connection attempt to the main looper that only checks that each added API's
 * Android system service exists, whereas Google Play services' client binds to its service; this
 * stub never calls a_ for a suspended connection.
 */
public final class f {
    /** Connection callbacks. */
    public interface b {
        void a(Bundle connectionHint);

        void a_(int cause);
    }

    /** Connection-failed listener. */
    public interface c {
        void a(com.google.android.gms.common.a result);
    }

    public static final class a {
        private final Context context;
        private final List<b> connectionCallbacks = new ArrayList<>();
        private final List<c> failedListeners = new ArrayList<>();
        private final List<Api> apis = new ArrayList<>();

        public a(Context context) {
            this.context = context;
        }

        public a a(b callbacks) {
            connectionCallbacks.add(callbacks);
            return this;
        }

        public a a(c listener) {
            failedListeners.add(listener);
            return this;
        }

        public a a(Api api) {
            apis.add(api);
            return this;
        }

        public f b() {
            if (apis.isEmpty()) {
                throw new IllegalStateException("An API client needs at least one API");
            }
            return new f(this);
        }
    }

    private final Context context;
    private final List<b> connectionCallbacks;
    private final List<c> failedListeners;
    private final List<Api> apis;
    private boolean connected;

    private f(a builder) {
        context = builder.context;
        connectionCallbacks = new ArrayList<>(builder.connectionCallbacks);
        failedListeners = new ArrayList<>(builder.failedListeners);
        apis = new ArrayList<>(builder.apis);
    }

    public Context getContext() {
        return context;
    }

    /** Connects; the callbacks run later on the main thread. Connecting twice does nothing. */
    public void e() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (connected) {
                return;
            }
            for (Api api : apis) {
                if (context.getSystemService(api.systemService) == null) {
                    for (c listener : failedListeners) {
                        listener.a(new com.google.android.gms.common.a(com.google.android.gms.common.a.SERVICE_MISSING));
                    }
                    return;
                }
            }
            connected = true;
            for (b callbacks : connectionCallbacks) {
                callbacks.a((Bundle) null);
            }
        });
    }
}
