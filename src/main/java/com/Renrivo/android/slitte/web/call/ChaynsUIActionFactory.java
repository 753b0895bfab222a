/*
 * Carries out the UI actions that a chayns web view asks for. Each action becomes an event-bus
 * post, an activity launch or a system call on the activity hosted by the wrapped IChaynsWebView.
 * Album and tapp selection are posted as OnSelectAlbumEvent or OnSelectTapEvent for listeners
 * elsewhere. Sub-tapps are added to and removed from the SubTappManager singleton. Internal URLs
 * start a web, exclusive or AR activity for a result under INTERNAL_URL_CLOSE_RESULT, after a
 * CLOSE_INTERNAL callback is registered on the web view to pass the closing value back. The host
 * activity is read from the web view on each call, so an action can behave differently depending
 * on which activity type currently hosts the view.
 */
package com.Renrivo.android.slitte.web.call;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Vibrator;
import android.support.customtabs.CustomTabsIntent;
import android.text.TextUtils;

import com.Renrivo.android.chayns.calls.action.general.CloseInternalURLCall;
import com.Renrivo.android.chayns.calls.action.general.ShowInternalURL;
import com.Renrivo.android.chayns.calls.action.general.ShowPictureCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.data.Tapp;
import com.Renrivo.android.chayns.calls.factories.UiActionFactory;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.helpers.ShortcutBuilder;
import com.Renrivo.android.slidernine.Image;
import com.Renrivo.android.slidernine.SliderNine;
import com.Renrivo.android.slitte.BaseFragmentActivity;
import com.Renrivo.android.slitte.ExclusiveActivity;
import com.Renrivo.android.slitte.FullScreenVideoActivity;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.WebActivity;
import com.Renrivo.android.slitte.data.model.SubTapp;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.events.OnSelectAlbumEvent;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.manager.ARManager;
import com.Renrivo.android.slitte.manager.DialogManager;
import com.Renrivo.android.slitte.manager.PermissionManager;
import com.Renrivo.android.slitte.manager.SubTappManager;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;

public class ChaynsUIActionFactory implements UiActionFactory {

    /**
     * Supplies the host activity and the current tab to every action; it is set once in the
     * constructor and never replaced.
     */
    private IChaynsWebView webView;

    /**
     * Request code given to startActivityForResult by both launch paths of openInternalURL, so the
     * host activity can pick out results from internal URL screens.
     */
    public static int INTERNAL_URL_CLOSE_RESULT = 6347;

    public ChaynsUIActionFactory(IChaynsWebView webView){
        this.webView = webView;
    }

    @Override
    public void selectAlbumById(long id) {
        // The numeric id is turned into its decimal string, so 42 is posted as "42`, and both
        // album lookups post the same event type carrying a string.
        EventBus.getInstance().post(new OnSelectAlbumEvent(id + ""));
    }

    @Override
    public void selectAlbumByName(String name) {
        EventBus.getInstance().post(new OnSelectAlbumEvent(name));
    }

    @Override
    public void selectTappById(int id, String params) {
        // A sub-tapp opens directly in a new WebActivity, with the SubTapp as an extra, only when
        // the host is not a SlitteActivity and the id maps to a registered sub-tapp marked
        // independent. Every other case, including an unknown id, falls through to posting a
        // select event.
        if (!(webView.getActivity() instanceof SlitteActivity)) {
            SubTapp subTapp = SubTappManager.getINSTANCE().getSubTapp(id);
            if (subTapp != null && subTapp.isIndependent()) {

                Intent intent = new Intent(webView.getActivity(), WebActivity.class);
                intent.putExtra("INTENT_EXTRA_TAPP", subTapp);
                webView.getActivity().startActivity(intent);
                return;
            }
        }

        EventBus.getInstance().post(new OnSelectTapEvent(id, params, OnSelectTapEvent.TapEventType.TAPPID, false));
    }

    @Override
    public void selectTappByName(String name, String params) {
        EventBus.getInstance().post(new OnSelectTapEvent(name, params, OnSelectTapEvent.TapEventType.NAME));
    }

    @Override
    public void selectTappByShowName(String showName, String params) {
        EventBus.getInstance().post(new OnSelectTapEvent(showName, params, OnSelectTapEvent.TapEventType.TEXT));
    }

    @Override
    public void selectTappByPositition(int position, String params) {
        EventBus.getInstance().post(new OnSelectTapEvent(position, params, OnSelectTapEvent.TapEventType.POSITION, false));
    }

    @Override
    public void showImageViewer(int startIndex, ArrayList<String> urls, ArrayList<ShowPictureCall.PictureItem> item) {

        // Images come from item when it holds at least one entry, and from urls only otherwise, so
        // the two lists are never merged; if neither yields an image, the slider still starts with
        // none.
        SliderNine sliderNine = SliderNine.Builder.build();
        if (item != null && item.size() > 0) {
            for (ShowPictureCall.PictureItem pictureItem:
                    item) {
                // Each item entry is dereferenced, so entries must be non-null. An entry is kept
                // when either its url or its data url is non-empty; for example, an empty url with
                // a data url set is still added.
                if(!TextUtils.isEmpty(pictureItem.getUrl()) || !TextUtils.isEmpty(pictureItem.getDataUrl())) {
                    sliderNine.add(new Image(pictureItem.getUrl(), pictureItem.getDescription(), pictureItem.getTitle(), pictureItem.getDataUrl()));
                }
            }
        } else {
            if (urls != null) {

                if (urls.size() > 0) {
                    for (String url : urls) {
                        // Null strings in urls are skipped one by one rather than stopping the
                        // loop.
                        if(url != null) {
                            sliderNine.add(new Image(url));
                        }
                    }
                }
            }
        }

        // startIndex is passed on unchanged, with no check here against the number of images
        // added.
        sliderNine.setStartPosition(startIndex);
        sliderNine.start(webView.getActivity());
    }

    @Override
    public void closeCurrentView(CloseInternalURLCall.CloseInternalURLCallData params) {
        // Only a BaseFragmentActivity host stores the result data and then finishes; on any other
        // host the call does nothing.
        if(webView.getActivity() instanceof BaseFragmentActivity){
            ((BaseFragmentActivity)webView.getActivity()).setChaynsCallResultData(params);
            webView.getActivity().finish();
        }

    }

    @Override
    public void removeSubTapp(int tappID) {
        // The sub-tapp is removed from the manager before the check, and the host closes only if
        // it is a WebActivity whose tab shows that same tapp, e.g. removing 7 while the tab's tapp
        // id is 7.
        SubTappManager.getINSTANCE().removeSubTapp(tappID);
        if(webView.getTab().getTappID() == tappID && webView.getActivity() instanceof WebActivity){
            webView.getActivity().finish();
        }
    }

    @Override
    public void closeCurrentView() {
        // Unlike the overload taking parameters, this closes only WebActivity hosts and sets no
        // result data.
        if(webView.getActivity() instanceof WebActivity){
            webView.getActivity().finish();
        }
    }

    @Override
    public void createOrUpdateSubTapp(Tapp subTapp) {
        SubTapp tapp = new SubTapp(subTapp);

        // The sub-tapp is marked independent exactly when it is created outside a SlitteActivity;
        // selectTappById relies on this flag to decide whether to open it in its own WebActivity.
        tapp.setIndependent(!(webView.getActivity() instanceof SlitteActivity));
        tapp.setParentTappID(webView.getTab().getTappID());
        tapp.setType(com.Renrivo.android.chayns.api.models.Tapp.TAPP_TYPE.URL.ordinal());
        // Its parent is the current tab, its type is forced to the URL ordinal and its name is
        // built from its id, e.g. tapp id 12 gives "SubTapp12".
        tapp.setName("SubTapp" + tapp.getTappID());
        SubTappManager.getINSTANCE().addSubTapp(tapp);
    }

    @Override
    public void createTappShortcut(String name, String imageUrl) {
        // Only a SlitteActivity host makes shortcuts. A null or whitespace-only name keeps the
        // tab's current text; any other name is written into the tab object itself before the
        // shortcut is built.
        if(webView.getActivity() instanceof SlitteActivity) {
            Tab tab = webView.getTab();
            if (name != null && name.trim().length() > 0) {
                tab.setText(name);
            }
            ShortcutBuilder.createShortcut(tab, imageUrl);
        }
    }

    @Override
    public void openExternalUrl(String url) {
        // Opens the URL in a Custom Tab with no session, coloured with the app's toolbar colour
        // from ColorManager.
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder(null);
        builder.setToolbarColor(ColorManager.getINSTANCE().getToolbar());
        CustomTabsIntent customTabsIntent = builder.build();
        customTabsIntent.launchUrl(webView.getActivity(), Uri.parse(url));
    }

    @Override
    public void openInternalURL(String url, String title, boolean exclusiveView, ShowInternalURL.TYPE type, ShowInternalURL.ANIMATION animation, final Callback<String> callback) {

        Intent intent = null;
        // An AR request falls through to the WEB case when AR is unavailable, so it then opens as
        // a web page, where exclusiveView chooses between ExclusiveActivity and WebActivity.
        switch (type) {
            case AR:
                if(ARManager.getINSTANCE().isARAvailable()) {
                    intent = new Intent(webView.getActivity(), ARManager.getINSTANCE().getARActivityClass());
                    intent.putExtra("INTENT_EXCLUSIVE", exclusiveView);
                    break;
                }
                // without AR support fall through to the web view
            case WEB:
                intent = new Intent(webView.getActivity(), exclusiveView ? ExclusiveActivity.class : WebActivity.class);
                break;
        }

        intent.putExtra("INTENT_EXTRA_URL_EXTERN", url);
        // A null title is replaced by the app's location_name string resource.
        intent.putExtra("INTENT_EXTRA_TITLE", title == null ? SlitteApp.getAppContext().getString(R.string.location_name) : title);
        intent.putExtra("INTENT_EXTRA_ICON", webView.getTab().getIcon());

        // The close callback is registered before any launch so that a value sent back under
        // CLOSE_INTERNAL reaches the caller's callback.
        webView.setCallback(ChaynsWebViewCallback.CLOSE_INTERNAL, new IValueCallback<String>() {
            @Override
            public void callback(String Value) {
                callback.callback(Value);
            }
        });


        // Only BOTTOM adds an extra; every other animation leaves the intent without one.
        switch (animation) {
            case BOTTOM:
                intent.putExtra("INTENT_EXTRA_ANIMATION_BOTTOM", true);
                break;
        }

        // The anonymous callbacks below need a final reference, and intent is reassigned in the
        // switch, so it is copied here.
        final Intent fIntent = intent;

        // The AR path repeats the availability check, then on the UI thread asks for the camera
        // permission and, only if granted, the location permission; refusing either shows the same
        // no-permission dialog.
        if(type == ShowInternalURL.TYPE.AR && ARManager.getINSTANCE().isARAvailable()) {
            webView.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PermissionManager.checkPermission(webView.getActivity(), PermissionManager.PERMISSIONS.CAMERA, new IValueCallback<Boolean>() {
                        @Override
                        public void callback(Boolean Value) {
                            if (Value) {
                                PermissionManager.checkPermission(webView.getActivity(), PermissionManager.PERMISSIONS.LOCATION, new IValueCallback<Boolean>() {
                                    @Override
                                    public void callback(Boolean Value) {
                                        if (Value) {
                                            // The AR activity starts only when the Google API
                                            // client exists and is connected. Otherwise the client
                                            // is told to connect if Play services report SUCCESS,
                                            // or a Play services error dialog with request code
                                            // 1001 is shown; in neither case is the activity
                                            // started during this call.
                                            if (SlitteApp.getGoogleApiClient() != null && SlitteApp.getGoogleApiClient().isConnected()) {
                                                webView.getActivity().startActivityForResult(fIntent, INTERNAL_URL_CLOSE_RESULT);
                                            } else {
                                                final int playServiceStatusCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(webView.getActivity());
                                                if (playServiceStatusCode == ConnectionResult.SUCCESS) {
                                                    SlitteApp.getGoogleApiClient().connect();
                                                } else {
                                                    webView.getActivity().runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            GoogleApiAvailability.getInstance().getErrorDialog(webView.getActivity(), playServiceStatusCode, 1001).show();
                                                        }
                                                    });

                                                }
                                            }
                                        } else {
                                            DialogManager.showOkDialog(webView.getActivity(), webView.getActivity().getString(R.string.STR_AR_NO_PERMISSIONS), null, true);
                                        }
                                    }
                                });
                            } else {
                                DialogManager.showOkDialog(webView.getActivity(), webView.getActivity().getString(R.string.STR_AR_NO_PERMISSIONS), null, true);
                            }
                        }
                    });
                }
            });
        } else {
            // Web pages, including AR requests without AR support, launch at once with the same
            // request code and no permission checks.
            webView.getActivity().startActivityForResult(intent, ChaynsUIActionFactory.INTERNAL_URL_CLOSE_RESULT);
        }
    }

    @Override
    public void showVideo(String url) {

        Intent intent = new Intent(webView.getActivity(), FullScreenVideoActivity.class);
        // The URL goes through Uri.parse and back to a string before it is put in the intent.
        intent.putExtra("INTENT_EXTRA_URL", Uri.parse(url).toString());
        webView.getActivity().startActivity(intent);
    }

    @Override
    public void vibrate(long[] pattern) {

        try {
            Vibrator v = (Vibrator) SlitteApp.getAppContext().getSystemService(Context.VIBRATOR_SERVICE);
            // A repeat index of -1 plays the pattern once. Any exception, including a missing
            // vibrator service, is caught and printed, so the call never fails outward.
            v.vibrate(pattern, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
