/*
 * The only log level; BaseBuilder prints it by its name.
 */
package com.Renrivo.android.log.sdk;

public enum LogLevel
{
    INFORMATION
}
