// Stand-in for Google Play services' GoogleApiClient (com.google.android.gms.common.api). A
// connect() is answered later on the main thread: onConnected when location is available
// (GoogleApiAvailability), else onConnectionFailed. As with the real client, connect() does
// nothing while the client is connecting or connected; reconnect() closes the connection and
// connects anew, and disconnect() closes it. LocationServices reads through this client's context.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(android.os.Bundle connectionHint);

        /**
         * This stub never calls it; the library calls it when the service connection drops.
         */
        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Context context;
    private final List<ConnectionCallbacks> connectionCallbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** The pending answer of connect() while connecting; null when idle or connected. */
    private Runnable pending;
    private boolean connected;

    private GoogleApiClient(Builder builder) {
        context = builder.context;
        connectionCallbacks = new ArrayList<ConnectionCallbacks>(builder.connectionCallbacks);
        failedListeners = new ArrayList<OnConnectionFailedListener>(builder.failedListeners);
    }

    public Context getContext() {
        return context;
    }

    public void connect() {
        if (pending != null || connected) {
            return;
        }
        pending = new Runnable() {
            @Override
            public void run() {
                pending = null;
                int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
                connected = code == ConnectionResult.SUCCESS;
                if (connected) {
                    for (ConnectionCallbacks callbacks : connectionCallbacks) {
                        callbacks.onConnected(null);
                    }
                } else {
                    for (OnConnectionFailedListener listener : failedListeners) {
                        // Each failure gets a ConnectionResult with no code, while the library
                        // passes one that tells the reason.
                        listener.onConnectionFailed(new ConnectionResult());
                    }
                }
            }
        };
        handler.post(pending);
    }

    public void disconnect() {
        handler.removeCallbacks(pending);
        pending = null;
        connected = false;
    }

    public void reconnect() {
        disconnect();
        connect();
    }

    public static final class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<ConnectionCallbacks>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            connectionCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        /** The only API here, LocationServices.API, needs nothing set up. */
        public Builder addApi(Api api) {
            return this;
        }

        /**
         * Any builder builds here, while the library refuses to build a client with no API added.
         */
        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
