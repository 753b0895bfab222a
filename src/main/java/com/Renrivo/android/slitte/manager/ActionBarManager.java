/*
 * Runs the collapsible header over the main screen: a header box with a cover image, a slower
 * second image layer and an optional cover video, a strip of user shortcuts (vChaynsId) under it,
 * and a placeholder row at the top of the left drawer list that matches the header's height. The
 * constructor finds and sizes these views, loads the cover, registers on the EventBus and hooks
 * the drawer's scroll listener. Scroll deltas, from the drawer or from outside through
 * OnTappScrollInterface, go to onTappScroll, which moves the header between 0 and a negative limit
 * and moves the image layers at reduced rates. Header heights are kept in static fields shared by
 * every instance and recomputed by calculateRawActionBarHeight. Bus events rebuild the shortcut
 * strip or reload the cover and then resize. onResume and onPause register and unregister the
 * instance on the bus.
 */
package com.Renrivo.android.slitte.manager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.IconTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Renrivo.android.chayns.api.models.Image;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.icons.IconManager;
import com.Renrivo.android.icons.iconify.Iconify;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.WebActivity;
import com.Renrivo.android.slitte.animation.ActionBarShowAnimation;
import com.Renrivo.android.slitte.data.FileManager;
import com.Renrivo.android.slitte.data.NewImageLoader;
import com.Renrivo.android.slitte.data.model.ChaynsIDAreaData;
import com.Renrivo.android.slitte.data.model.ChaynsIDAreaDatas;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.events.OnBackgroundImageUpdate;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.fragments.base.OnTappScrollInterface;
import com.Renrivo.android.slitte.network.events.OnChaynsIDAreaUpdateEvent;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.callbacks.ICallback;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.widgets.FadeView;
import com.Renrivo.android.slitte.widgets.VideoTextureView;
import com.google.gson.Gson;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * The host activity passes content scroll deltas in through OnTappScrollInterface. The host is
 * also cast to SlitteActivity for recalculateViews and scrollWebView, so it must be one.
 */
public class ActionBarManager implements OnTappScrollInterface{
    private final String TAG = ActionBarManager.class.getName();
    private Activity mActivity;
    /**
     * m_rlActionBar is the header box whose translationY is changed, vChaynsId is the user
     * shortcut strip, rlActionBarContent is the image area that resizeActionBar resizes, and
     * vMenuHeaderPlaceholder is the drawer header spacer.
     */
    private View m_rlActionBar, vMenuHeaderPlaceholder, vChaynsId, rlActionBarContent;
    private TextView tvMenuHeaderUserName;
    private Toolbar m_toolbar;
    /**
     * True after onTappScroll has left the header at its fully hidden limit. It enables the fast
     * reveal in onTappScroll and the placeholder hiding in openMenu, and showActionBar clears it.
     */
    private boolean actionBarScrolledUp;
    private VideoTextureView m_vtvVideo;
    /**
     * Cached pixel height of the image area. It is reset to 0 before each recompute and shared by
     * all instances because it is static.
     */
    private static int m_actionBarHeight;
    private static int m_actionBarHeightForWebView;
    /**
     * titleImageHide holds the constructor's _hasTitleImage when a header exists and stays true
     * otherwise. titleImageToggled is set by hideTitleImage. Cover loading and a non-zero header
     * height need titleImageHide true and titleImageToggled false.
     */
    private static boolean chaynsIDVisible, titleImageHide, titleImageToggled;
    /**
     * Last measured height of each drawer row, keyed by adapter position. getListViewScrollY sums
     * these values to rebuild an absolute offset that ListView does not provide.
     */
    private SparseIntArray m_scrollItemsHeight;
    /**
     * Offset from the previous drawer scroll callback. It is used to turn absolute offsets into
     * deltas.
     */
    private int lastScrollY;
    private FadeView m_ivTitleImage, m_ivSecondLayer;
    private ListView lvLeftMenu;
    /**
     * A positive delta (content moving back toward its top) larger than this many pixels, while
     * the header is fully hidden, counts as a fast reveal in onTappScroll.
     */
    private final static int SCROLL_SPEED_THRESHOLD = 120;
    private LinearLayout chaynsIDAreaMore;
    /**
     * Set by openMenu and cleared by closeMenu. Drawer scrolling moves the header only while it is
     * true, and it decides whether onTappScroll moves the drawer or the web view.
     */
    private boolean menuOpend;
    private static final int COVER_FADE_DURATION = 800;
    /**
     * The bitmap last given to the title image. New decodes are compared with it through sameAs,
     * so an equal image is not shown again, and a different one starts the video fade sequence.
     */
    private Bitmap lastCoverImageBitmap;
    private Bitmap lastCoverSecondLayerBitmap;

    /**
     * Needs the activity layout to contain tbMain, vChaynsId, left_drawer, tvMenuHeaderUserName,
     * chaynsIDAreaMore and itvChaynsIDKeyLoggedIn. Of these, only rlActionBar is null-checked. The
     * image views, the resize and the first cover load are set up only when rlActionBar exists.
     */
    public ActionBarManager(Activity _activity, boolean _hasTitleImage){
        mActivity = _activity;
        m_toolbar = (Toolbar) _activity.findViewById(R.id.tbMain);
        m_toolbar.setBackgroundColor(ColorManager.getINSTANCE().getToolbar());
        vChaynsId = _activity.findViewById(R.id.vChaynsId);
        // Starts true so that, in a layout without the header box, the static flag does not keep a
        // false value from an earlier instance. It is overwritten with _hasTitleImage when the
        // header exists.
        titleImageHide = true;
        m_rlActionBar = _activity.findViewById(R.id.rlActionBar);
        lvLeftMenu = (ListView) _activity.findViewById(R.id.left_drawer);
        tvMenuHeaderUserName = (TextView) _activity.findViewById(R.id.tvMenuHeaderUserName);
        chaynsIDAreaMore = (LinearLayout) _activity.findViewById(R.id.chaynsIDAreaMore);
        ((TextView) _activity.findViewById(R.id.itvChaynsIDKeyLoggedIn)).setText(IconManager.getINSTANCE().getFontAwesomeIcon(Iconify.IconValue.ts_chayns.name()));
        ((TextView) _activity.findViewById(R.id.itvChaynsIDKeyLoggedIn)).setTextColor(ColorManager.getINSTANCE().getChaynsIDText());
        // The header is inflated with the drawer as parent only so it gets matching layout params
        // (attach is false). addHeaderView then adds it as a non-selectable first row, so real
        // menu items start at position 1.
        LayoutInflater inflater = LayoutInflater.from(SlitteApp.getAppContext());
        View vMenuHeader = inflater.inflate(R.layout.menu_header, lvLeftMenu, false);
        vMenuHeader.setBackgroundColor(ColorManager.getINSTANCE().getMenuFooterBackground());
        vMenuHeaderPlaceholder = vMenuHeader.findViewById(R.id.vMenuHeaderPlaceholder);
        lvLeftMenu.addHeaderView(vMenuHeader, null, false);
        if(m_rlActionBar != null) {
            rlActionBarContent = m_rlActionBar.findViewById(R.id.rlActionBarContent);
            rlActionBarContent.setVisibility(_hasTitleImage ? View.VISIBLE : View.GONE);
            titleImageHide = _hasTitleImage;
            m_ivTitleImage = (FadeView) m_rlActionBar.findViewById(R.id.ivMainImageView);
            m_ivSecondLayer = (FadeView) m_rlActionBar.findViewById(R.id.ivSecondLayer);
            m_vtvVideo = (VideoTextureView) m_rlActionBar.findViewById(R.id.vtvVideo);
            // Both calls only post work or read files, so the header size and the cover appear
            // after the current layout pass.
            resizeActionBar();
            onBackgroundImageUpdate(new OnBackgroundImageUpdate(true));
        }
        // From here on, the @Subscribe methods receive bus events. onResume registers the instance
        // again and onPause unregisters it.
        EventBus.getInstance().register(this);

        m_scrollItemsHeight = new SparseIntArray();

        // Only onScroll is used. Each callback recomputes the absolute offset and forwards the
        // change to onTappScroll.
        lvLeftMenu.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int scrollY = getListViewScrollY();
                // The delta's sign is flipped for onTappScroll. For example, an offset going from
                // 100 to 130 (the list moving up) sends -30, which pushes the header up. The delta
                // is forwarded only while the menu is open and the placeholder is shown.
                if(menuOpend && vMenuHeaderPlaceholder.getVisibility() == View.VISIBLE) {
                    onTappScroll(-(scrollY - lastScrollY), scrollY);
                }
                // Updated even when nothing is forwarded, so the first delta after the menu
                // reopens does not include the distance scrolled while it was closed.
                lastScrollY = scrollY;
            }
        });
        // The null event is fine because the handler ignores its argument. This fills the shortcut
        // strip from the current login state.
        onChaynsIDAreaUpdateEvent(null);
    }

    /**
     * Adds the cached heights of rows 0 through the first visible row, then subtracts that row's
     * height and its top. Example: cached heights 0→200 and 1→80, first visible row 1 with top
     * -30, gives 30 + 280 - 80 = 230. Rows never seen count as 0 because SparseIntArray.get
     * defaults to 0, so a fast fling past unmeasured rows gives a smaller offset. The result is 0
     * when the list has no children.
     */
    private int getListViewScrollY(){
        View c = null;
        if (lvLeftMenu != null) {
            c = lvLeftMenu.getChildAt(0);
        }
        int scrollY = 0;
        if(c != null) {
            int firstVisiblePosition = lvLeftMenu.getFirstVisiblePosition();
            int top = c.getTop();
            m_scrollItemsHeight.delete(firstVisiblePosition);
            m_scrollItemsHeight.put(firstVisiblePosition, c.getHeight());
            int totalheight = 0;
            for (int i = firstVisiblePosition; i >= 0; i--) {
                totalheight += m_scrollItemsHeight.get(i);
            }
            // The loop included the first visible row itself, so its height is taken off again.
            // Only the part scrolled out above it counts, through -top.
            scrollY = -top + totalheight - c.getHeight();
        }
        return scrollY;
    }
    @Override
    public void onTappScroll(int _scrollY, int currentScrollPosition) {
        float endTranslationY = -(m_rlActionBar.getHeight() - (vChaynsId.getVisibility() == View.VISIBLE ? 0 : SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.menu_header_user_height_normal)));
        // Acts when the header is strictly inside (end, 0], when a reveal delta arrives and the
        // header is not below 0, or on a fast reveal after a full hide. Other deltas are dropped.
        if((!(m_rlActionBar.getTranslationY() <= endTranslationY)
                && !(m_rlActionBar.getTranslationY() > 0))
                ||(_scrollY > 0 && !(m_rlActionBar.getTranslationY() > 0))
                ||(actionBarScrolledUp && _scrollY > SCROLL_SPEED_THRESHOLD)) {
            float currentActionBarPosition = m_rlActionBar.getTranslationY() + _scrollY;
            // This is how far the bar has overshot past fully hidden. The else branch below uses it
            // to slide vChaynsId up by the same overshoot.
            float finalFullyHiddenActionBarPosition = endTranslationY - currentActionBarPosition;
            // The first test means a single reveal delta larger than the whole hide range. The
            // second means the content is scrolled further than the header can hide.
            if(-_scrollY < endTranslationY || currentScrollPosition > -endTranslationY) {
                if(currentScrollPosition > -endTranslationY) {
                    // Once the content is past the hide range, slow reveals after a full hide, or
                    // any reveal while the strip sits at rest, leave everything unchanged. A strip
                    // pushed beyond its own height pins the header at the limit.
                    if((actionBarScrolledUp && _scrollY > 0 && _scrollY < SCROLL_SPEED_THRESHOLD) || (_scrollY > 0 && vChaynsId.getTranslationY() == 0)) {
                        return;
                    } else if (!(vChaynsId.getTranslationY() >= -vChaynsId.getHeight())) {
                        currentActionBarPosition = endTranslationY;
                    }
                } else{
                    // A big reveal jump while the content is still near its top snaps the header
                    // fully open.
                    currentActionBarPosition = 0;
                }
            }
            // With the menu closed, the drawer list is re-aligned so its first row follows the
            // header offset.
            if(!menuOpend && lvLeftMenu != null) {
                lvLeftMenu.setSelectionFromTop(0, (int) currentActionBarPosition);
            }
            // With the menu open, the web view is scrolled instead. The header height is passed
            // when the bar has reached exactly its hidden limit, otherwise the content offset.
            if(menuOpend){
                ((SlitteActivity)mActivity).scrollWebView(endTranslationY != currentActionBarPosition ? currentScrollPosition :
                 m_rlActionBar.getHeight());
            }

            // * Limits the current position, so the content on top and the bottom of the ListView cannot "jump"
            if (currentActionBarPosition > 0){
                currentActionBarPosition = 0;
            }
            if (currentActionBarPosition < endTranslationY){
                currentActionBarPosition = endTranslationY;
            }
            // Fast reveal. The strip returns to rest, and the header is placed one strip height
            // below its limit. For example, a 60 px strip and a -500 limit give -440, so only the
            // strip area comes back. The image layers are not moved in this branch.
            if(actionBarScrolledUp && _scrollY > SCROLL_SPEED_THRESHOLD && currentScrollPosition > -endTranslationY){
                vChaynsId.setTranslationY(0);
                m_rlActionBar.setTranslationY(vChaynsId.getHeight() + endTranslationY);
            } else {
                // Records whether this step ended exactly at the limit. The fast reveal and
                // openMenu depend on it.
                actionBarScrolledUp = currentActionBarPosition == endTranslationY;
                // The strip starts sliding up once the header is within one strip height of its
                // limit. Example: strip 60, header 20 px above the limit gives an overshoot of -20
                // and a strip translation of -(60-20) = -40. Farther from the limit, the strip
                // stays at 0.
                if (finalFullyHiddenActionBarPosition * -1 <= vChaynsId.getHeight()) {
                    vChaynsId.setTranslationY(((vChaynsId.getHeight() + finalFullyHiddenActionBarPosition)) * -1);
                } else{
                    vChaynsId.setTranslationY(0);
                }
                m_rlActionBar.setTranslationY(currentActionBarPosition);
                // Parallax: moving the header by -200 moves the image and the video down by 110
                // and the second layer by 86, so they drift slower than the header.
                m_ivTitleImage.setTranslationY(currentActionBarPosition * -1 * 0.55f);
                m_ivSecondLayer.setTranslationY(currentActionBarPosition * -1 * 0.43f);
                m_vtvVideo.setTranslationY(currentActionBarPosition * -1 * 0.55f);
            }
        }
    }

    /**
     * Runs only when the header is moved up. The layers and the strip are reset at once, while the
     * header itself is animated back from its current offset.
     */
    @Override
    public void showActionBar() {
        if((m_rlActionBar != null) && (m_rlActionBar.getTranslationY() < 0)){
            ActionBarShowAnimation anim = new ActionBarShowAnimation(m_rlActionBar, null);
            if(m_ivTitleImage != null) m_ivTitleImage.setTranslationY(0);
            if(m_ivSecondLayer != null) m_ivSecondLayer.setTranslationY(0);
            if(m_vtvVideo != null) m_vtvVideo.setTranslationY(0);
            if(vChaynsId != null) vChaynsId.setTranslationY(0);
            m_rlActionBar.startAnimation(anim);
            actionBarScrolledUp = false;
        }
    }

    /**
     * With the header hidden, the placeholder is removed so drawer items start at the top. If the
     * placeholder had been shown, the list first jumps to the first row after the header.
     * Otherwise the placeholder reserves the header's space. menuOpend is set last, so drawer
     * scrolling drives the header from now on.
     */
    public void openMenu(){
        if(vMenuHeaderPlaceholder != null){
            if(actionBarScrolledUp){
                if(vMenuHeaderPlaceholder.getVisibility() == View.VISIBLE) {
                    lvLeftMenu.setSelectionAfterHeaderView();
                }
                vMenuHeaderPlaceholder.setVisibility(View.GONE);
            } else {
                vMenuHeaderPlaceholder.setVisibility(View.VISIBLE);
            }
        }
        menuOpend = true;
    }

    public void closeMenu(){
        menuOpend = false;
    }

    @Override
    public float getScrollY(){
        if (m_rlActionBar != null) {
            return m_rlActionBar.getTranslationY();
        }
        return 0;
    }

    @Subscribe
    public void onChaynsIDAreaUpdateEvent(OnChaynsIDAreaUpdateEvent _event){
        if(mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(LoginManager.getInstance().isLoggedIn() && SettingsManager.getINSTANCE().isChaynsIDEnabled()) {
                        vChaynsId.setVisibility(View.VISIBLE);
                        ChaynsIDAreaDatas chaynsIDAreaDatas = UserManager.getINSTANCE().getChaynsIDAreaDatas();
                        tvMenuHeaderUserName.setTextColor(ColorManager.getINSTANCE().getChaynsIDIcon());
                        tvMenuHeaderUserName.setText(LoginManager.getInstance().getFirstName());
                        tvMenuHeaderUserName.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EventBus.getInstance().post(new OnSelectTapEvent(-2, null, OnSelectTapEvent.TapEventType.TAPPID, false));
                            }
                        });
                        ArrayList<ChaynsIDAreaData> oldData = new ArrayList<>();
                        for(int i = 0; i < chaynsIDAreaMore.getChildCount(); i++){
                            oldData.add((ChaynsIDAreaData)chaynsIDAreaMore.getChildAt(i).getTag());
                        }
                        // The strip is rebuilt from scratch on each event. Only entries whose data
                        // is non-null and visible produce a row.
                        chaynsIDAreaMore.removeAllViews();
                        if((chaynsIDAreaDatas != null) && (chaynsIDAreaDatas.getDatas() != null) && (chaynsIDAreaDatas.getDatas().size() > 0)) {
                            LayoutInflater inflater = LayoutInflater.from(SlitteApp.getAppContext());

                            for (int i = 0; i < chaynsIDAreaDatas.getDatas().size(); i++) {
                                if((chaynsIDAreaDatas.getDatas().get(i).getData() != null) && (chaynsIDAreaDatas.getDatas().get(i).getData().isVisible())) {
                                    final View item = inflater.inflate(R.layout.item_user_area, chaynsIDAreaMore, false);
                                    // The entry is stored as the row's tag, so the shared click
                                    // handler reads it back from the clicked view.
                                    item.setTag(chaynsIDAreaDatas.getDatas().get(i));
                                    IconTextView itvChaynsID = (IconTextView) item.findViewById(R.id.itvChaynsID);
                                    itvChaynsID.setText(IconManager.getINSTANCE().getFontAwesomeIcon(chaynsIDAreaDatas.getDatas().get(i).getIcon()), TextView.BufferType.NORMAL);
                                    TextView tvChaynsID = (TextView) item.findViewById(R.id.tvChaynsID);
                                    if((chaynsIDAreaDatas.getDatas().get(i).getData() != null) && (chaynsIDAreaDatas.getDatas().get(i).getData().getText() != null)) {
                                        tvChaynsID.setText(chaynsIDAreaDatas.getDatas().get(i).getData().getText());
                                    } else{
                                        // Entries without text show only their icon.
                                        tvChaynsID.setVisibility(View.GONE);
                                    }
                                    int color = ColorManager.getINSTANCE().getChaynsIDText();
                                    if((chaynsIDAreaDatas.getDatas().get(i).getData() != null) && (chaynsIDAreaDatas.getDatas().get(i).getData().isHighlight())) {
                                            color = ColorManager.getINSTANCE().getChaynsIDHighlighted();
                                    }
                                    itvChaynsID.setTextColor(color);
                                    item.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            ChaynsIDAreaData data = (ChaynsIDAreaData) v.getTag();
                                            // Disabled entries ignore taps. An entry with no data
                                            // at all counts as enabled.
                                            if((data != null) && ((data.getData() == null) || (!data.getData().isDisable()))) {
                                                // A tapp target wins over a URL. URL params are
                                                // joined with "&", so ["a=1","b=2"] becomes
                                                // "a=1&b=2", and params stays null for an empty
                                                // list.
                                                if (data.getTapp() != null) {
                                                    String params = null;
                                                    if((data.getTapp().getUrlParams() != null) && (data.getTapp().getUrlParams().size() > 0)){
                                                        params = StringUtils.join(data.getTapp().getUrlParams(), "&");
                                                    }
                                                    if(data.getTapp().getCallback() != null){
                                                        // The tapp's callback is stored under its id before
                                                        // the select event is posted.
                                                        SlitteApp.addTappCallback(data.getTapp().getId(), data.getTapp().getCallback());
                                                    }
                                                    EventBus.getInstance().post(new OnSelectTapEvent(data.getTapp().getId(), params, OnSelectTapEvent.TapEventType.TAPPID, false));
                                                } else if (data.getUrl() != null) {
                                                    // A URL entry opens WebActivity with a Tab that
                                                    // carries the entry's icon and URL under the
                                                    // "INTENT_EXTRA_TAPP" extra.
                                                    Intent intent = new Intent(mActivity, WebActivity.class);
                                                    Tab tab = new Tab();
                                                    tab.setIcon(data.getIcon());
                                                    tab.setUrl(data.getUrl());
                                                    intent.putExtra("INTENT_EXTRA_TAPP", tab);
                                                    mActivity.startActivity(intent);
                                                }
                                            }
                                        }
                                    });
                                    chaynsIDAreaMore.addView(item);
                                }
                            }
                        }
                    } else{
                        // The strip is hidden when the user is logged out or the feature is
                        // disabled.
                        vChaynsId.setVisibility(View.GONE);
                    }

                    // Only a change in strip visibility triggers the resize, because it changes
                    // getActionBarHeight by one row. For example, a raw height of 400 with 60 px
                    // rows goes from 460 to 520.
                    boolean changed = false;
                    if((vChaynsId.getVisibility() == View.VISIBLE && !chaynsIDVisible)
                            || (vChaynsId.getVisibility() == View.GONE && chaynsIDVisible)){
                        changed = true;
                    }
                    chaynsIDVisible = (vChaynsId.getVisibility() == View.VISIBLE);
                    if(changed) {
                        // The cached heights are cleared first so that recalculateViews and
                        // resizeActionBar see values computed for the new strip state.
                        m_actionBarHeightForWebView = 0;
                        m_actionBarHeight = 0;
                        ((SlitteActivity)mActivity).recalculateViews();
                        resizeActionBar();
                    }
                }
            });
        }
    }

    @Subscribe
    public void onBackgroundImageUpdate(final OnBackgroundImageUpdate _event){
        if(titleImageHide && !titleImageToggled){
            WindowManager wm = (WindowManager) SlitteApp.getAppContext().getSystemService(SlitteApp.getAppContext().WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            // The screen width is the decode target width, and the title-image dimension is the
            // target height.
            final int width = size.x;

            // preview video from tapp
            File tappCoverVideo = new File(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.TappCover, "background_title_video.mp4", String.valueOf(SlitteApp.getCurrentTappId())));

            // preview image from tapp
            File tappCoverImage = new File(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.TappCover, "background_image.png", String.valueOf(SlitteApp.getCurrentTappId())));
            File tappCoverSecondLayer = new File(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.TappCover, "background_second_layer.png", String.valueOf(SlitteApp.getCurrentTappId())));

            // general cover image
            File coverImage = new File(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.BackgroundImage, "background_image.png"));
            File coverSecondLayer = new File(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.BackgroundImage, "background_second_layer.png"));

            // check if new video exists
            if((_event != null) && (!SlitteApp.isProductDevice())) {
                File coverVideo = new File(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.BackgroundImage, "background_title_video.mp4"));
                if (m_vtvVideo != null) {
                    // A video plays when the tapp has one, or when a general video exists and the
                    // tapp has no image of its own. A tapp image therefore overrides the general
                    // video.
                    if ((tappCoverVideo.exists()) || ((coverVideo.exists()) && (!tappCoverImage.exists()))) {
                        long videoDelay = 0;
                        final File videoFile = (tappCoverVideo.exists() ? tappCoverVideo : coverVideo);
                        final File imageFile = (tappCoverImage.exists() ? tappCoverImage : coverImage);
                        if (imageFile.exists()) {
                            // In this branch, decoding happens on the calling thread, before
                            // anything is posted.
                            Bitmap bitmap = decodeSampledBitmap(imageFile.getAbsolutePath(), width, (int) SlitteApp.getAppContext().getResources().getDimension(R.dimen.actionbar_title_image_height));
                            if (bitmap == null) {
                                // A tapp image that fails to decode falls back to the general
                                // cover.
                                bitmap = decodeSampledBitmap(coverImage.getAbsolutePath(), width, (int) SlitteApp.getAppContext().getResources().getDimension(R.dimen.actionbar_title_image_height));
                            }
                            final Bitmap fBitmap = bitmap;
                            // When the cover image changes, the video is started invisible while
                            // the new image fades in. It is faded to full alpha
                            // COVER_FADE_DURATION ms later, by the postDelayed below.
                            if ((getLastCoverImageBitmap() != null) && (fBitmap != null) && (!bitmap.sameAs(getLastCoverImageBitmap()))) {
                                // Taken only when an earlier image exists and the new one differs.
                                // On the first load or with an equal image, videoDelay stays 0.
                                videoDelay = COVER_FADE_DURATION;
                                m_vtvVideo.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        m_vtvVideo.stop();
                                        m_vtvVideo.setAlpha(0);
                                        m_vtvVideo.setVisibility(View.VISIBLE);
                                        m_vtvVideo.setVideoPath(videoFile.getAbsolutePath(), _event.isVideoChange());
                                        m_vtvVideo.start();
                                    }
                                });
                                // If this runnable runs before the image branch below, recording
                                // fBitmap makes that branch find an equal bitmap and skip a second
                                // showImage.
                                m_ivTitleImage.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        m_ivTitleImage.setVisibility(View.VISIBLE);
                                        m_ivTitleImage.showImage(fBitmap);
                                        setLastCoverImageBitmap(fBitmap);
                                    }
                                });
                            }
                        }
                        // No image change: the video starts at once and is made visible without a
                        // fade.
                        if (videoDelay == 0) {
                            m_vtvVideo.post(new Runnable() {
                                @Override
                                public void run() {
                                    m_vtvVideo.setVideoPath(videoFile.getAbsolutePath(), _event.isVideoChange());
                                    m_vtvVideo.start();
                                    m_vtvVideo.setVisibility(View.VISIBLE);
                                }
                            });
                        } else {
                            // The video was started at alpha 0. After the image fade it is raised
                            // to full alpha over 100 ms.
                            m_vtvVideo.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    m_vtvVideo.animate().alpha(1).setDuration(100).start();
                                }
                            }, videoDelay);
                        }
                    } else {
                        // No video applies, so any running video is stopped and hidden.
                        m_vtvVideo.post(new Runnable() {
                            @Override
                            public void run() {
                                m_vtvVideo.stop();
                                m_vtvVideo.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            }

            // check if new background image exits
            if((!tappCoverImage.exists())&&(!coverImage.exists())) {
                // With neither cover file present, the bundled background is decoded at half the
                // target width and height. If it equals the last image, showImage is skipped, so
                // the same picture does not fade in again.
                m_ivTitleImage.post(new Runnable() {
                    @Override
                    public void run() {
                        // no cover image available, take default image
                        Bitmap bitmap = decodeSampledBitmapFromResource(R.drawable.background, width / 2, (int) SlitteApp.getAppContext().getResources().getDimension(R.dimen.actionbar_title_image_height) / 2);
                        if (bitmap != null) {
                            m_ivTitleImage.setVisibility(View.VISIBLE);
                            if(getLastCoverImageBitmap() == null){
                                m_ivTitleImage.showImage(bitmap);
                            } else {
                                if (!bitmap.sameAs(getLastCoverImageBitmap())) {
                                    m_ivTitleImage.showImage(bitmap);
                                }
                            }
                            setLastCoverImageBitmap(bitmap);
                        }
                    }
                });
            } else {
                // Fallback order inside the runnable: the chosen cover file, then the general
                // cover, then the bundled background. A failed decode only moves on to the next
                // source.
                final File fCoverImage = (tappCoverImage.exists() ? tappCoverImage : coverImage);
                final File fCoverImageBackup = coverImage;
                m_ivTitleImage.post(new Runnable() {
                    @Override
                    public void run() {
                        // Decoding here runs inside the posted runnable, so it happens on the main
                        // thread.
                        Bitmap bitmap = decodeSampledBitmap(fCoverImage.getAbsolutePath(), width, (int) SlitteApp.getAppContext().getResources().getDimension(R.dimen.actionbar_title_image_height));
                        if(bitmap == null){
                            bitmap = decodeSampledBitmap(fCoverImageBackup.getAbsolutePath(), width, (int) SlitteApp.getAppContext().getResources().getDimension(R.dimen.actionbar_title_image_height));
                        }
                        if(bitmap == null) {
                            bitmap = decodeSampledBitmapFromResource(R.drawable.background, width / 2, (int) SlitteApp.getAppContext().getResources().getDimension(R.dimen.actionbar_title_image_height) / 2);
                        }
                        if (bitmap != null) {
                            m_ivTitleImage.setVisibility(View.VISIBLE);
                            if (getLastCoverImageBitmap() == null) {
                                m_ivTitleImage.showImage(bitmap);
                            } else {
                                if (!bitmap.sameAs(getLastCoverImageBitmap())) {
                                    m_ivTitleImage.showImage(bitmap);
                                }

                            }
                            setLastCoverImageBitmap(bitmap);
                        }
                    }
                });
            }

            // check if new second layer exists
            if(m_ivSecondLayer != null) {
                // The tapp's own layer is always used. The general layer is used only when the
                // tapp has neither an image nor a video, so a tapp cover is never combined with
                // the general second layer.
                if ((tappCoverSecondLayer.exists()) || ((coverSecondLayer.exists()) && (!tappCoverImage.exists()) && (!tappCoverVideo.exists()))) {
                    final File fCoverSecondLayer = (tappCoverSecondLayer.exists() ? tappCoverSecondLayer : coverSecondLayer);
                    final File fCoverSecondLayerBackup = coverSecondLayer;
                    m_ivSecondLayer.post(new Runnable() {

                        @Override
                        public void run() {
                            Bitmap bitmap = decodeSampledBitmap(fCoverSecondLayer.getAbsolutePath(), width, (int) SlitteApp.getAppContext().getResources().getDimension(R.dimen.actionbar_title_image_height));
                            if (bitmap == null) {
                                bitmap = decodeSampledBitmap(fCoverSecondLayerBackup.getAbsolutePath(), width, (int) SlitteApp.getAppContext().getResources().getDimension(R.dimen.actionbar_title_image_height));
                            }
                            //only if bitmap successfully created
                            if (bitmap != null) {
                                m_ivSecondLayer.setVisibility(View.VISIBLE);
                                m_ivSecondLayer.showImage(bitmap);
                                setLastCoverSecondLayerBitmap(bitmap);
                            }
                        }
                    });
                } else {
                    // No layer file applies, so the layer is cleared and the stored bitmap reset.
                    m_ivSecondLayer.post(new Runnable() {
                        @Override
                        public void run() {
                            m_ivSecondLayer.showImage((Bitmap) null);
                            setLastCoverSecondLayerBitmap(null);
                        }
                    });
                }
            }
            // Resizes at once. The timed call below repeats the view recalculation after the
            // posted image work has had time to run.
            resizeActionBar();

            // Force resize
            Observable.timer(500, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(aLong -> {
                        ((SlitteActivity) mActivity).recalculateViews();
                        ((SlitteActivity) mActivity).scrollWebView(0);
                    });
        }
    }

    /**
     * The video resumes first. Bus errors are printed and ignored, so a repeated register or
     * unregister does not stop the lifecycle call.
     */
    public void onResume(){
        if(m_vtvVideo != null) m_vtvVideo.resume();
        try{ EventBus.getInstance().register(this); } catch(Exception ex){ ex.printStackTrace();}
    }

    public void onPause(){
        if(m_vtvVideo != null) m_vtvVideo.pause();
        try{ EventBus.getInstance().unregister(this); } catch(Exception ex){ ex.printStackTrace();}
    }

    /**
     * Releases the video view. The bus registration is left as onPause set it.
     */
    public void onDestroy(){
        if(m_vtvVideo != null) m_vtvVideo.destroy();
    }

    /**
     * Screen width feeds the raw height, so both caches are cleared before resizing.
     */
    public void onConfigurationChanged(){
        m_actionBarHeight = 0;
        m_actionBarHeightForWebView = 0;
        resizeActionBar();
    }

    /**
     * Posted so it runs after layout. The image area gets the raw height, and the drawer
     * placeholder gets the full height including one or two user rows. Nothing happens when the
     * layout has no header content view.
     */
    private void resizeActionBar(){
        if(rlActionBarContent != null) {
            rlActionBarContent.post(new Runnable() {
                @Override
                public void run() {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlActionBarContent.getLayoutParams();
                    params.height = ActionBarManager.calculateRawActionBarHeight();
                    rlActionBarContent.setLayoutParams(params);

                    ViewGroup.LayoutParams layoutParams = vMenuHeaderPlaceholder.getLayoutParams();
                    layoutParams.height = ActionBarManager.getActionBarHeight();
                    vMenuHeaderPlaceholder.setLayoutParams(layoutParams);
                }
            });
        }
    }

    /**
     * Needs a custom ActionBar view that contains ivToolbarLogo and tvToolbarTitle. A stored logo
     * with a non-empty URL is loaded with its timestamp added as a query, so "logo.png" with
     * timestamp 42 gives "logo.png?42". The logo replaces the title only after the load callback,
     * and without a logo the title is shown.
     */
    public void setLogo(ActionBar _actionBar){
        if(_actionBar != null) {
            final ImageView ivToolbarLogo = (ImageView) _actionBar.getCustomView().findViewById(R.id.ivToolbarLogo);
            final TextView tvToolbarTitle = (TextView) _actionBar.getCustomView().findViewById(R.id.tvToolbarTitle);
            Image logoImage = null;
            String strLogoImage = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_ACTIONBAR_LOGO_IMAGE_DATA", null);
            if (strLogoImage != null) {
                logoImage = new Gson().fromJson(strLogoImage, Image.class);
            }
            if ((logoImage != null) && (logoImage.getUrl() != null) && (logoImage.getUrl().length() > 0)) {
                final String url = logoImage.getUrl() + "?" + logoImage.getTimestamp();
                ivToolbarLogo.post(new Runnable() {
                    @Override
                    public void run() {
                        NewImageLoader.getINSTANCE().loadImage(url, ivToolbarLogo, new ICallback() {
                            @Override
                            public void callback() {
                                ivToolbarLogo.setVisibility(View.VISIBLE);
                                tvToolbarTitle.setVisibility(View.GONE);
                            }
                        });
                    }
                });
            } else {
                ivToolbarLogo.post(new Runnable() {
                    @Override
                    public void run() {
                        ivToolbarLogo.setVisibility(View.GONE);
                        tvToolbarTitle.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    }

    /**
     * Raw height plus one user row, or two when the strip is visible. Example: raw 400 and row 60
     * give 460 or 520.
     */
    public static int getActionBarHeight(){
        return calculateRawActionBarHeight() + (chaynsIDVisible ? 2 : 1) * SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.menu_header_user_height_normal);
    }

    public static int getRawActionBarHeight(){
        return calculateRawActionBarHeight();
    }

    /**
     * Static, and writes the shared static fields as a side effect. The height is the screen width
     * times a fixed ratio, capped at the cover's own aspect height. Example: width 1080 gives 399,
     * and a 1000x300 cover caps it at 324. When the header image is disabled or toggled off, it
     * returns 0 and leaves m_actionBarHeightForWebView unchanged.
     */
    private static int calculateRawActionBarHeight(){
        if(titleImageHide && !titleImageToggled) {
            WindowManager wm = (WindowManager) SlitteApp.getAppContext().getSystemService(SlitteApp.getAppContext().WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            m_actionBarHeight = (int) (width * 0.3701527614571093);

            // The same file preference as the cover loader: the tapp cover first, then the general
            // cover.
            String path = FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.TappCover, "background_image.png", String.valueOf(SlitteApp.getCurrentTappId()));
            File fileBackground = new File(path);
            if(!fileBackground.exists()) {
                path = FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.BackgroundImage, "background_image.png");
                fileBackground = new File(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.BackgroundImage, "background_image.png"));
            }
            if(fileBackground.exists()){
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The bounds-only decode reads the image size without allocating pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);

                // The cap applies only when the bounds decode produced positive sizes. An
                // unreadable file keeps the width-based height.
                if(options.outWidth > 0 && options.outHeight > 0){
                    float heightPic = width * ((float)options.outHeight/(float)options.outWidth);
                    if(m_actionBarHeight > heightPic){
                        m_actionBarHeight = (int) heightPic;
                    }
                }
            }
            // The web view height is the header plus the user rows, each converted from pixels
            // separately.
            m_actionBarHeightForWebView = StaticMethods.pxToDp2(m_actionBarHeight)
                    + StaticMethods.pxToDp2(SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.menu_header_user_height_normal) * (chaynsIDVisible ? 2 : 1));
        } else{
            m_actionBarHeight = 0;
        }
        return m_actionBarHeight;
    }

    /**
     * Recomputes the value from the full pixel height on each call, replacing whatever
     * calculateRawActionBarHeight stored there.
     */
    public static int getActionBarHeightForWebView(){
        m_actionBarHeightForWebView = StaticMethods.pxToDp2(ActionBarManager.getActionBarHeight());
        return m_actionBarHeightForWebView;
    }

    /**
     * Does something only when the header image is enabled and the requested state differs, and
     * returns true only then. titleImageToggled is set before onBackgroundImageUpdate is called,
     * because that method does nothing while the flag is true. Both paths then clear the height
     * caches, resize and bring the header back into view.
     */
    public boolean hideTitleImage(boolean _hide){
        boolean retval = false;
        if(titleImageHide && (titleImageToggled != _hide)){
            titleImageToggled = _hide;
            if(_hide){
                m_vtvVideo.setVisibility(View.GONE);
                m_vtvVideo.stop();
                m_ivTitleImage.setVisibility(View.GONE);
                m_ivSecondLayer.setVisibility(View.GONE);
            } else{
                onBackgroundImageUpdate(new OnBackgroundImageUpdate(true));
            }
            m_actionBarHeightForWebView = 0;
            m_actionBarHeight = 0;
            resizeActionBar();
            showActionBar();
            retval = true;
        }
        return retval;
    }

    /**
     * Doubles the sample size while the halved image divided by it still exceeds both requested
     * sizes. Example: 4000x3000 for 1080x400 gives halves 2000x1500, then 2 passes the test and
     * the next doubling fails at 1000 < 1080, so the result is 2 (a 2000x1500 decode). Images no
     * larger than the request get 1.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and width
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Two passes: a bounds read to choose inSampleSize, then the real decode. The result is null
     * when the file cannot be decoded, and callers use that to fall back to the next source.
     */
    private Bitmap decodeSampledBitmap(String _fileName, int reqWidth, int reqHeight) {
        Bitmap retval = null;
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(_fileName, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        retval = BitmapFactory.decodeFile(_fileName, options);

        return retval;
    }

    /**
     * Same two-pass decode as decodeSampledBitmap, but for a bundled drawable. Callers use it as
     * the last fallback.
     */
    private Bitmap decodeSampledBitmapFromResource(int _resID, int reqWidth, int reqHeight) {
        Bitmap retval = null;
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(SlitteApp.getAppContext().getResources(), _resID, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        retval = BitmapFactory.decodeResource(SlitteApp.getAppContext().getResources(), _resID, options);

        return retval;
    }

    /**
     * Set only from posted UI runnables. The sameAs checks in onBackgroundImageUpdate read it
     * back.
     */
    private void setLastCoverImageBitmap(Bitmap lastCoverImageBitmap) {
        this.lastCoverImageBitmap = lastCoverImageBitmap;
    }

    private Bitmap getLastCoverImageBitmap() {
        return lastCoverImageBitmap;
    }

    private void setLastCoverSecondLayerBitmap(Bitmap lastCoverSecondLayerBitmap) {
        this.lastCoverSecondLayerBitmap = lastCoverSecondLayerBitmap;
    }

    private Bitmap getLastCoverSecondLayerBitmap() {
        return lastCoverSecondLayerBitmap;
    }

    /**
     * A nested callback contract for a view that can be scrolled to an offset and told whether the
     * menu is open. ActionBarManager does not implement it itself.
     */
    public interface FreakyScrolling{
        void scrollView(int _scrollY);
        void setMenuOpened(boolean _opened);
    }
}
