/*
 * Robolectric tests of SlitteSplashScreenActivity. setUp makes IO work run at once, puts
 * computation work on a TestScheduler that nothing here advances, and pauses choreographer frames
 * so the splash animation waits for animate(). animate() releases the frames and runs 100 ms of
 * looper time. main() pops the next start and asserts it targets SlitteActivity, and
 * fromBackground() stops the splash at once and expects that hand-off with no splash image. The
 * tests cover start counters, the splash image, QR starts, launch intents, the app shortcut and
 * push notifications.
 */
package com.Renrivo.android.slitte;

import android.app.*;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.widget.*;

import com.Renrivo.android.c2dm.C2DMMessageManager;
import com.Renrivo.android.slitte.data.FileManager;
import com.Renrivo.android.slitte.utils.Preferences;
import com.google.gson.Gson;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.*;
import java.time.Duration;

import rx.plugins.RxJavaHooks;
import rx.schedulers.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashStartTest
{
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp()
    {
        RxJavaHooks.setOnIOScheduler(s -> Schedulers.immediate());
        // Work on the computation scheduler is queued but never run, because no test advances this
        // scheduler.
        RxJavaHooks.setOnComputationScheduler(s -> new TestScheduler());
        // frames are held, so the scale animation stands still until animate()
        ShadowChoreographer.setPaused(true);
    }

    private Activity start(Intent intent)
    {
        return Robolectric.buildActivity(SlitteSplashScreenActivity.class, intent).setup().get();
    }

    private Intent next()
    {
        return shadowOf(app).getNextStartedActivity();
    }

    private Intent animate()
    {
        ShadowChoreographer.setPaused(false);
        // 100 ms of looper time with frames running is enough for the animation to end and start
        // the main screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return main();
    }

    private Intent main()
    {
        Intent next = next();
        assertEquals(SlitteActivity.class, shadowOf(next).getIntentClass());
        return next;
    }

    // from the background: no splash
    private Intent fromBackground(Intent intent)
    {
        // setup, then pause and stop straight away, as when the app is sent to the background.
        Activity splash = Robolectric.buildActivity(SlitteSplashScreenActivity.class, intent).setup().pause().stop().get();
        assertNull(splash.findViewById(R.id.ivSplashImage));
        return main();
    }

    @Test
    public void normalStartHandsOffAfterAnimation()
    {
        // Start count 4 and the sound flag are set up front so the test can check they become 5
        // and removed.
        Preferences.setPreference(app, "PREF_APP_START_COUNT", 4);
        Preferences.setPreference(app, "PREF_APP_START_SOUND_ENABLED", true);
        Activity splash = start(new Intent());
        assertEquals(R.drawable.icon_286x286, shadowOf(((ImageView) splash.findViewById(R.id.ivSplashImage)).getDrawable()).getCreatedFromResId());
        // Five seconds with frames held start nothing, so the hand-off waits for the animation and
        // not for a timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(next());
        animate();
        assertTrue(splash.isFinishing());
        assertEquals(1, Preferences.getPreference(app, "PREF_NEW_APP_START_COUNT", 0));
        assertEquals(5, Preferences.getPreference(app, "PREF_APP_START_COUNT", 0));
        assertFalse(Preferences.exists(app, "PREF_APP_START_SOUND_ENABLED"));
        // The first broadcast resets the badge count to 0.
        assertEquals(0, shadowOf(app).getBroadcastIntents().get(0).getIntExtra("badge_count", -1));
    }

    @Test
    public void savedSplashImageReplacesDefaultIcon() throws Exception
    {
        File file = new File(FileManager.getImagePath(app, FileManager.eImageTypes.SplashscreenImage, "splashscreen_image.png"));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file))
        {
            // A 30×20 PNG at the splash image path; the asserted width of 30 shows the file was
            // loaded in place of the icon.
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageView image = start(new Intent()).findViewById(R.id.ivSplashImage);
        assertEquals(30, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void qrStartOpensPayCardOrFallsBack()
    {
        Intent qr = new Intent(SlitteSplashScreenActivity.SPLASH_INTENT_QR_CODE)
                .putExtra("INTENT_QR_CODE_DATA", "card-42".getBytes()).putExtra("INTENT_USERNAME_DATA", "Anna");
        // A QR start with a user name finishes the splash at once and hands the raw bytes to
        // PayByAppCardActivity.
        assertTrue(start(qr).isFinishing());
        Intent pay = next();
        assertEquals(PayByAppCardActivity.class, shadowOf(pay).getIntentClass());
        assertArrayEquals("card-42".getBytes(), pay.getByteArrayExtra("INTENT_QR_CODE_DATA"));
        Activity card = Robolectric.buildActivity(PayByAppCardActivity.class, pay).setup().get();
        assertEquals("Anna", ((TextView) card.findViewById(R.id.tvUserName)).getText().toString());
        assertNotNull(((ImageView) card.findViewById(R.id.ivQrCode)).getDrawable());

        // Without the user name, the QR start falls back to the normal splash and starts nothing
        // until the animation ends.
        qr.removeExtra("INTENT_USERNAME_DATA");
        assertFalse(start(qr).isFinishing());
        assertNull(next());
        animate();
    }

    @Test
    public void launchIntentsFromBackgroundReachMainScreen()
    {
        // Runs a plain activity through pause and stop first, the background case that
        // fromBackground() expects.
        Robolectric.buildActivity(Activity.class).setup().pause().stop();
        byte[] tag = {1, 2};
        // NFC action and tag id reach the main screen unchanged.
        Intent nfc = fromBackground(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_ID, tag));
        assertEquals(NfcAdapter.ACTION_NDEF_DISCOVERED, nfc.getAction());
        assertArrayEquals(tag, nfc.getByteArrayExtra(NfcAdapter.EXTRA_ID));
        String beaconAction = "com.Renrivo.android.slitte.broadcast.BeaconNotiBroadcastReceiver.INTENT_ACTION_BEACON_NOTI";
        Intent beacon = fromBackground(new Intent(beaconAction).putExtra("INTENT_EXTRA_BEACON_NOTI_ACTION", 3)
                .putExtra("INTENT_EXTRA_BEACON_NOTI_ACTION_PARAM", "p=1"));
        assertEquals(beaconAction, beacon.getAction());
        assertEquals(3, beacon.getIntExtra("INTENT_EXTRA_BEACON_NOTI_ACTION", 0));
        assertEquals("p=1", beacon.getStringExtra("INTENT_EXTRA_BEACON_NOTI_ACTION_PARAM"));
        Intent link = fromBackground(new Intent(Intent.ACTION_VIEW, Uri.parse("chayns://contact?a=1")));
        // A VIEW intent with the custom scheme is rewritten to INTENT_ACTION_CHAYNS_PROTOCOL, and
        // its data URI is kept.
        assertEquals("INTENT_ACTION_CHAYNS_PROTOCOL", link.getAction());
        assertEquals("chayns://contact?a=1", link.getDataString());
        // NFC without a tag id: the last tapp still goes on
        Intent last = fromBackground(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra("PREF_LAST_SELECTED_TAPP", 3));
        assertEquals(3, last.getIntExtra("PREF_LAST_SELECTED_TAPP", 0));
    }

    @Test
    public void appShortcutOnceForNonStoreInstalls()
    {
        ShortcutManager shortcuts = app.getSystemService(ShortcutManager.class);
        start(new Intent());
        // The first start pins a shortcut whose intent opens the splash screen.
        assertEquals(SlitteSplashScreenActivity.class, shadowOf(shortcuts.getPinnedShortcuts().get(0).getIntent()).getIntentClass());
        ShadowShortcutManager.reset();
        // Its result is not checked; it only runs the start again with the preference set by the
        // first one.
        start(new Intent());
        Preferences.removePreference(app, "PREF_APP_ICON_CREATED");
        // With the created flag cleared, the installer package name alone must keep the third
        // start from pinning a shortcut.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        start(new Intent());
        assertTrue(shortcuts.getPinnedShortcuts().isEmpty());
    }

    @Test
    public void pushComesBackOnceAndItsNotificationOpensTheTapp()
    {
        // A push broadcast for tapp 3 posts a notification under NOTIFICATION_ID.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("tappID", 3).putExtra("message", "Hello"));
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        Intent tap = shadowOf(shadowOf(notifications).getNotification(C2DMMessageManager.NOTIFICATION_ID).contentIntent).getSavedIntent();
        assertEquals("[{\"tappID\":3,\"message\":\"Hello\"}]", new Gson().toJson(C2DMMessageManager.getInstance().getAndRemoveGroupedNotifications("3")));
        // Grouped messages are removed when read, so a second read for the same tapp gives null.
        assertNull(C2DMMessageManager.getInstance().getAndRemoveGroupedNotifications("3"));

        start(tap);
        // Opening the notification's intent removes the notification and the stored message
        // preference.
        assertNull(shadowOf(notifications).getNotification(C2DMMessageManager.NOTIFICATION_ID));
        assertFalse(Preferences.exists(app, "PREFERENCES_NOTIFICATION_MESSAGES"));
        Intent main = animate();
        assertEquals(SlitteSplashScreenActivity.SPLASH_INTENT_NOTIFICATION, main.getAction());
        // After the animation, the main screen gets the notification action and tapp id 3.
        assertEquals(3, main.getIntExtra(C2DMMessageManager.INTENT_EXTRA_TAPP_ID, 0));
    }
}
