/*
 * Reports whether the app currently holds the named runtime permission by asking the given
 * context.
 */
package com.lanrovex.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionChecker {
    public static boolean hasPermission(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
