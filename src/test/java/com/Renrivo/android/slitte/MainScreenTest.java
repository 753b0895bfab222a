/*
 * Robolectric tests of the main screen: the drawer's tapp list, selection by every kind of
 * OnSelectTapEvent, the cover image, hiding the action bar on scroll, the signed-in user area, and
 * launch intents. LEGACY graphics mode lets bitmap shadows report the resource or file path they
 * came from. start builds the activity and idles the main looper for a second. shown reads the Tab
 * from the arguments of the fragment in flContent, and webView searches that subtree for the page
 * view. Expected texts, ids and URLs come from the app's fixture data.
 */
package com.Renrivo.android.slitte;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.Renrivo.android.c2dm.C2DMMessageManager;
import com.Renrivo.android.slitte.data.FileManager;
import com.Renrivo.android.chayns.calls.data.Tapp;
import com.Renrivo.android.slitte.data.model.SubTapp;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.events.OnSelectTapEvent.TapEventType;
import com.Renrivo.android.slitte.fragments.AlbumListFragment;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.SubTappManager;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.ChaynsWebView;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class MainScreenTest
{
    private ActivityController<SlitteActivity> controller;

    private SlitteActivity start(Intent intent)
    {
        // The controller is kept so tests can deliver later intents with newIntent.
        controller = Robolectric.buildActivity(SlitteActivity.class, intent).setup();
        idle();
        return controller.get();
    }

    private static void idle()
    {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static Tab shown(SlitteActivity a)
    {
        // The shown fragment carries its tab under this argument key.
        return a.getFragmentManager().findFragmentById(R.id.flContent).getArguments().getParcelable("TAB_ARGS_PARCEL");
    }

    private static ChaynsWebView webView(SlitteActivity a)
    {
        return find(a.findViewById(R.id.flContent));
    }

    private static ChaynsWebView find(View v)
    {
        // Depth-first search returns the first ChaynsWebView found in the subtree, or null when
        // there is none.
        if (v instanceof ChaynsWebView)
            return (ChaynsWebView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            if (find(((ViewGroup) v).getChildAt(i)) != null)
                return find(((ViewGroup) v).getChildAt(i));
        return null;
    }

    private static void select(OnSelectTapEvent e)
    {
        EventBus.getInstance().post(e);
    }

    @Test
    public void listsTappsAndShowsFirstUrlTapp()
    {
        SlitteActivity a = start(new Intent());
        ListView menu = a.findViewById(R.id.left_drawer);
        // The adapter has four items. Items 1 to 3 are the tapps checked below, and item 0 is not
        // checked.
        assertEquals(4, menu.getAdapter().getCount());
        assertEquals("Home", ((Tab) menu.getAdapter().getItem(1)).getText());
        assertEquals("Gallery", ((Tab) menu.getAdapter().getItem(2)).getText());
        assertEquals("Contact", ((Tab) menu.getAdapter().getItem(3)).getText());
        // The page view keeps its tab as its tag, the same tag ChaynsWebView.getTab reads.
        Tab page = (Tab) webView(a).getTag();
        assertEquals("https://example.com/home", page.getUrl());
        // The first tapp's URL has already been loaded into the page.
        assertTrue(page.isUrlLoaded());
    }

    @Test
    public void selectsTappsByEachKindOfEvent()
    {
        SlitteActivity a = start(new Intent());
        // Sub tapp 50 is registered under parent tapp 1.
        SubTapp sub = new SubTapp(new Gson().fromJson("{id:50,showName:'Sub',url:'https://example.com/sub'}", Tapp.class));
        sub.setParentTappID(1);
        SubTappManager.getINSTANCE().addSubTapp(sub);
        select(new OnSelectTapEvent(3, null, TapEventType.TAPPID, false));
        assertEquals(3, shown(a).getTappID());
        select(new OnSelectTapEvent("gallery", null, TapEventType.NAME));
        assertTrue(a.getFragmentManager().findFragmentById(R.id.flContent) instanceof AlbumListFragment);
        select(new OnSelectTapEvent("Home", null, TapEventType.TEXT));
        assertEquals(1, shown(a).getTappID());
        select(new OnSelectTapEvent(1, null, TapEventType.POSITION, false));
        // Position 1 with a false flag gives the sub tapp 50, while position 2 with a true flag
        // gives tapp 3.
        assertEquals(50, shown(a).getTappID());
        select(new OnSelectTapEvent(2, null, TapEventType.POSITION, true));
        assertEquals(3, shown(a).getTappID());
        select(new OnSelectTapEvent(99, null, TapEventType.TAPPID, false));
        // An unknown tapp id leaves tapp 3 shown.
        assertEquals(3, shown(a).getTappID());
        select(new OnSelectTapEvent(-2, null, TapEventType.TAPPID, false));
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(ChaynsIDActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(-2, ((Tab) started.getParcelableExtra(ChaynsIDActivity.INTENT_EXTRA_TAPP)).getTappID());
        // A negative id opens ChaynsIDActivity with that tab as an extra, and the main content
        // stays on tapp 3.
        assertEquals(3, shown(a).getTappID());
    }

    private static Bitmap cover(SlitteActivity a)
    {
        Drawable d = ((ImageView) a.findViewById(R.id.ivMainImageView)).getDrawable();
        // During or after a fade the drawable is a TransitionDrawable, and its layer 1 holds the
        // image being shown.
        return ((BitmapDrawable) (d instanceof TransitionDrawable ? ((TransitionDrawable) d).getDrawable(1) : d)).getBitmap();
    }

    @Test
    public void showsTappCoverElseBundledBackground() throws Exception
    {
        // Puts an image at the path FileManager gives for tapp 3's cover. Home has no such file,
        // so it shows the bundled background.
        File file = new File(FileManager.getImagePath(RuntimeEnvironment.getApplication(), FileManager.eImageTypes.TappCover, "background_image.png", "3"));
        file.getParentFile().mkdirs();
        Files.copy(new File("src/main/res/drawable-nodpi/icon_286x286.png").toPath(), file.toPath());
        SlitteActivity a = start(new Intent());
        assertEquals(R.drawable.background, shadowOf(cover(a)).getCreatedFromResId());
        select(new OnSelectTapEvent(3, null, TapEventType.TAPPID, false));
        idle();
        // After selecting tapp 3, the cover bitmap comes from the copied file.
        assertEquals(file.getPath(), shadowOf(cover(a)).getCreatedFromPath());
    }

    @Test
    public void pageScrollHidesActionBarAndShowActionBarBringsItBack()
    {
        SlitteActivity a = start(new Intent());
        View bar = a.findViewById(R.id.rlActionBar);
        webView(a).scrollTo(0, 150);
        // Scrolling the page by 150 pixels moves the action bar up, which gives a negative
        // translation.
        assertTrue(bar.getTranslationY() < 0);
        select(new OnSelectTapEvent(3, null, TapEventType.TAPPID, false));
        idle();
        // Changing tapp brings the bar back to 0, within a tolerance of 0.01.
        assertEquals(0f, bar.getTranslationY(), 0.01f);
    }

    @Test
    public void userAreaShowsNameAndEntriesAndFollowsLogout()
    {
        // The session is opened before start, so the menu builds its user area with this name.
        LoginManager.getInstance().getSession(null, null).open("Anna");
        SlitteActivity a = start(new Intent());
        assertEquals(View.VISIBLE, a.findViewById(R.id.vChaynsId).getVisibility());
        assertEquals("Anna", ((TextView) a.findViewById(R.id.tvMenuHeaderUserName)).getText().toString());
        ViewGroup entries = a.findViewById(R.id.chaynsIDAreaMore);
        assertEquals(2, entries.getChildCount());
        assertEquals("Messages", ((TextView) entries.getChildAt(0).findViewById(R.id.tvChaynsID)).getText().toString());
        entries.getChildAt(0).performClick();
        assertEquals(3, shown(a).getTappID());
        // The Messages entry opens tapp 3 with its query and the ##disablePullToRefresh## marker
        // added to the URL.
        assertEquals("https://example.com/contact?from=account&view=messages##disablePullToRefresh##", shown(a).getUrl());
        // It also runs a script in the page.
        assertEquals("javascript:onMessagesOpened()", shadowOf(webView(a)).getLastLoadedUrl());
        LoginManager.getInstance().getSession(null, null).close();
        idle();
        // Closing the session hides the user area after the main looper runs.
        assertEquals(View.GONE, a.findViewById(R.id.vChaynsId).getVisibility());
    }

    @Test
    public void launchIntentsSelectTheirTapp()
    {
        // A notification launch with tapp id 3 in its extra shows tapp 3.
        SlitteActivity a = start(new Intent(SlitteSplashScreenActivity.SPLASH_INTENT_NOTIFICATION).putExtra(C2DMMessageManager.INTENT_EXTRA_TAPP_ID, 3));
        assertEquals(3, shown(a).getTappID());
        controller.newIntent(new Intent().putExtra("PREF_LAST_SELECTED_TAPP", 2));
        // The last-selected extra 2 selects the gallery tapp, which is an album list.
        assertTrue(a.getFragmentManager().findFragmentById(R.id.flContent) instanceof AlbumListFragment);
        controller.newIntent(new Intent("INTENT_ACTION_CHAYNS_PROTOCOL", Uri.parse("chayns://Home?x=1")));
        assertEquals("https://example.com/home?x=1", shown(a).getUrl());
        controller.newIntent(new Intent("com.Renrivo.android.slitte.broadcast.BeaconNotiBroadcastReceiver.INTENT_ACTION_BEACON_NOTI")
                .putExtra("INTENT_EXTRA_BEACON_NOTI_ACTION", 3).putExtra("INTENT_EXTRA_BEACON_NOTI_ACTION_PARAM", "b=2"));
        // A beacon action of 3 with parameter b=2 opens tapp 3 with that query and the refresh
        // marker.
        assertEquals("https://example.com/contact?b=2##disablePullToRefresh##", shown(a).getUrl());
        controller.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_ID, new byte[]{0x0A, 0x1B}));
        assertTrue(shadowOf(webView(a)).getLastLoadedUrl().contains("'chaynsNfc'"));
        // The NFC tag id bytes 0x0A 0x1B arrive in the page's chaynsNfc call as the uppercase hex
        // string 0A1B.
        assertTrue(shadowOf(webView(a)).getLastLoadedUrl().contains("{\"id\":\"0A1B\"}"));
    }
}
