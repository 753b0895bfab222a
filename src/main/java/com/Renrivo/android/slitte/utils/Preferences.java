/*
 * Static helpers that read and write the default shared preferences; the overload is chosen by the
 * type of the default or value. A key must be read with the type it was written with, otherwise
 * SharedPreferences throws ClassCastException.
 */
package com.Renrivo.android.slitte.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Typed access to the app's default shared preferences.
 */
public class Preferences
{
    private static SharedPreferences prefs(Context _context)
    {
        return PreferenceManager.getDefaultSharedPreferences(_context);
    }

    public static int getPreference(Context _context, String _key, int _default)
    {
        return prefs(_context).getInt(_key, _default);
    }

    public static boolean getPreference(Context _context, String _key, boolean _default)
    {
        return prefs(_context).getBoolean(_key, _default);
    }

    public static String getPreference(Context _context, String _key, String _default)
    {
        return prefs(_context).getString(_key, _default);
    }

    public static void setPreference(Context _context, String _key, int _value)
    {
        // apply() updates memory at once and writes to disk in the background, so a following get
        // already sees the new value.
        prefs(_context).edit().putInt(_key, _value).apply();
    }

    public static void setPreference(Context _context, String _key, boolean _value)
    {
        prefs(_context).edit().putBoolean(_key, _value).apply();
    }

    public static void setPreference(Context _context, String _key, String _value)
    {
        prefs(_context).edit().putString(_key, _value).apply();
    }

    public static void removePreference(Context _context, String _key)
    {
        // Removing a key that is not there changes nothing.
        prefs(_context).edit().remove(_key).apply();
    }

    public static boolean exists(Context _context, String _key)
    {
        // True for a stored key of any type, even one written by another of these setters.
        return prefs(_context).contains(_key);
    }
}
