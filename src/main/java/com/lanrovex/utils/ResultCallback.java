package com.lanrovex.utils;

/** A dialog's answer ("yes", "no", "rate", ...) with any extra values. */
public interface ResultCallback<T> {
    /**
     * extras is empty except for a list tap in showExitAppsDialog, which passes the promo's name.
     */
    void onResult(T result, String... extras);
}
