/*
 * Robolectric tests for the splash interstitial ad, banners under tapps, and the
 * splash-to-main-screen hand-off. RxJava hooks swap the IO, computation and main-thread schedulers
 * for immediate or TestScheduler instances, so the tests move time forward by hand. Main-looper
 * messages run only when idle() advances the looper clock. Started activities are read and
 * consumed from the application shadow, so a null result means nothing further was started.
 */
package com.Renrivo.android.slitte;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import rx.Scheduler;
import rx.android.plugins.RxAndroidPlugins;
import rx.android.plugins.RxAndroidSchedulersHook;
import rx.android.schedulers.AndroidSchedulers;
import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;
import rx.schedulers.TestScheduler;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdsTest
{
    /**
     * idleFor advances the paused main looper's clock and runs every message that falls due within
     * that window.
     */
    private static void idle(long _ms)
    {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(_ms));
    }

    @Test
    public void tenthStartShowsInterstitialThenMainScreen()
    {
        // Computation work, which includes the splash timer, waits on this scheduler until
        // advanceTimeBy moves it on.
        TestScheduler timer = new TestScheduler();
        RxJavaHooks.setOnIOScheduler(s -> Schedulers.immediate());
        RxJavaHooks.setOnComputationScheduler(s -> timer);
        // A stored start count of 9 is the setup under which this test expects an interstitial.
        Preferences.setPreference(RuntimeEnvironment.getApplication(), "PREF_NEW_APP_START_COUNT", 9);
        Robolectric.buildActivity(SlitteSplashScreenActivity.class, new Intent()).setup();
        idle(5000);
        // Moving the timer 3 seconds fires the splash delay, and the following idle runs the work
        // it posts to the main thread.
        timer.advanceTimeBy(3, TimeUnit.SECONDS);
        idle(100);
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        // While the ad is open, the main screen must not have started yet.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0).performClick();
        idle(100);
        assertFalse(ad.isShowing());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Closing the ad by clicking its content's first child starts SlitteActivity.
        assertEquals(SlitteActivity.class, shadowOf(next).getIntentClass());

        // an ad closed before the splash animation ends hands off once
        TestScheduler io = new TestScheduler();
        // IO work is now held back, so the ad is closed before the splash's IO-driven step runs.
        RxJavaHooks.setOnIOScheduler(s -> io);
        Robolectric.buildActivity(SlitteSplashScreenActivity.class, new Intent()).setup();
        idle(100);
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0).performClick();
        idle(100);
        // Closing the ad hands off once. That start is consumed here, so the later null check sees
        // only new starts.
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        io.triggerActions();
        idle(5000);
        // Running the held IO work and idling afterwards must not start the main screen a second
        // time.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void bannerUnderUrlTappWithAdOnly()
    {
        ActivityController<SlitteActivity> controller = Robolectric.buildActivity(SlitteActivity.class).setup();
        Activity main = controller.get();
        idle(1000);
        // the first tapp (home) has no ad id
        assertEquals(View.GONE, main.findViewById(R.id.adContainer).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.adPlaceholder).getVisibility());
        // The banner holder has no view when the current tapp carries no ad.
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.flAdView)).getChildCount());

        // Selects tapp id 3 by its id.
        EventBus.getInstance().post(new OnSelectTapEvent(3, null, OnSelectTapEvent.TapEventType.TAPPID, false));
        idle(1000);
        assertEquals(View.VISIBLE, main.findViewById(R.id.adContainer).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.adPlaceholder).getVisibility());
        TextView banner = (TextView) ((ViewGroup) main.findViewById(R.id.flAdView)).getChildAt(0);
        assertEquals("Ad", banner.getText().toString());
        controller.pause();
        // Pausing the activity sets the banner INVISIBLE rather than GONE, and resuming makes it
        // visible again.
        assertEquals(View.INVISIBLE, banner.getVisibility());
        controller.resume();
        assertEquals(View.VISIBLE, banner.getVisibility());
        // the album list tapp has an ad too
        EventBus.getInstance().post(new OnSelectTapEvent(2, null, OnSelectTapEvent.TapEventType.TAPPID, false));
        idle(1000);
        assertEquals(View.VISIBLE, main.findViewById(R.id.adContainer).getVisibility());
        ViewGroup listBanner = (ViewGroup) main.findViewById(R.id.flAdView);
        // This holder reference is kept so the later check can see its banner removed.
        assertEquals(1, listBanner.getChildCount());
        // leaving the album list destroys its banner
        EventBus.getInstance().post(new OnSelectTapEvent(1, null, OnSelectTapEvent.TapEventType.TAPPID, false));
        idle(1000);
        // The same holder is empty once tapp 1 is selected.
        assertEquals(0, listBanner.getChildCount());
    }

    @Test
    public void startTimerHandsOffOnTheMainThreadAndNotFromADestroyedSplash()
    {
        // the start ad stays in flight; the main thread's queue and the timer are the test's
        TestScheduler main = new TestScheduler(), timer = new TestScheduler();
        // The hook makes main-thread scheduling go to the test's own TestScheduler.
        RxAndroidPlugins.getInstance().registerSchedulersHook(new RxAndroidSchedulersHook()
        {
            @Override
            public Scheduler getMainThreadScheduler()
            {
                return main;
            }
        });
        // Resetting AndroidSchedulers makes it read the newly registered hook.
        AndroidSchedulers.reset();
        RxJavaHooks.setOnIOScheduler(s -> Schedulers.immediate());
        RxJavaHooks.setOnComputationScheduler(s -> timer);
        Preferences.setPreference(RuntimeEnvironment.getApplication(), "PREF_NEW_APP_START_COUNT", 9);
        Robolectric.buildActivity(SlitteSplashScreenActivity.class, new Intent()).setup();
        // Runs whatever the splash queued on the main thread during setup.
        main.triggerActions();
        timer.advanceTimeBy(3, TimeUnit.SECONDS);
        // The timer has fired, but its hand-off is still queued on the main scheduler, so nothing
        // has started yet.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        main.triggerActions();
        // Draining the main scheduler performs the hand-off.
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // a splash destroyed (e.g. rotated) before its timer fires does not start the main screen
        ActivityController<SlitteSplashScreenActivity> splash = Robolectric.buildActivity(SlitteSplashScreenActivity.class, new Intent()).setup();
        main.triggerActions();
        // Destroyed after its setup work ran but before the timer fires.
        splash.destroy();
        timer.advanceTimeBy(3, TimeUnit.SECONDS);
        main.triggerActions();
        // After the timer fires and the main queue drains, nothing is started from the destroyed
        // splash.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
