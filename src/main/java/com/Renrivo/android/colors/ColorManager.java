/*
 * Looks up each named colour in the resources through the application context on every call,
 * keeping no value, so a configuration change shows at once; callers reach it through the lazily
 * created singleton.
 */
package com.Renrivo.android.colors;

import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;

/**
 * The site's colours, read from the app's colour resources.
 */
public class ColorManager
{
    private static ColorManager INSTANCE;

    /**
     * Synchronized, so two threads that ask first still share one instance.
     */
    public static synchronized ColorManager getINSTANCE()
    {
        if (INSTANCE == null)
            INSTANCE = new ColorManager();
        return INSTANCE;
    }

    /**
     * With a null theme, getColor returns the colour as declared in the resources, without
     * resolving theme attributes.
     */
    private int color(int _resId)
    {
        return SlitteApp.getAppContext().getResources().getColor(_resId, null);
    }

    public int getWaitcursor()
    {
        return color(R.color.waitcursor);
    }

    public int getTappBackground()
    {
        return color(R.color.tapp_background);
    }

    public int getProgressBarBackground()
    {
        return color(R.color.progressbar_background);
    }

    public int getProgressBarLoading()
    {
        return color(R.color.progressbar_loading);
    }

    public int getChaynsIDIcon()
    {
        return color(R.color.chayns_id_icon);
    }

    public int getChaynsIDTappBackground()
    {
        return color(R.color.chayns_id_tapp_background);
    }

    public int getChaynsIDText()
    {
        return color(R.color.chayns_id_text);
    }

    public int getChaynsIDHighlighted()
    {
        return color(R.color.chayns_id_highlighted);
    }

    public int getBodyText()
    {
        return color(R.color.body_text);
    }

    public int getTitle()
    {
        return color(R.color.title);
    }

    public int getToolbar()
    {
        return color(R.color.toolbar);
    }

    public int getMenuFooterBackground()
    {
        return color(R.color.menu_footer_background);
    }
}
