// Stand-in for Google Play services' AppIndex: the API token for GoogleApiClient and the AppIndexApi entry point.
package com.google.android.gms.appindexing;

public final class AppIndex {

    public static final Object API = new Object();

    public static final AppIndexApi AppIndexApi = new AppIndexApi();

    private AppIndex() {
    }
}
