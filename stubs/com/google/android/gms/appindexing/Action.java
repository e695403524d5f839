// Stand-in for Google Play services' App Indexing Action: the type, name and URLs of a viewed page.
package com.google.android.gms.appindexing;

import android.net.Uri;

public class Action {

    final String type;
    final String name;
    final Uri webUrl;
    final Uri appUri;

    private Action(String type, String name, Uri webUrl, Uri appUri) {
        this.type = type;
        this.name = name;
        this.webUrl = webUrl;
        this.appUri = appUri;
    }

    public static Action newAction(String type, String name, Uri webUrl, Uri appUri) {
        return new Action(type, name, webUrl, appUri);
    }
}
