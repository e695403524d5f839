// Stand-in for Firebase Cloud Messaging's RemoteMessage: the data map of a push message (a() = getData).
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    // getData()
    public Map<String, String> a() {
        return data;
    }
}
