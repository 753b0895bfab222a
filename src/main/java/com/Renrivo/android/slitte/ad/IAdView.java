package com.Renrivo.android.slitte.ad;

/**
 * An ad shown by the app; it passes the screen's lifecycle on to the ad network.
 */
public interface IAdView
{
    boolean isReady();

    void show();

    void onResume();

    void onPause();

    void onDestroy();
}
