package com.lanrovex.utils;

/** Told when one sync step has ended. */
public interface SyncListener {
    /**
     * success is false only from syncItems, when some item could not be sent.
     */
    void onSyncComplete(boolean success);
}
