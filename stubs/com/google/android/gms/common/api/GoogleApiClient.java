// Stand-in for Google Play services' GoogleApiClient: keeps the added APIs and a connected flag, no network.
package com.google.android.gms.common.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    private final Context context;
    private final List<Object> apis;
    private boolean connected;

    private GoogleApiClient(Context context, List<Object> apis) {
        this.context = context;
        this.apis = apis;
    }

    /**
     * Sets the flag at once with no callbacks, whereas the real client connects asynchronously.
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

    public static class Builder {
        private final Context context;
        private final List<Object> apis = new ArrayList<Object>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Object api) {
            apis.add(api);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context, new ArrayList<Object>(apis));
        }
    }
}
