package com.lanrovex.utils;

import android.content.Context;

/**
 * Push tags already seen, kept in the preferences under one key each.
 */
public class TagHelper {
    public static boolean hasTag(Context context, String tag) {
        // The key is PUSH_TAG_ plus the tag, so the tag news gives PUSH_TAG_news.
        return AppPrefs.getInstance(context).getBoolean("PUSH_TAG_" + tag);
    }

    public static void addTag(Context context, String tag) {
        AppPrefs.getInstance(context).putBoolean("PUSH_TAG_" + tag, true);
    }
}
