package com.Renrivo.android.slitte.network.events;

/**
 * Posted when the user's session or the user area changes.
 */
public class OnChaynsIDAreaUpdateEvent
{
}
