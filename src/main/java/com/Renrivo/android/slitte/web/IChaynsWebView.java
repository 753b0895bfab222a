package com.Renrivo.android.slitte.web;

import android.app.Activity;

import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;

/**
 * A web view that shows a tab's page and answers the page's calls.
 */
public interface IChaynsWebView
{
    /**
     * The hosting activity; title changes from the page are applied to it.
     */
    Activity getActivity();

    /**
     * The tab whose page is shown; null when none is set.
     */
    Tab getTab();

    /** Keeps one callback per kind; a later one replaces the earlier. */
    void setCallback(ChaynsWebViewCallback _type, IValueCallback<String> _callback);

    /** What hosts the page: it tells how far the floating button must keep above the ad area. */
    interface CallBridge
    {
        /**
         * The margin is read from the host so it can change with the ad area.
         */
        int getFABMargin();
    }

    /** Told when the ad area has changed its size. */
    interface AdContainerListener
    {
        /**
         * Called so the host can work out getFABMargin again.
         */
        void recalculateFABMargin();
    }
}
