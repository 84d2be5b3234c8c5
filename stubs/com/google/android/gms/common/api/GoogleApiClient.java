/*
 * Stand-in for Google Play services App Indexing, which the Maven registry here does not serve,
 * and no Google service behind it.
 */
package com.google.android.gms.common.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    private boolean connected = false;
    /** What AppIndex.AppIndexApi started on this client and has not ended. */
    public final List<Object> startedActions = new ArrayList<>();

    public static class Builder {
        public Builder(Context context) {
        }

        public Builder addApi(Api api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }

    /**
     * Connects at once, where Play services connects asynchronously and reports through callbacks.
     */
    public void connect() {
        connected = true;
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }
}
