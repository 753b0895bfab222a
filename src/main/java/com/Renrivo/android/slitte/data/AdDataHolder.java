package com.Renrivo.android.slitte.data;

/**
 * The site's ad ids: the start ad and one ad per tapp.
 */
public class AdDataHolder
{
    private static AdDataHolder INSTANCE;

    public static synchronized AdDataHolder getINSTANCE()
    {
        if (INSTANCE == null)
            INSTANCE = new AdDataHolder();
        return INSTANCE;
    }

    public String getStartAd()
    {
        return SiteData.get().getStartAd();
    }

    /** Null when the site has no ad for the tapp. */
    public String getTappAd(int _tappId)
    {
        // Keys are the tapp id as a decimal string, so 42 looks up "42".
        return SiteData.get().getTappAds().get(String.valueOf(_tappId));
    }

    public boolean hasAds()
    {
        // Reads SiteData on every call, so a reload shows up here at once.
        return getStartAd() != null || !SiteData.get().getTappAds().isEmpty();
    }
}
