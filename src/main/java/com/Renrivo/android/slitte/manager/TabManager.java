package com.Renrivo.android.slitte.manager;

import com.Renrivo.android.slitte.data.SiteData;
import com.Renrivo.android.slitte.data.model.Tab;

import java.util.ArrayList;

/**
 * The site's tapps, the current tapp and when it was selected.
 */
public class TabManager
{
    private static TabManager INSTANCE;

    private int m_currentTappId;
    private long m_currentTappSelected = System.currentTimeMillis();

    public static synchronized TabManager getINSTANCE()
    {
        if (INSTANCE == null)
            INSTANCE = new TabManager();
        return INSTANCE;
    }

    public ArrayList<Tab> getTapps()
    {
        return SiteData.get().getTapps();
    }

    /** Null when the site has no tapp with this id. */
    public Tab getTapp(int _tappId)
    {
        for (Tab tab : getTapps())
            if (tab.getTappID() == _tappId)
                return tab;
        return null;
    }

    public int getCurrentTappId()
    {
        return m_currentTappId;
    }

    public void setCurrentTappId(int _tappId)
    {
        m_currentTappId = _tappId;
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
