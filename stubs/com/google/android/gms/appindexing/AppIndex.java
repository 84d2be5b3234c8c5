/*
 * Stand-in for Google Play services App Indexing, which the Maven registry here does not serve,
 * and no Google service behind it.
 */
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class AppIndex {
    public static final Api API = new Api();

    /** Keeps the actions started on a connected client until they end. */
    public static final class AppIndexApi {
        /**
         * Returns nothing, where Play services returns a PendingResult<Status>.
         */
        public static void start(GoogleApiClient client, Action action) {
            if (client.isConnected()) {
                client.startedActions.add(action);
            }
        }

        public static void end(GoogleApiClient client, Action action) {
            client.startedActions.remove(action);
        }
    }
}
