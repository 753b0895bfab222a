/*
 * Drives ChaynsIDActivity under Robolectric with a tapp taken from TabManager, and checks what its
 * fragment's web view loads. The open helper builds the activity, sets it up and drains the main
 * looper before returning the web view. The tests then act on that view: they simulate page
 * finishes, pull-to-refresh gestures, pause and resume, queued pushes and bridge calls. They check
 * that the header script is injected after the page finishes and is not repeated on resume, and
 * that only tapp 1 reloads on a pull. They also check that malformed bridge calls have no visible
 * effect and that speech-to-text results reach the named page callback.
 */
package com.Renrivo.android.slitte;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.view.MotionEvent;
import android.view.View;

import com.Renrivo.android.c2dm.C2DMMessageManager;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.ChaynsSwipeToRefreshWebView;
import com.Renrivo.android.slitte.web.ChaynsWebView;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** A tapp's page in NewURLFragment (hosted by ChaynsIDActivity), pushes, the page's call bridge. */
@RunWith(RobolectricTestRunner.class)
public class WebTappTest
{
    /**
     * Reassigned by each open call, so after a second open it refers to the newest activity.
     */
    private ActivityController<ChaynsIDActivity> controller;

    /**
     * The whole Tab object from TabManager travels in the intent, not just its id.
     */
    private ChaynsWebView open(int tappId)
    {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChaynsIDActivity.class)
                .putExtra(ChaynsIDActivity.INTENT_EXTRA_TAPP, TabManager.getINSTANCE().getTapp(tappId));
        controller = Robolectric.buildActivity(ChaynsIDActivity.class, intent).setup();
        // Runs work posted to the main looper during setup, such as the first page load, before
        // the test reads the web view.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get().m_urlFragment.getWebView();
    }

    /**
     * Simulates a downward drag from y 0 to y 400. The refresh layout counts it as a pull once the
     * travel reaches its threshold.
     */
    private static void pull(ChaynsSwipeToRefreshWebView view)
    {
        long t = SystemClock.uptimeMillis();
        // Each row is an action and its y value; x stays at 10 and every event shares the same
        // timestamp.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}})
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 10, e[1], 0));
    }

    @Test
    public void pageLoadsOnceKeepsItsStateAcrossPauseAndPullsToRefresh()
    {
        ChaynsWebView webView = open(1);
        ShadowWebView web = shadowOf(webView);
        assertEquals("https://example.com/home", web.getLastLoadedUrl());
        assertTrue(((Tab) webView.getTag()).isUrlLoaded());
        View placeholder = controller.get().findViewById(R.id.rlTappPlaceholderContainer);
        assertEquals(View.VISIBLE, placeholder.getVisibility());
        // The page finish is simulated by calling the client directly. That is what hides the
        // placeholder and injects the header spacer script.
        web.getWebViewClient().onPageFinished(webView, webView.getUrl());
        assertEquals(View.GONE, placeholder.getVisibility());
        String header = web.getLastLoadedUrl();
        assertTrue(header, header.startsWith("javascript:") && header.contains("chaynsHeaderSpacer"));
        // The last loaded URL staying the header script shows that resuming neither reloads the
        // page nor injects anything again.
        controller.pause().resume();
        assertEquals(header, web.getLastLoadedUrl());
        pull(controller.get().m_urlFragment.getRefreshableView());
        assertEquals(1, web.getReloadInvocations());

        // Tapp 3 opens in a new activity, and a pull there causes no reload.
        ChaynsWebView contact = open(3);
        pull(controller.get().m_urlFragment.getRefreshableView());
        assertEquals(0, shadowOf(contact).getReloadInvocations());
    }

    @Test
    public void queuedPushReachesThePageOnResumeOnlyOnce()
    {
        // The push for tapp 1 is queued before its activity exists.
        C2DMMessageManager.getInstance().addMessage(RuntimeEnvironment.getApplication(), 1, "Hello tapp");
        ChaynsWebView webView = open(1);
        String js = shadowOf(webView).getLastLoadedUrl();
        assertTrue(js, js.startsWith("javascript:") && js.contains("'chaynsPush'") && js.contains("\"message\":\"Hello tapp\""));

        shadowOf(webView).getWebViewClient().onPageFinished(webView, webView.getUrl());
        String header = shadowOf(webView).getLastLoadedUrl();
        assertTrue(header, header.contains("chaynsHeaderSpacer"));
        // The push was delivered on the first resume. A second resume loads nothing new, so it is
        // not sent twice.
        controller.pause().resume();
        assertEquals(header, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void bridgeCallsReachTheFactoryAndBadCallsChangeNothing()
    {
        List<OnSelectTapEvent> events = new ArrayList<>();
        Object subscriber = new Object()
        {
            @Subscribe
            public void on(OnSelectTapEvent e)
            {
                events.add(e);
            }
        };
        ChaynsWebView webView = open(1);
        // Registered after open, so any event posted while opening is not counted.
        EventBus.getInstance().register(subscriber);
        String url = shadowOf(webView).getLastLoadedUrl();
        // The bad calls are broken JSON, an unknown action, a missing action and a JSON array
        // instead of an object.
        for (String bad : new String[]{"{not json", "{\"action\":\"noSuchCall\",\"value\":{\"id\":3}}", "{\"value\":{}}", "[]"})
            webView.getChaynsCalls().call(bad);
        assertTrue(events.isEmpty());
        assertFalse(controller.get().isFinishing());
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        assertNull(shadowOf(controller.get()).getNextStartedActivity());

        // The id and params from the value object are expected to be carried into the posted
        // event.
        webView.getChaynsCalls().call("{\"action\":\"selectTappById\",\"value\":{\"id\":3,\"params\":\"a=1&b=2\"},\"callback\":\"cb\"}");
        assertEquals(1, events.size());
        assertEquals(OnSelectTapEvent.TapEventType.TAPPID, events.get(0).getType());
        assertEquals(3, events.get(0).getTappID());
        assertEquals("a=1&b=2", events.get(0).getParams());
    }

    @Test
    public void speechToTextMatchesReachThePageCallback()
    {
        ChaynsWebView webView = open(1);
        webView.getChaynsCalls().call("{\"action\":\"speechToText\",\"callback\":\"onSpeech\"}");
        ShadowActivity.IntentForResult started = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, started.intent.getAction());
        // The bridge must start the recognizer with exactly this request code.
        assertEquals(684, started.requestCode);
        // The matches are handed straight to the web view, bypassing onActivityResult.
        webView.fireSpeechToTextCallback(new ArrayList<>(Arrays.asList("hello", "yellow")));
        // The matches are written as a JSON array argument to the callback name the page supplied.
        assertEquals("javascript:onSpeech([\"hello\",\"yellow\"])", shadowOf(webView).getLastLoadedUrl());
    }
}
