/*
 * Lazily created singleton giving the user area entries straight from SiteData; nothing is cached,
 * so each call reads the site data again.
 */
package com.Renrivo.android.slitte.manager;

import com.Renrivo.android.slitte.data.SiteData;
import com.Renrivo.android.slitte.data.model.ChaynsIDAreaDatas;

public class UserManager
{
    private static UserManager INSTANCE;

    public static synchronized UserManager getINSTANCE()
    {
        if (INSTANCE == null)
            INSTANCE = new UserManager();
        return INSTANCE;
    }

    /** The entries of the user (chayns ID) area. */
    public ChaynsIDAreaDatas getChaynsIDAreaDatas()
    {
        return SiteData.get().getChaynsIDArea();
    }
}
