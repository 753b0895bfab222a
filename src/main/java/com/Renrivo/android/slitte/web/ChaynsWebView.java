/*
 * Hosts a tab's page in a WebView with JavaScript and DOM storage on, and exposes one ChaynsCalls
 * object to it before any page loads. The WebViewClient callbacks drive shared state: each
 * navigation start sets m_loading and shows the progress bar, and each finish clears it, hides the
 * bar and placeholder, and re-adds the header spacer. The tab is read from the view's tag, so the
 * tag must be set before a page finishes for the header to appear. Native results go back to the
 * page through one stored callback per ChaynsWebViewCallback kind, and scroll moves go to an
 * optional listener.
 */
package com.Renrivo.android.slitte.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.Renrivo.android.slitte.ChaynsIDActivity;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.manager.ActionBarManager;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.EnumMap;

/**
 * Shows a tab's page (the tab is the view's tag) and gives the page the call bridge
 * (window.ChaynsCalls). The progress bar follows loading; the placeholder shows until the first
 * page has loaded.
 */
@SuppressLint("ViewConstructor")
public class ChaynsWebView extends WebView implements IChaynsWebView
{
    public interface OnScrollWebViewCallback
    {
        void onScroll(int l, int t);
    }

    /**
     * EnumMap holds at most one entry per kind. If a kind was never set, get returns null and the
     * fire methods skip it.
     */
    private final EnumMap<ChaynsWebViewCallback, IValueCallback<String>> m_callbacks = new EnumMap<>(ChaynsWebViewCallback.class);
    private final ChaynsCalls m_chaynsCalls;
    private OnScrollWebViewCallback m_onScrollListener;
    /**
     * Written only from onPageStarted and onPageFinished. It stays true from one navigation's
     * start to its finish, and isWebViewLoading reports it.
     */
    private boolean m_loading;

    @SuppressLint("SetJavaScriptEnabled")
    public ChaynsWebView(Activity _activity, final View _placeholder, final ProgressBar _progressBar, FloatingActionButton _fab, CallBridge _callBridge)
    {
        super(_activity);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        // The same instance is registered with the page and returned by getChaynsCalls.
        m_chaynsCalls = new ChaynsCalls(this, _fab, _callBridge);
        // A WebView exposes an added JavaScript interface from the next page load onward.
        // Registering it here, before any loadUrl, lets the first page see it.
        addJavascriptInterface(m_chaynsCalls, "ChaynsCalls");

        setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                // Runs for every navigation, so the bar reappears on each page change, not only
                // the first.
                m_loading = true;
                _progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                m_loading = false;
                _progressBar.setVisibility(View.GONE);
                // Hidden on every finish. Nothing in this class shows the placeholder again, so
                // only the first finished page changes it.
                _placeholder.setVisibility(View.GONE);
                // Each finished load is a fresh document without the spacer, so it has to be added
                // again every time.
                injectHeader();
            }
        });
        setWebChromeClient(new WebChromeClient()
        {
            @Override
            public void onProgressChanged(WebView view, int newProgress)
            {
                // newProgress runs 0 to 100, which matches a ProgressBar's default maximum.
                _progressBar.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title)
            {
                // the single-tab window shows its page's title in its toolbar
                if (getActivity() instanceof ChaynsIDActivity)
                    getActivity().setTitle(title);
            }
        });
    }

    @Override
    public Activity getActivity()
    {
        // The constructor hands its Activity to super, so the context read back here is that
        // Activity.
        return (Activity) getContext();
    }

    @Override
    public Tab getTab()
    {
        // Returns null when no tag is set. A tag of another type makes this cast throw
        // ClassCastException.
        return (Tab) getTag();
    }

    public ChaynsCalls getChaynsCalls()
    {
        return m_chaynsCalls;
    }

    public boolean isWebViewLoading()
    {
        return m_loading;
    }

    public void setOnScrollListener(OnScrollWebViewCallback _listener)
    {
        m_onScrollListener = _listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        // Calls super first, then gives the listener only the new left and top offsets.
        super.onScrollChanged(l, t, oldl, oldt);
        if (m_onScrollListener != null)
            m_onScrollListener.onScroll(l, t);
    }

    /** A kiosk keeps its screen on. */
    public void setIamKioskMode(boolean _kioskMode)
    {
        // Android keeps the screen on only while this view is visible on screen.
        setKeepScreenOn(_kioskMode);
    }

    /** Gives the page a top spacer as high as the action bar, when the tab wants it. */
    public void injectHeader()
    {
        // A missing tab skips the injection, as does a tab without the flag.
        if (getTab() != null && getTab().isInjectHeader())
        {
            // The script looks up the spacer by id and creates it only when absent, as the body's
            // first child. Repeated calls therefore reuse one div and only update its height, for
            // example "56px" if the action bar height is 56.
            loadUrl("javascript:(function(){var d=document.getElementById('chaynsHeaderSpacer');"
                    + "if(!d){d=document.createElement('div');d.id='chaynsHeaderSpacer';document.body.insertBefore(d,document.body.firstChild);}"
                    + "d.style.height='" + ActionBarManager.getActionBarHeightForWebView() + "px';})()");
        }
    }

    @Override
    public void setCallback(ChaynsWebViewCallback _type, IValueCallback<String> _callback)
    {
        // An EnumMap put replaces any earlier callback for the same kind.
        m_callbacks.put(_type, _callback);
    }

    /** Hands the closed internal view's data (JSON) to the page's callback. */
    public void closeInternalFired(String _dataAsJSON)
    {
        // With no CLOSE_INTERNAL callback registered, the data is dropped.
        IValueCallback<String> callback = m_callbacks.get(ChaynsWebViewCallback.CLOSE_INTERNAL);
        if (callback != null)
            callback.callback(_dataAsJSON);
    }

    /** Hands the recognised phrases (null when none) to the page's callback as JSON. */
    public void fireSpeechToTextCallback(ArrayList<String> _matches)
    {
        IValueCallback<String> callback = m_callbacks.get(ChaynsWebViewCallback.SPEECH_TO_TEXT);
        if (callback != null)
            callback.callback(new Gson().toJson(_matches));
    }
}
