/*
 * Broadcasts the count together with the package and the launcher class name, which launchers that
 * listen for this action use to find the icon.
 */
package com.Renrivo.android.helpers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Sets the count on the app's launcher icon with the launcher badge broadcast.
 */
public class BadgeUtils
{
    public static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";

    public static void setBadge(Context _context, int _count)
    {
        Intent launch = _context.getPackageManager().getLaunchIntentForPackage(_context.getPackageName());
        // A package without a launch activity sends a null class name instead of failing.
        ComponentName launcher = launch == null ? null : launch.getComponent();
        Intent intent = new Intent(ACTION_BADGE_COUNT_UPDATE);
        intent.putExtra("badge_count", _count);
        intent.putExtra("badge_count_package_name", _context.getPackageName());
        intent.putExtra("badge_count_class_name", launcher == null ? null : launcher.getClassName());
        _context.sendBroadcast(intent);
    }

    public static void clearBadge(Context _context)
    {
        // A count of zero is what removes the badge.
        setBadge(_context, 0);
    }
}
