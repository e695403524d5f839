package com.lanrovex.utils;

/** The video screen's name for an ad callback. */
public interface Callback<T> extends AdCallback<T> {
}
