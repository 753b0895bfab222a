/*
 * Shows one tapp at a time in flContent: showTapp swaps in a fresh fragment for a copy of the tab,
 * keeps it as m_shownFragment (and as m_urlFragment when it is a page) and adjusts the action bar.
 * Intents and bus events become an OnSelectTapEvent, which findTapp resolves against the current
 * tab and sub tapp lists; a menu click shows its tab directly. The menu is rebuilt from TabManager
 * and SubTappManager on every opening, and the activity listens on the event bus from onCreate to
 * onDestroy.
 */
package com.Renrivo.android.slitte;

import android.app.Fragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.IconTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.Renrivo.android.c2dm.C2DMMessageManager;
import com.Renrivo.android.chayns.api.models.Tapp;
import com.Renrivo.android.icons.IconManager;
import com.Renrivo.android.slitte.data.SiteData;
import com.Renrivo.android.slitte.data.model.SubTapp;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.events.OnBackgroundImageUpdate;
import com.Renrivo.android.slitte.events.OnSelectAlbumEvent;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.fragments.AlbumListFragment;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.fragments.base.BaseListTappFragment;
import com.Renrivo.android.slitte.manager.ActionBarManager;
import com.Renrivo.android.slitte.manager.SubTappManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.google.gson.Gson;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The main screen: the parallax action bar, the menu of the site's tapps (with the sub tapps under
 * their parents) and the selected tapp below the bar. Tapps are selected from the menu, by
 * OnSelectTapEvent and by the intents the splash screen forwards.
 */
public class SlitteActivity extends BaseFragmentWebActivity
{
    /**
     * Action of the beacon notification intent; its extras name a tapp id and a parameter string.
     */
    private static final String INTENT_ACTION_BEACON_NOTI = "com.Renrivo.android.slitte.broadcast.BeaconNotiBroadcastReceiver.INTENT_ACTION_BEACON_NOTI";

    private ActionBarManager m_actionBarManager;
    private ListView m_lvLeftMenu;
    private ArrayAdapter<Tab> m_menuAdapter;
    private View m_flContent;
    private Fragment m_shownFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A first start reads the site data afresh; later starts take it as the splash left it.
        if (!SlitteApp.isSplashscreenGetSlitteData())
            SiteData.reload();
        Preferences.setPreference(this, "first_start", false);
        setContentView(R.layout.activity_slitte);

        setSupportActionBar((Toolbar) findViewById(R.id.tbMain));
        getActionBar().setCustomView(R.layout.toolbar_title);
        getActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) getActionBar().getCustomView().findViewById(R.id.tvToolbarTitle)).setText(getTitle());

        m_flContent = findViewById(R.id.flContent);
        m_actionBarManager = new ActionBarManager(this, true);
        m_actionBarManager.setLogo(getSupportActionBar());

        m_lvLeftMenu = (ListView) findViewById(R.id.left_drawer);
        // Resource 0 is never inflated, because getView inflates its own row layout.
        m_menuAdapter = new ArrayAdapter<Tab>(this, 0, getMenuTapps())
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                // Recycled rows are reused, with the icon and text replaced for the current tab.
                View item = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.item_user_area, parent, false);
                ((IconTextView) item.findViewById(R.id.itvChaynsID)).setText(IconManager.getINSTANCE().getFontAwesomeIcon(getItem(position).getIcon()), TextView.BufferType.NORMAL);
                ((TextView) item.findViewById(R.id.tvChaynsID)).setText(getItem(position).getText());
                return item;
            }
        };
        m_lvLeftMenu.setAdapter(m_menuAdapter);
        m_lvLeftMenu.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Shows the clicked tab without the lookup that events go through, then closes the
                // menu.
                showTapp((Tab) parent.getItemAtPosition(position), null);
                setMenuOpened(false);
            }
        });

        // Paired with the unregister in onDestroy; without it the subscriber methods below never
        // run.
        EventBus.getInstance().register(this);

        // Starts on the first URL tapp in menu order, not on the site's first tapp; with no URL
        // tapp nothing is shown until an intent or event selects one.
        Tab first = findTappOfType(Tapp.TAPP_TYPE.URL);
        if (first != null)
            showTapp(first, null);
    }

    /** The launch intent is acted on once the first tapp's page exists. */
    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        // Because the default tapp is already shown, a tapp named by the intent replaces it and an
        // NFC tag finds a page to receive it.
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /** The site data is read again when the app comes back, and the shown list tapp follows it. */
    @Override
    protected void onRestart()
    {
        super.onRestart();
        SiteData.reload();
        // Only a list tapp is told of the reload; a page fragment gets no notice here.
        if (m_shownFragment instanceof BaseListTappFragment)
        {
            ((BaseListTappFragment<?>) m_shownFragment).onTabChanged();
            ((BaseListTappFragment<?>) m_shownFragment).onServerData();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        m_actionBarManager.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        m_actionBarManager.onPause();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        m_actionBarManager.onDestroy();
        EventBus.getInstance().unregister(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        m_actionBarManager.onConfigurationChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            // The home button opens the menu when it is hidden and closes it when it is shown.
            setMenuOpened(m_lvLeftMenu.getVisibility() != View.VISIBLE);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Subscribe
    public void onSelectTapEvent(final OnSelectTapEvent _event)
    {
        // Subscribers may be called on the posting thread, so the lookup and the fragment change
        // are moved to the UI thread.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                selectTapp(_event);
            }
        });
    }

    /** Albums are opened by the album tapp, which is shown first when another tapp is shown. */
    @Subscribe
    public void onSelectAlbumEvent(final OnSelectAlbumEvent _event)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Tab albumTapp = findTappOfType(Tapp.TAPP_TYPE.ALBUM);
                // When the album list is already shown nothing happens here; otherwise the event
                // is posted again once showTapp has attached the album list. The re-posted event
                // reaches this method too, and the check then stops a second round.
                if (!(m_shownFragment instanceof AlbumListFragment) && albumTapp != null)
                {
                    showTapp(albumTapp, null);
                    EventBus.getInstance().post(_event);
                }
            }
        });
    }

    public void onTappScroll(int _scrollY, int _currentScrollPosition)
    {
        m_actionBarManager.onTappScroll(_scrollY, _currentScrollPosition);
    }

    public float getScrollY()
    {
        return m_actionBarManager.getScrollY();
    }

    public void scrollWebView(int _scrollY)
    {
        // Only fragments that implement FreakyScrolling are scrolled; any other fragment ignores
        // the request.
        if (m_shownFragment instanceof ActionBarManager.FreakyScrolling)
            ((ActionBarManager.FreakyScrolling) m_shownFragment).scrollView(_scrollY);
    }

    public void recalculateViews()
    {
        if (m_urlFragment != null)
            m_urlFragment.recalculateView();
    }

    private void setMenuOpened(boolean _opened)
    {
        if (_opened)
        {
            // Rebuilt on every opening, so sub tapps created or removed since then appear or
            // vanish.
            m_menuAdapter.clear();
            m_menuAdapter.addAll(getMenuTapps());
            m_actionBarManager.openMenu();
        }
        else
        {
            m_actionBarManager.closeMenu();
        }
        m_lvLeftMenu.setVisibility(_opened ? View.VISIBLE : View.GONE);
        if (m_shownFragment instanceof ActionBarManager.FreakyScrolling)
            ((ActionBarManager.FreakyScrolling) m_shownFragment).setMenuOpened(_opened);
    }

    /** The site's tapps without the user-area tapp, each followed by its non-independent sub tapps. */
    private ArrayList<Tab> getMenuTapps()
    {
        ArrayList<Tab> tapps = new ArrayList<>();
        for (Tab tab : TabManager.getINSTANCE().getTapps())
        {
            // The user-area tapp is left out of the menu, yet lookups by id or name still find it,
            // since those also search TabManager's full list.
            if (tab.isChaynsIdTapp())
                continue;
            tapps.add(tab);
            // Each sub tapp follows its parent, so one whose parent is not listed is left out as
            // well. E.g. tapps A and B with sub tapp S of A give A, S, B.
            for (SubTapp subTapp : SubTappManager.getINSTANCE().getSubTapps())
                if (!subTapp.isIndependent() && subTapp.getParentTappID() == tab.getTappID())
                    tapps.add(subTapp);
        }
        return tapps;
    }

    /** The first menu tapp of the type, or null. */
    private Tab findTappOfType(Tapp.TAPP_TYPE _type)
    {
        // A tab stores its type as the enum ordinal, e.g. ALBUM as 1.
        for (Tab tab : getMenuTapps())
            if (tab.getType() == _type.ordinal())
                return tab;
        return null;
    }

    private void handleIntent(Intent _intent)
    {
        String action = _intent.getAction();
        // The branches exclude one another, but the PREF_LAST_SELECTED_TAPP check below runs in
        // every case, so a shortcut's extra can override a tapp chosen here.
        if (SlitteSplashScreenActivity.SPLASH_INTENT_NOTIFICATION.equals(action))
        {
            // Selects by the tapp id that C2DMMessageManager put into the notification; a missing
            // extra gives id 0.
            selectTapp(new OnSelectTapEvent(_intent.getIntExtra(C2DMMessageManager.INTENT_EXTRA_TAPP_ID, 0), null, OnSelectTapEvent.TapEventType.TAPPID, false));
        }
        else if ("INTENT_ACTION_CHAYNS_PROTOCOL".equals(action) && _intent.getData() != null)
        {
            // the link names the tapp by its last path segment, or by its host: chayns://News?a=1
            Uri uri = _intent.getData();
            // A path such as /x/News picks News and ignores the host; the query string, without
            // its question mark, becomes the tapp's parameters.
            selectTapp(new OnSelectTapEvent(uri.getLastPathSegment() != null ? uri.getLastPathSegment() : uri.getHost(), uri.getQuery()));
        }
        else if (INTENT_ACTION_BEACON_NOTI.equals(action))
        {
            // The beacon's action extra is read as a tapp id, and its parameter string goes on to
            // the tapp's URL.
            selectTapp(new OnSelectTapEvent(_intent.getIntExtra("INTENT_EXTRA_BEACON_NOTI_ACTION", 0), _intent.getStringExtra("INTENT_EXTRA_BEACON_NOTI_ACTION_PARAM"), OnSelectTapEvent.TapEventType.TAPPID, false));
        }
        else if (_intent.hasExtra(NfcAdapter.EXTRA_ID) && m_urlFragment != null && m_urlFragment.getWebView() != null)
        {
            // The id bytes become upper-case hex with two digits each, e.g. bytes 0x04 and 0xA1
            // give "04A1"; the tag is dropped when no page is shown.
            StringBuilder tagId = new StringBuilder();
            for (byte b : _intent.getByteArrayExtra(NfcAdapter.EXTRA_ID))
                tagId.append(String.format("%02X", b));
            // the tag goes to the page as a bubbling 'chaynsNfc' event, as pushes do
            String nfcEvent = "var chaynsEventNfc = new CustomEvent('chaynsNfc',{bubbles: true});";
            // Gson writes the map as {"id":"04A1"}, which is set as chaynsData before the event is
            // dispatched.
            nfcEvent += "chaynsEventNfc.chaynsData = " + new Gson().toJson(Collections.singletonMap("id", tagId.toString())) + ";window.dispatchEvent(chaynsEventNfc);";
            // The javascript: URL runs the script in the current page instead of navigating away.
            m_urlFragment.getWebView().loadUrl("javascript:" + nfcEvent);
        }

        if (_intent.hasExtra("PREF_LAST_SELECTED_TAPP"))
        {
            selectTapp(new OnSelectTapEvent(_intent.getIntExtra("PREF_LAST_SELECTED_TAPP", 0), null, OnSelectTapEvent.TapEventType.TAPPID, false));
        }
    }

    private void selectTapp(OnSelectTapEvent _event)
    {
        // When no tapp matches nothing happens, not even a menu close.
        Tab tab = findTapp(_event);
        if (tab != null)
        {
            showTapp(tab, _event.getParams());
            // Intents pass false here, so they leave the menu as it is.
            if (_event.isMenuForceClose())
                setMenuOpened(false);
        }
    }

    /** Null when no tapp matches; an event of no type matches none. */
    private Tab findTapp(OnSelectTapEvent _event)
    {
        if (_event.getType() == null)
            return null;
        // A fresh list from the current managers; the branches below change this copy, not the
        // managers' lists.
        ArrayList<Tab> menuTapps = getMenuTapps();
        switch (_event.getType())
        {
            case TAPPID:
                // Ids search all the site's tapps first, the user-area tapp included, and then the
                // sub tapps.
                Tab tab = TabManager.getINSTANCE().getTapp(_event.getTappID());
                return tab != null ? tab : SubTappManager.getINSTANCE().getSubTapp(_event.getTappID());
            case POSITION:
                // normal tapps are the site's own, without sub tapps
                if (_event.isOnlyNormalTapp())
                    menuTapps.removeAll(SubTappManager.getINSTANCE().getSubTapps());
                // Positions count in menu order, e.g. with A, S, B position 1 is S, or B when only
                // normal tapps count; an out-of-range position gives null.
                return _event.getPosition() >= 0 && _event.getPosition() < menuTapps.size() ? menuTapps.get(_event.getPosition()) : null;
            default:
                // Appending the site's full list lets the user-area tapp match as well, after the
                // menu entries; tabs that appear twice are simply checked again.
                menuTapps.addAll(TabManager.getINSTANCE().getTapps());
                for (Tab menuTapp : menuTapps)
                {
                    // NAME events compare only names, TEXT events only shown texts, and other
                    // types both, ignoring case; the first match wins.
                    boolean byName = _event.getType() != OnSelectTapEvent.TapEventType.TEXT && _event.getName() != null && _event.getName().equalsIgnoreCase(menuTapp.getName());
                    boolean byText = _event.getType() != OnSelectTapEvent.TapEventType.NAME && _event.getText() != null && _event.getText().equalsIgnoreCase(menuTapp.getText());
                    if (byName || byText)
                        return menuTapp;
                }
                // a link that names no tapp may give its id
                return _event.getType() == OnSelectTapEvent.TapEventType.UNKNOWN ? TabManager.getINSTANCE().getTapp(_event.getTappID()) : null;
        }
    }

    /**
     * Shows a URL tapp in NewURLFragment and the album tapp in the album list, below the action
     * bar; the user-area tapp opens in its own window. The params are added to the tapp's URL.
     */
    private void showTapp(Tab _tab, String _params)
    {
        if (_tab.isChaynsIdTapp())
        {
            // The user-area tapp goes whole to its own activity and does not replace the shown
            // fragment.
            startActivity(new Intent(this, ChaynsIDActivity.class).putExtra(ChaynsIDActivity.INTENT_EXTRA_TAPP, _tab));
            return;
        }

        // the fragment gets its own copy, so the site's tab keeps its URL and flags
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(_tab, 0);
        // Rewinds to the start so that readParcelable reads what was just written.
        parcel.setDataPosition(0);
        Tab tab = parcel.readParcelable(Tab.class.getClassLoader());
        parcel.recycle();
        if (!TextUtils.isEmpty(_params) && tab.getUrl() != null)
        {
            // the params go into the query, before a fragment (#...)
            int end = tab.getUrl().contains("#") ? tab.getUrl().indexOf('#') : tab.getUrl().length();
            String url = tab.getUrl().substring(0, end);
            // E.g. /page?x=1#top with params a=2 becomes /page?x=1&a=2#top, and /page#top becomes
            // /page?a=2#top.
            tab.setUrl(url + (url.contains("?") ? "&" : "?") + _params + tab.getUrl().substring(end));
        }
        tab.setLoadOnFirstShow(true);

        SlitteApp.setCurrentTappId(tab.getTappID());

        Bundle args = new Bundle();
        args.putParcelable("TAB_ARGS_PARCEL", tab);
        boolean album = tab.getType() == Tapp.TAPP_TYPE.ALBUM.ordinal();
        // Every show creates a new fragment, so the previous tapp's page state is not kept.
        m_shownFragment = Fragment.instantiate(this, (album ? AlbumListFragment.class : NewURLFragment.class).getName(), args);
        // m_urlFragment is null while the album list is shown, which the NFC, recalculate and
        // callback paths check.
        m_urlFragment = album ? null : (NewURLFragment) m_shownFragment;
        if (m_urlFragment != null)
            m_urlFragment.setIamKioskMode(SlitteApp.isProductDevice());
        getFragmentManager().beginTransaction().replace(R.id.flContent, m_shownFragment).commit();
        // Runs the replace at once, so the fragment is attached before getWebView is checked
        // below.
        getFragmentManager().executePendingTransactions();

        // The title image is hidden for tapps that inject no header of their own.
        m_actionBarManager.hideTitleImage(!tab.isInjectHeader());
        EventBus.getInstance().post(new OnBackgroundImageUpdate(true));
        m_actionBarManager.showActionBar();
        // a tapp that does not make room for the action bar itself is shown below it
        m_flContent.setPadding(0, tab.isInjectHeader() ? 0 : ActionBarManager.getActionBarHeight(), 0, 0);

        // A callback stored for this tapp is taken out and run in the page as a global function
        // without arguments, but only when a page view exists.
        String callback = SlitteApp.removeTappCallback(tab.getTappID());
        if (callback != null && m_urlFragment != null && m_urlFragment.getWebView() != null)
            m_urlFragment.getWebView().loadUrl("javascript:" + callback + "()");
    }
}
