/*
 * Lazily created singleton that answers settings questions from the current site data and keeps no
 * state of its own.
 */
package com.Renrivo.android.slitte.manager;

import com.Renrivo.android.slitte.data.SiteData;

public class SettingsManager
{
    private static SettingsManager INSTANCE;

    public static synchronized SettingsManager getINSTANCE()
    {
        if (INSTANCE == null)
            INSTANCE = new SettingsManager();
        return INSTANCE;
    }

    /** Whether the site shows the user (chayns ID) area. */
    public boolean isChaynsIDEnabled()
    {
        return SiteData.get().isChaynsIDEnabled();
    }
}
