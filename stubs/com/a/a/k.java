// Stand-in for the download manager's log option (shrunk name k): a shared debug-logging switch.
package com.a.a;

public final class k {
    private static final k SHARED = new k(true);

    final boolean debug;

    private k(boolean debug) {
        this.debug = debug;
    }

    public static k e() {
        return SHARED;
    }
}
