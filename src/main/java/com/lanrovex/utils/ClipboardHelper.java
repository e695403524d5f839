/*
 * Puts plain text on the system clipboard through one shared instance, replacing whatever clip was
 * there.
 */
package com.lanrovex.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardHelper {
    private static final ClipboardHelper instance = new ClipboardHelper();

    public static ClipboardHelper getInstance() {
        return instance;
    }

    public void copyText(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // "text" is only the clip's label, not part of its content.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }
}
