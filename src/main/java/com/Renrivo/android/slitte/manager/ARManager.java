package com.Renrivo.android.slitte.manager;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.Renrivo.android.slitte.SlitteApp;

import standin.ar.ARViewActivity;

/**
 * The AR view: available on devices with a camera; its activity comes from the AR engine.
 */
public class ARManager
{
    private static ARManager INSTANCE;

    /**
     * Created on first use; the lock keeps two threads from each creating one.
     */
    public static synchronized ARManager getINSTANCE()
    {
        if (INSTANCE == null)
            INSTANCE = new ARManager();
        return INSTANCE;
    }

    public boolean isARAvailable()
    {
        // Any camera counts, front or back.
        return SlitteApp.getAppContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    public Class<? extends Activity> getARActivityClass()
    {
        return ARViewActivity.class;
    }
}
