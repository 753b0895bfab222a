package com.Renrivo.android.slitte.manager;

import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.SiteData;
import com.Renrivo.android.slitte.data.model.Tab;

import java.util.ArrayList;

/**
 * The site's tapps, and when the current tapp was selected.
 */
public class TabManager
{
    private static TabManager INSTANCE;

    /**
     * Starts at the time this manager was first created, in milliseconds.
     */
    private long m_currentTappSelected = System.currentTimeMillis();

    public static synchronized TabManager getINSTANCE()
    {
        if (INSTANCE == null)
            INSTANCE = new TabManager();
        return INSTANCE;
    }

    public ArrayList<Tab> getTapps()
    {
        // Read from the site data on each call.
        return SiteData.get().getTapps();
    }

    /** Null when the site has no tapp with this id. */
    public Tab getTapp(int _tappId)
    {
        // The first tapp with this id wins.
        for (Tab tab : getTapps())
            if (tab.getTappID() == _tappId)
                return tab;
        return null;
    }

    /** The current tapp is kept by the app. */
    public void setCurrentTappId(int _tappId)
    {
        SlitteApp.setCurrentTappId(_tappId);
    }

    public long getCurrentTappSelected()
    {
        return m_currentTappSelected;
    }

    public void setCurrentTappSelected(long _time)
    {
        m_currentTappSelected = _time;
    }
}
