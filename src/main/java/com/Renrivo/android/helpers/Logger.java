package com.Renrivo.android.helpers;

import android.util.Log;

/**
 * Writes to the Android log under the calling class's name.
 */
public class Logger
{
    /** Logs the name of the calling method. */
    public static void enter()
    {
        StackTraceElement caller = caller();
        Log.d(caller.getClassName(), caller.getMethodName());
    }

    /**
     * String.valueOf logs a null message as "null".
     */
    public static void d(String _message)
    {
        Log.d(caller().getClassName(), String.valueOf(_message));
    }

    public static void e(String _message)
    {
        Log.e(caller().getClassName(), String.valueOf(_message));
    }

    /**
     * Valid only when called directly from a public Logger method. Calling it from deeper inside
     * Logger shifts the frame.
     */
    private static StackTraceElement caller()
    {
        // 0 is getStackTrace, 1 this method, 2 the Logger method, 3 its caller
        return Thread.currentThread().getStackTrace()[3];
    }
}
