/*
 * Lazily created singleton that writes the text of each log entry at info level under the tag
 * "LoggingManager".
 */
package com.Renrivo.android.slitte.manager;

import android.util.Log;

import com.Renrivo.android.log.sdk.BaseBuilder;

/**
 * Writes log entries to the Android log.
 */
public class LoggingManager
{
    private static LoggingManager INSTANCE;

    public static synchronized LoggingManager getINSTANCE()
    {
        if (INSTANCE == null)
            INSTANCE = new LoggingManager();
        return INSTANCE;
    }

    public void log(BaseBuilder<?> _entry)
    {
        Log.i("LoggingManager", _entry.toString());
    }
}
