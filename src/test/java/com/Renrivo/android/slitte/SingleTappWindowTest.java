/*
 * Robolectric tests of ChaynsIDActivity and WebActivity. start() forces the given class onto the
 * intent, runs setup and drains the main looper. tapp() fetches a tapp by id from TabManager as
 * the extra, and page() reaches the web view through the activity's url fragment. The tests check
 * what the window loads and shows, which events finish it, what it logs on stop, and how answers
 * from a child window or from speech recognition come back to the opener's page as javascript
 * callback URLs.
 */
package com.Renrivo.android.slitte;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.widget.TextView;

import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.ChaynsWebView;
import com.Renrivo.android.slitte.widgets.CustomToolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The single-tapp window, its results back to the page, time logging. */
@RunWith(RobolectricTestRunner.class)
public class SingleTappWindowTest
{
    private static <T extends ChaynsIDActivity> ActivityController<T> start(Class<T> type, Intent intent)
    {
        // setClass changes the intent passed in, so whatever component it named before, the given
        // class is launched.
        ActivityController<T> c = Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    private static Intent tapp(int id)
    {
        return new Intent().putExtra(ChaynsIDActivity.INTENT_EXTRA_TAPP, TabManager.getINSTANCE().getTapp(id));
    }

    private static ChaynsWebView page(ChaynsIDActivity a)
    {
        // Reads the fragment field directly; it is only set once setup has created the activity.
        return a.m_urlFragment.getWebView();
    }

    @Test
    public void showsTheTabOrTheExternUrlUnderItsToolbar()
    {
        // Tapp -2 loads its page into llUrlTappContainer inside llFragmentContainer, under a
        // CustomToolbar.
        ChaynsIDActivity a = start(ChaynsIDActivity.class, tapp(-2)).get();
        ChaynsWebView web = page(a);
        assertEquals("https://example.com/account", shadowOf(web).getLastLoadedUrl());
        assertNotNull(a.findViewById(R.id.llFragmentContainer).findViewById(R.id.llUrlTappContainer));
        assertTrue(a.findViewById(R.id.tbChaynsID) instanceof CustomToolbar);
        // A title reported by the page's chrome client replaces the toolbar title.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "My account");
        assertEquals("My account", ((TextView) a.findViewById(R.id.tvToolbarTitle)).getText().toString());

        // Without a tapp extra, the extern URL and icon extras build the page's tab instead.
        a = start(ChaynsIDActivity.class, new Intent().putExtra("INTENT_EXTRA_URL_EXTERN", "https://example.com/x").putExtra(ChaynsIDActivity.INTENT_EXTRA_ICON, "fa-star")).get();
        assertEquals("https://example.com/x", shadowOf(page(a)).getLastLoadedUrl());
        assertEquals("fa-star", page(a).getTab().getIcon());
    }

    @Test
    public void finishesWithoutTabOnHomeOnTappSelectionAndOnLogout()
    {
        // With no extras, the activity finishes during onCreate itself, so create() alone is
        // enough.
        assertTrue(Robolectric.buildActivity(ChaynsIDActivity.class).create().get().isFinishing());
        ChaynsIDActivity a = start(ChaynsIDActivity.class, tapp(1)).get();
        assertTrue(shadowOf(a).clickMenuItem(android.R.id.home));
        assertTrue(a.isFinishing());

        a = start(ChaynsIDActivity.class, tapp(1)).get();
        // Selecting a different tapp, id 3, through the event bus closes the window.
        EventBus.getInstance().post(new OnSelectTapEvent(3, null, OnSelectTapEvent.TapEventType.TAPPID, false));
        assertTrue(a.isFinishing());

        // The session is opened before the window starts and closed while it runs; the close makes
        // the window finish.
        LoginManager.getInstance().getSession(null, null).open("Ann");
        a = start(ChaynsIDActivity.class, tapp(1)).get();
        LoginManager.getInstance().getSession(null, null).close();
        assertTrue(a.isFinishing());
    }

    @Test
    public void onStopLogsTheTimeForATappOtherThanZero()
    {
        // One log entry on stop; the trailing space in tappId=1 keeps ids such as 10 from
        // matching.
        start(ChaynsIDActivity.class, tapp(1)).pause().stop();
        assertEquals(1, ShadowLog.getLogsForTag("LoggingManager").size());
        assertTrue(ShadowLog.getLogsForTag("LoggingManager").get(0).msg.contains("tappId=1 "));
        // The count stays at one because the extern-URL window adds no entry.
        start(ChaynsIDActivity.class, new Intent().putExtra("INTENT_EXTRA_URL_EXTERN", "https://example.com/x")).pause().stop();
        assertEquals(1, ShadowLog.getLogsForTag("LoggingManager").size());
    }

    @Test
    public void closedInternalViewAndSpeechAnswerTheOpenersPage()
    {
        ChaynsIDActivity opener = start(ChaynsIDActivity.class, tapp(1)).get();
        // The callback name cb is where the child window's answer is delivered later.
        page(opener).getChaynsCalls().call("{\"action\":\"openInternalURL\",\"value\":{\"url\":\"https://example.com/in\",\"animation\":\"BOTTOM\"},\"callback\":\"cb\"}");
        Intent opened = shadowOf(opener).getNextStartedActivityForResult().intent;
        assertEquals(WebActivity.class.getName(), opened.getComponent().getClassName());
        // A copy is started, so setClass inside start() leaves the recorded intent unchanged for
        // receiveResult below.
        WebActivity web = start(WebActivity.class, new Intent(opened)).get();
        assertEquals(R.anim.activity_slide_in_bottom, shadowOf(web).getPendingTransitionEnterAnimationResourceId());
        // closeCurrentView finishes the window with RESULT_OK and its data, sliding out to the
        // bottom to match the bottom entry animation.
        page(web).getChaynsCalls().call("{\"action\":\"closeCurrentView\",\"value\":{\"data\":{\"ok\":true}}}");
        assertTrue(web.isFinishing());
        assertEquals(R.anim.activity_slide_out_bottom, shadowOf(web).getPendingTransitionExitAnimationResourceId());
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
        shadowOf(opener).receiveResult(opened, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
        // The opener wraps the returned data in a call to cb and loads it as a javascript URL.
        assertEquals("javascript:cb({\"data\":{\"ok\":true}})", shadowOf(page(opener)).getLastLoadedUrl());

        page(opener).getChaynsCalls().call("{\"action\":\"speechToText\",\"callback\":\"sp\"}");
        Intent speech = shadowOf(opener).getNextStartedActivityForResult().intent;
        shadowOf(opener).receiveResult(speech, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("hi"))));
        // Recognized phrases are passed to sp as a JSON array.
        assertEquals("javascript:sp([\"hi\"])", shadowOf(page(opener)).getLastLoadedUrl());
        shadowOf(opener).receiveResult(speech, Activity.RESULT_CANCELED, null);
        // A cancelled recognition with no data calls sp with null.
        assertEquals("javascript:sp(null)", shadowOf(page(opener)).getLastLoadedUrl());
    }
}
