package com.Renrivo.android.slitte.manager;

import android.app.Activity;
import android.os.Bundle;

import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.events.OnLoggedOutEvent;
import com.Renrivo.android.slitte.network.events.OnChaynsIDAreaUpdateEvent;
import com.Renrivo.android.slitte.utils.events.EventBus;

import standin.signin.Session;

/**
 * The user's session with the sign-in service. Each change of the session updates the user area
 * (OnChaynsIDAreaUpdateEvent); closing it logs the user out (OnLoggedOutEvent).
 */
public class LoginManager
{
    private static LoginManager INSTANCE;

    private Session m_session;

    public static synchronized LoginManager getInstance()
    {
        if (INSTANCE == null)
            INSTANCE = new LoginManager();
        return INSTANCE;
    }

    /** Restores the saved session once; later calls return it. */
    public synchronized Session getSession(Activity _activity, Bundle _savedInstanceState)
    {
        // The callback is added only with the first restore, so each status change posts only
        // once.
        if (m_session == null)
        {
            m_session = Session.restore(SlitteApp.getAppContext());
            m_session.addCallback(new Session.StatusCallback()
            {
                @Override
                public void call(Session session)
                {
                    // Posted on every status change. A session that is no longer open also posts
                    // the logout.
                    EventBus.getInstance().post(new OnChaynsIDAreaUpdateEvent());
                    if (!session.isOpened())
                        EventBus.getInstance().post(new OnLoggedOutEvent());
                }
            });
        }
        return m_session;
    }

    public boolean isLoggedIn()
    {
        // May restore the session first; no activity is needed for that.
        return getSession(null, null).isOpened();
    }

    public String getFirstName()
    {
        return getSession(null, null).getFirstName();
    }
}
