package com.Renrivo.android.slitte.utils.events;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The app's event bus. It takes posts from any thread and calls the handlers on the posting
 * thread.
 */
public class EventBus
{
    private static Bus INSTANCE;

    public static synchronized Bus getInstance()
    {
        // ANY turns off Otto's main-thread check, so handlers that touch views must be posted from
        // the main thread.
        if (INSTANCE == null)
            INSTANCE = new Bus(ThreadEnforcer.ANY);
        return INSTANCE;
    }
}
