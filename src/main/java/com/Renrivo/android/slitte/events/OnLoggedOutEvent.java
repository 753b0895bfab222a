package com.Renrivo.android.slitte.events;

/**
 * Posted when the user's session is closed.
 */
public class OnLoggedOutEvent
{
}
