/*
 * Lazily created singleton that builds ad streams. showInterstial and showBanner differ only in
 * the container: null means a full-window ad. Subscribing is what creates the ad. Each
 * subscription makes a new PlaceholderAd, emits its AdView wrapper, then starts loading; the ad's
 * loaded, failed and closed callbacks are turned into onNext(null), onError and onCompleted.
 */
package com.Renrivo.android.slitte.manager;

import android.app.Activity;
import android.view.ViewGroup;

import com.Renrivo.android.slitte.ad.IAdView;
import com.Renrivo.android.slitte.data.AdDataHolder;

import rx.Observable;
import rx.Subscriber;
import standin.ads.PlaceholderAd;

/**
 * Shows ads from the ad network. Each ad is a stream: first the ad view, not ready yet; then null
 * once it is ready, when the subscriber calls show(); it completes when the ad is closed and fails
 * when no ad can be had.
 */
public class AdManager
{
    private static AdManager INSTANCE;

    /**
     * Synchronized so that two first calls from different threads still create a single instance.
     */
    public static synchronized AdManager getINSTANCE()
    {
        if (INSTANCE == null)
            INSTANCE = new AdManager();
        return INSTANCE;
    }

    /** The ad network is there and the site has ads. */
    public boolean isAvailable()
    {
        return PlaceholderAd.isNetworkAvailable() && AdDataHolder.getINSTANCE().hasAds();
    }

    /** A full-window ad. */
    public Observable<IAdView> showInterstial(Activity _activity, String _adId)
    {
        return showAd(_activity, null, _adId);
    }

    /** A banner in the container. */
    public Observable<IAdView> showBanner(Activity _activity, ViewGroup _container, String _adId)
    {
        return showAd(_activity, _container, _adId);
    }

    private Observable<IAdView> showAd(final Activity _activity, final ViewGroup _container, final String _adId)
    {
        return Observable.create(new Observable.OnSubscribe<IAdView>()
        {
            @Override
            public void call(final Subscriber<? super IAdView> subscriber)
            {
                // A missing ad id fails the stream before any ad object is created.
                if (_adId == null)
                {
                    subscriber.onError(new IllegalArgumentException("no ad id"));
                    return;
                }
                // The listener ties the ad's callbacks to this subscriber only.
                PlaceholderAd ad = new PlaceholderAd(_activity, _adId, new PlaceholderAd.Listener()
                {
                    @Override
                    public void onLoaded()
                    {
                        subscriber.onNext(null);
                    }

                    @Override
                    public void onFailed(String _reason)
                    {
                        subscriber.onError(new IllegalStateException(_reason));
                    }

                    @Override
                    public void onClosed()
                    {
                        subscriber.onCompleted();
                    }
                });
                // The wrapper is emitted before load() so the subscriber already holds it, for
                // show(), pause or destroy, when the ready or failed signal arrives.
                subscriber.onNext(new AdView(ad, _container));
                ad.load();
            }
        });
    }

    /**
     * Adapts a PlaceholderAd to IAdView; the container given at creation decides how show()
     * presents it.
     */
    private static class AdView implements IAdView
    {
        private final PlaceholderAd m_ad;
        private final ViewGroup m_container;

        AdView(PlaceholderAd _ad, ViewGroup _container)
        {
            m_ad = _ad;
            m_container = _container;
        }

        @Override
        public boolean isReady()
        {
            return m_ad.isLoaded();
        }

        @Override
        public void show()
        {
            // A null container is what showInterstial passes, so the ad takes the whole window.
            if (m_container == null)
                m_ad.showFullWindow();
            else
                m_ad.showIn(m_container);
        }

        @Override
        public void onResume()
        {
            m_ad.resume();
        }

        @Override
        public void onPause()
        {
            m_ad.pause();
        }

        @Override
        public void onDestroy()
        {
            m_ad.destroy();
        }
    }
}
