// Stand-in for Google Play services' AppIndexApi: records which actions are being viewed, no network.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

public class AppIndexApi {

    private final List<Action> viewing = new ArrayList<Action>();

    AppIndexApi() {
    }

    /**
     * Only records the action; the real call returns a PendingResult.
     */
    public synchronized void start(GoogleApiClient client, Action action) {
        viewing.add(action);
    }

    // Ends the view that start() began with the same action
    public synchronized void end(GoogleApiClient client, Action action) {
        for (int i = 0; i < viewing.size(); i++) {
            if (same(viewing.get(i), action)) {
                viewing.remove(i);
                return;
            }
        }
    }

    private static boolean same(Action a, Action b) {
        return equal(a.type, b.type) && equal(a.name, b.name) && equal(a.webUrl, b.webUrl) && equal(a.appUri, b.appUri);
    }

    private static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
