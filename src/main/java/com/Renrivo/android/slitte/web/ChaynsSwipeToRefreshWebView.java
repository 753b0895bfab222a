/*
 * Wraps one ChaynsWebView, built here with the given helpers and tagged with its tab, in a
 * pull-to-refresh layout. A pull reloads the page, and state restore is passed straight to the
 * inner web view.
 */
package com.Renrivo.android.slitte.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.Renrivo.android.slitte.data.model.Tab;

/**
 * Holds a tab's ChaynsWebView; pulling it down from the top reloads the page.
 */
@SuppressLint("ViewConstructor")
public class ChaynsSwipeToRefreshWebView extends SwipeRefreshLayout
{
    private final ChaynsWebView m_webView;

    public ChaynsSwipeToRefreshWebView(Activity _activity, RelativeLayout _placeholderContainer, ProgressBar _progressBar, FloatingActionButton _fab, IChaynsWebView.CallBridge _callBridge, Tab _tab)
    {
        super(_activity);
        m_webView = new ChaynsWebView(_activity, _placeholderContainer, _progressBar, _fab, _callBridge);
        // The tab is kept as the web view's tag.
        m_webView.setTag(_tab);
        addView(m_webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setOnRefreshListener(new OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                m_webView.reload();
                // The spinner is cleared as soon as the reload is started, not when the page
                // finishes loading.
                setRefreshing(false);
            }
        });
    }

    public ChaynsWebView getRefreshView()
    {
        return m_webView;
    }

    /** Pulling refreshes only while enabled; the pull-to-refresh marker in a URL passes false. */
    public void disablePullToRefresh(boolean _enabled)
    {
        setEnabled(_enabled);
    }

    /**
     * The layout keeps no state of its own; only the web view's state is restored.
     */
    public void restoreState(Bundle _state)
    {
        m_webView.restoreState(_state);
    }
}
