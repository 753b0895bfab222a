/*
 * Hosts a tab's web page inside a swipe-to-refresh web view, keeping one view tree for the life of
 * a retained fragment instance. onCreate takes the tab from the arguments. onCreateView builds the
 * layout once: it styles the progress bar, applies the header offsets, and either loads the tab
 * URL or restores a saved web view state. It then subscribes to an ad banner stream. onPause saves
 * the web view state and the tab into m_webViewBundle, and that bundle then steers both onCreate
 * and onCreateView. onResume hands pending grouped push notifications to the page as JavaScript
 * events. The remaining methods forward scrolling to SlitteActivity and report the ad height for
 * FAB positioning.
 */
package com.Renrivo.android.slitte.fragments;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.Renrivo.android.c2dm.C2DMMessageManager;
import com.Renrivo.android.chayns.calls.data.push.JsonPushEventModel;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.ad.IAdView;
import com.Renrivo.android.slitte.data.AdDataHolder;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.fragments.base.BaseFragment;
import com.Renrivo.android.slitte.manager.ActionBarManager;
import com.Renrivo.android.slitte.manager.AdManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.ChaynsSwipeToRefreshWebView;
import com.Renrivo.android.slitte.web.ChaynsWebView;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import com.google.gson.Gson;

import java.util.ArrayList;

import rx.Observer;

/**
 * Ein Tapp-Fragment, das in einer WebView die URL des Tabs anzeigt, der
 * {@link #setTab(Tab)} oder als Argument mitgegeben wird.
 *
 */
public class NewURLFragment extends BaseFragment implements ChaynsWebView.OnScrollWebViewCallback, ActionBarManager.FreakyScrolling, IChaynsWebView.CallBridge {

    /**
     * Wrapper around the actual web view; getWebView returns its inner refresh view, and that is
     * null until onCreateView has run.
     */
    private ChaynsSwipeToRefreshWebView m_webView;
    /**
     * Null until the first onPause. Once set, onCreate stops reading the tab from the arguments,
     * and onCreateView restores this state instead of loading the URL again.
     */
    private Bundle m_webViewBundle;

    private ProgressBar mpbURLTabLoading;
    private RelativeLayout mRootLayout;
    private View m_dummyHeader;
    /**
     * Set by forceLoad and cleared the next time onCreateView builds the layout and reaches the
     * load decision.
     */
    private boolean m_forceReload;
    /**
     * Top scroll offset from the previous onScroll call, used to compute the scroll delta.
     */
    private int lastScrollY;
    /**
     * True between onResume and onPause; onScroll forwards nothing while it is false.
     */
    private boolean mTappVisibile;
    /**
     * Chooses between the web view's own onResume/onPause and registering it on the EventBus.
     */
    private boolean m_IamKioskMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is retained across configuration changes, so m_webView, mRootLayout and
        // m_webViewBundle survive and onCreateView can reuse the existing layout.
        setRetainInstance(true);
        // evtl. als Parameter uebergebenen Tab ermitteln
        final Bundle bundleArgs = getArguments();
        // The arguments are read only while no state has been saved, so a tab kept from onPause is
        // not replaced by the original argument tab.
        if (bundleArgs != null && m_webViewBundle == null)
            try {
                mTab = bundleArgs.getParcelable("TAB_ARGS_PARCEL");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        // Clearing the loaded flag makes a later layout build treat the URL as not yet loaded.
        if (getWebView() != null && getWebView().getTag() instanceof Tab)
            ((Tab) getWebView().getTag()).setUrlLoaded(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view tree is built once per retained instance; later calls return the same mRootLayout.
        if (mRootLayout == null) {

            mRootLayout = (RelativeLayout) inflater.inflate(R.layout.url_tapp_fragment, container, false);
            RelativeLayout rlTappPlaceholderContainer = (RelativeLayout) mRootLayout.findViewById(R.id.rlTappPlaceholderContainer);
            mpbURLTabLoading = (ProgressBar) mRootLayout.findViewById(R.id.pbURLTabLoading);
            FloatingActionButton fabWebView = (FloatingActionButton) mRootLayout.findViewById(R.id.fabWebView);
            Tab tab;
            // A tab already attached to an existing web view takes precedence over mTab.
            if (getWebView() != null && getWebView().getTag() instanceof Tab) {
                tab = (Tab) getWebView().getTag();
            } else
                tab = mTab;

            // ChaynsID tapps get a white bar background and the ChaynsID icon color; all other
            // tabs use the ColorManager progress colors.
            mpbURLTabLoading.setBackgroundColor(tab.isChaynsIdTapp() ? Color.WHITE : ColorManager.getINSTANCE().getProgressBarBackground());
            mpbURLTabLoading.getProgressDrawable().setColorFilter(tab.isChaynsIdTapp() ? ColorManager.getINSTANCE().getChaynsIDIcon() : ColorManager.getINSTANCE().getProgressBarLoading(), PorterDuff.Mode.SRC_ATOP);
            rlTappPlaceholderContainer.setTag(tab);
            m_webView = new ChaynsSwipeToRefreshWebView(getActivity(), rlTappPlaceholderContainer, mpbURLTabLoading, fabWebView, this, tab);

            m_webView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            m_dummyHeader = mRootLayout.findViewById(R.id.llUrlTappContainer);
            ((LinearLayout) mRootLayout.findViewById(R.id.llUrlTappContainer)).addView(m_webView);

            // Applies a kiosk mode that setIamKioskMode stored before the web view existed.
            if (getWebView() != null) {
                getWebView().setIamKioskMode(m_IamKioskMode);
            }

            // With an injected header, the refresh spinner and the progress bar are pushed below
            // the action bar. With an action bar of 56, the spinner runs from 56 to 106. The
            // scroll listener is registered only here, so onScroll fires only for header-injected
            // tabs.
            if (tab.isInjectHeader()) {
                m_webView.setProgressViewOffset(true, ActionBarManager.getActionBarHeight(), ActionBarManager.getActionBarHeight() + 50);

                m_webView.getRefreshView().setOnScrollListener(this);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mpbURLTabLoading.getLayoutParams();
                params.setMargins(0, ActionBarManager.getActionBarHeight(), 0, 0);
                mpbURLTabLoading.setLayoutParams(params);
            }
            // Checks case-insensitively, so a URL containing "##DisablePullToRefresh##" also turns
            // pull-to-refresh off.
            if (tab.getUrl() != null && tab.getUrl().toLowerCase().contains("##disablepulltorefresh##")) {
                m_webView.disablePullToRefresh(false);
            }


            // Without saved state the new web view is empty, so a tab flagged as loaded is reset
            // and the URL gets loaded again below.
            if (m_webViewBundle == null && tab.isUrlLoaded()) {
                tab.setUrlLoaded(false);
                ((Tab) getWebView().getTag()).setUrlLoaded(false);
            }

            // With no saved bundle and loadOnFirstShow true, the URL is loaded and the tab is
            // flagged as loaded. When loadOnFirstShow is false and no reload is forced, nothing
            // loads now. Whenever a bundle exists, the saved state is restored in either branch.
            if (!tab.isUrlLoaded() && (tab.loadOnFirstShow() || m_forceReload)) {

                m_forceReload = false;
                if (m_webViewBundle != null) {
                    m_webView.restoreState(m_webViewBundle);
                } else {
                    getWebView().loadUrl(tab.getUrl());
                    ((Tab) getWebView().getTag()).setUrlLoaded(true);
                }


            } else {
                if (m_webViewBundle != null) {
                    m_webView.restoreState(m_webViewBundle);
                }
            }

            // The banner uses the ad configured for this tab's tappID.
            if (AdManager.getINSTANCE().isAvailable()) {
                AdManager.getINSTANCE().showBanner(getActivity(), (ViewGroup) mRootLayout.findViewById(R.id.flAdView), AdDataHolder.getINSTANCE().getTappAd(tab.getTappID())).subscribe(new Observer<IAdView>() {
                    @Override
                    public void onCompleted() {
                        // Completion and error both drop the ad view and hide the ad area, so
                        // getFABMargin falls back to that hidden container's height.
                        adView = null;
                        mRootLayout.findViewById(R.id.adContainer).setVisibility(View.GONE);
                        mRootLayout.findViewById(R.id.adPlaceholder).setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        adView = null;
                        mRootLayout.findViewById(R.id.adContainer).setVisibility(View.GONE);
                        mRootLayout.findViewById(R.id.adPlaceholder).setVisibility(View.GONE);

                    }

                    @Override
                    public void onNext(IAdView _adView) {
                        // The stream first delivers a not-yet-ready ad view, which is kept. A
                        // later null emission, arriving while the kept view is ready, triggers the
                        // show. Every other combination is ignored.
                        if (adView == null && _adView != null && !_adView.isReady()) {
                            adView = _adView;


                        } else if (_adView == null && adView != null && adView.isReady()) {
                            adView.show();
                            // Slides the container up only when it is hidden, so a repeated show
                            // does not replay the animation.
                            if (mRootLayout.findViewById(R.id.adContainer).getVisibility() == View.GONE) {
                                Animation animation = AnimationUtils.loadAnimation(SlitteApp.getAppContext(), R.anim.bottom_up);
                                animation.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        // The FAB margins are recalculated after the animation
                                        // because getFABMargin reads the ad container's height,
                                        // and that is only final once the container is visible.
                                        mRootLayout.findViewById(R.id.adPlaceholder).setVisibility(View.VISIBLE);
                                        if (m_webView != null) {
                                            if (m_webView.getRefreshView() != null) {
                                                m_webView.getRefreshView().getChaynsCalls().recalculateFABMargin();
                                            }
                                        }
                                        if (getActivity() != null) {
                                            if (getActivity() instanceof IChaynsWebView.AdContainerListener) {
                                                ((IChaynsWebView.AdContainerListener) getActivity()).recalculateFABMargin();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });

                                mRootLayout.findViewById(R.id.adContainer).setAnimation(animation);
                                mRootLayout.findViewById(R.id.adContainer).setVisibility(View.VISIBLE);


                            }
                        }
                    }
                });
            }
        }

        return mRootLayout;
    }

    /**
     * Injects the header again and reapplies the action bar offsets. Unlike onCreateView, this
     * uses mTab and not the web view's tag.
     */
    public void recalculateView() {
        if (getWebView() != null) {
            getWebView().injectHeader();
            if (mTab != null && mTab.isInjectHeader() && m_webView != null && mpbURLTabLoading != null) {
                m_webView.setProgressViewOffset(true, ActionBarManager.getActionBarHeight(), ActionBarManager.getActionBarHeight() + 50);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mpbURLTabLoading.getLayoutParams();
                params.setMargins(0, ActionBarManager.getActionBarHeight(), 0, 0);
                mpbURLTabLoading.setLayoutParams(params);
            }
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.enter();
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            Logger.d("savedInstanceState war nicht null");
        }

        // This only logs a missing tab or an empty URL. The ChaynsID background is applied only
        // when a URL exists and the view has been created.
        if (mTab == null) {
            Log.e("URLFragment: ", "Args waren null!");
        } else if (TextUtils.isEmpty(mTab.getUrl())) {
            Log.i("URLFragment: ", "Kein URLTab");
        } else {
            if (mTab != null && mTab.isChaynsIdTapp() && getView() != null)
                getView().setBackgroundColor(ColorManager.getINSTANCE().getChaynsIDTappBackground());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mTappVisibile = true;

        if (mTab != null) {
            // Publishes this tab as the current tapp both app-wide and in TabManager.
            SlitteApp.setCurrentTappId(mTab.getTappID());
            TabManager.getINSTANCE().setCurrentTappId(mTab.getTappID());
        }


        if (getWebView() != null) {
            try {
                // In kiosk mode the web view is registered on the EventBus instead of being
                // resumed; onPause undoes the same choice.
                if (!m_IamKioskMode) {
                    getWebView().onResume();
                } else {
                    try {
                        EventBus.getInstance().register(getWebView());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }


            // Notifications are only fetched while the page is not loading, so pushes for a
            // loading page stay queued until a later resume. Fetching removes them from the
            // manager, so each is dispatched once. Each one is serialized with Gson and fired as a
            // 'chaynsPush' CustomEvent through a javascript: URL.
            if (mTab != null && mTab.getTappID() > 0 && m_webView != null && m_webView.getRefreshView() != null && !m_webView.getRefreshView().isWebViewLoading()) {
                ArrayList<JsonPushEventModel> pushEventModels = C2DMMessageManager.getInstance().getAndRemoveGroupedNotifications(String.valueOf(mTab.getTappID()));
                if (pushEventModels != null && pushEventModels.size() > 0) {
                    for (JsonPushEventModel pushEventModel : pushEventModels) {
                        if (pushEventModel != null) {
                            String pushReg = "var chaynsEventPush = new CustomEvent('chaynsPush',{bubbles: true});";
                            pushReg += "if (typeof chaynsEventPush != 'undefined'){chaynsEventPush.chaynsData = " + new Gson().toJson(pushEventModel) + ";window.dispatchEvent(chaynsEventPush);}";
                            getWebView().loadUrl("javascript:" + pushReg);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mTappVisibile = false;
        if (getWebView() != null) {
            try {
                if (!m_IamKioskMode) {
                    getWebView().onPause();
                } else {
                    try {
                        EventBus.getInstance().unregister(getWebView());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // The tab is saved under the same key the arguments use, next to the web view state.
            // The non-null bundle then makes onCreate skip the arguments and makes onCreateView
            // restore the state.
            m_webViewBundle = new Bundle();
            Tab tab = ((Tab) getWebView().getTag());
            m_webViewBundle.putParcelable("TAB_ARGS_PARCEL", tab);
            getWebView().saveState(m_webViewBundle);
        }
    }

    /**
     * @return Die WebView, oder null, solange noch keine erstellt wurde
     */
    public ChaynsWebView getWebView() {
        return m_webView != null ? m_webView.getRefreshView() : null;
    }

    public ChaynsSwipeToRefreshWebView getRefreshableView() {
        return m_webView;
    }

    /**
     * Retags the existing web view too, so the later tag lookups in onCreateView and onPause see
     * the new tab.
     */
    public void setTab(Tab _tab) {
        mTab = _tab;
        if (getWebView() != null)
            getWebView().setTag(mTab);
    }

    /**
     * Forces the reload of the webview.
     */
    public void forceLoad() {
        // This takes effect only when onCreateView next builds the layout. Once mRootLayout
        // exists, the flag waits.
        m_forceReload = true;
    }


    /**
     * The activity receives the negated delta. For example, going from lastScrollY 100 to t 140
     * passes -40 along with 140. lastScrollY is updated even while the menu is open, so the deltas
     * stay correct after it closes.
     */
    @Override
    public void onScroll(int l, int t) {
        if (mTappVisibile) {
            if (getActivity() instanceof SlitteActivity) {
                if (!menuOpend)
                    ((SlitteActivity) getActivity()).onTappScroll(-(t - lastScrollY), t);
            }
            lastScrollY = t;
        }
    }

    /**
     * Resets the page to the top when the activity reports its scroll position at 0 or above the
     * top.
     */
    public void onVisible() {
        if (getActivity() instanceof SlitteActivity) {
            if (getWebView() != null && ((SlitteActivity) getActivity()).getScrollY() <= 0)
                getWebView().scrollTo(0, 0);
        }
    }

    /**
     * May be called before the view exists. The value is stored and onCreateView applies it then.
     */
    public void setIamKioskMode(boolean iamKioskMode) {
        m_IamKioskMode = iamKioskMode;
        if (getWebView() != null) {
            getWebView().setIamKioskMode(iamKioskMode);
        }
    }

    /**
     * Scrolls only vertically, to absolute position y.
     */
    @Override
    public void scrollView(int y) {
        if (getWebView() != null) {
            getWebView().scrollTo(0, y);
        }
    }

    /**
     * While the menu is open, onScroll stops forwarding scrolls to the activity.
     */
    @Override
    public void setMenuOpened(boolean opened) {
        menuOpend = opened;
    }

    /**
     * Returns the ad container's height in pixels, or 0 before the layout exists or when the
     * container is absent.
     */
    @Override
    public int getFABMargin() {

        return mRootLayout != null && mRootLayout.findViewById(R.id.adContainer) != null ? mRootLayout.findViewById(R.id.adContainer).getHeight() : 0;
    }
}
