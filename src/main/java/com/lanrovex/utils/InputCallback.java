package com.lanrovex.utils;

/** The input dialog's first field, with the other fields after it. */
public interface InputCallback<T> {
    /**
     * others holds the remaining fields in dialog order. showInputDialog passes the trimmed
     * answer.
     */
    void onInput(T first, String... others);
}
