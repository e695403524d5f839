package com.lanrovex.utils;

/** Told when an ad request has ended; the value says whether an ad was shown. */
public interface AdCallback<T> {
    /**
     * Called once per request; loadAdmobBanner passes false when there is no holder.
     */
    void onResult(T result);
}
