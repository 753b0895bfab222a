package com.Renrivo.android.slitte;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;

import com.Renrivo.android.slitte.utils.Preferences;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * The application: app-wide state and the count of started activities, which tells whether the
 * app comes back from the background.
 */
public class SlitteApp extends Application implements Application.ActivityLifecycleCallbacks
{
    /**
     * Set in onCreate. Every static method below reads it, so none of them may run before the
     * application is created.
     */
    private static SlitteApp INSTANCE;

    private final GoogleApiClient m_googleApiClient = new GoogleApiClient();
    /**
     * Keyed by tapp id. Each tapp has at most one pending callback, and a later add replaces the
     * earlier one.
     */
    private final SparseArray<String> m_tappCallbacks = new SparseArray<>();
    private int m_currentTappId;
    private boolean m_splashscreenGetSlitteData;
    private boolean m_activityShown;
    /**
     * Started minus stopped activities. When one activity opens another, the new one starts before
     * the old one stops, so the count reaches 0 only when every activity is in the background.
     */
    private int m_startedActivities;

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Must come before anything that calls getAppContext or the other static methods.
        INSTANCE = this;
        registerActivityLifecycleCallbacks(this);
        m_googleApiClient.connect();
    }

    public static Context getAppContext()
    {
        return INSTANCE;
    }

    /**
     * True when an activity of this process has been shown and all of them have gone to the
     * background since; false on a fresh start.
     */
    public static boolean isAppFromBackground()
    {
        // m_activityShown stays true once set. After the first start, a count of 0 therefore means
        // the app is in the background, not freshly started.
        return INSTANCE.m_activityShown && INSTANCE.m_startedActivities == 0;
    }

    public static void setIsSplashscreenGetSlitteData(boolean _value)
    {
        INSTANCE.m_splashscreenGetSlitteData = _value;
    }

    public static boolean isSplashscreenGetSlitteData()
    {
        return INSTANCE.m_splashscreenGetSlitteData;
    }

    /** Installs from a store have an installer package; others (e.g. adb) have none. */
    public static boolean isInstalledFromStore()
    {
        return !TextUtils.isEmpty(INSTANCE.getPackageManager().getInstallerPackageName(INSTANCE.getPackageName()));
    }

    public static int getCurrentTappId()
    {
        return INSTANCE.m_currentTappId;
    }

    public static void setCurrentTappId(int _tappId)
    {
        INSTANCE.m_currentTappId = _tappId;
    }

    /** A product (kiosk) device is set up with the preference PREF_PRODUCT_DEVICE. */
    public static boolean isProductDevice()
    {
        return Preferences.getPreference(INSTANCE, "PREF_PRODUCT_DEVICE", false);
    }

    /** Keeps a page callback that runs in the tapp's page when the tapp is shown next. */
    public static void addTappCallback(int _tappId, String _callback)
    {
        INSTANCE.m_tappCallbacks.put(_tappId, _callback);
    }

    /**
     * Returns null when no callback is kept. The entry is removed here, so a callback runs only
     * once.
     */
    public static String removeTappCallback(int _tappId)
    {
        String callback = INSTANCE.m_tappCallbacks.get(_tappId);
        INSTANCE.m_tappCallbacks.remove(_tappId);
        return callback;
    }

    public static GoogleApiClient getGoogleApiClient()
    {
        return INSTANCE.m_googleApiClient;
    }

    @Override
    public void onActivityStarted(Activity activity)
    {
        m_activityShown = true;
        m_startedActivities++;
    }

    @Override
    public void onActivityStopped(Activity activity)
    {
        m_startedActivities--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState)
    {
    }

    @Override
    public void onActivityResumed(Activity activity)
    {
    }

    @Override
    public void onActivityPaused(Activity activity)
    {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState)
    {
    }

    @Override
    public void onActivityDestroyed(Activity activity)
    {
    }
}
