/*
 * Shows the launch splash and then forwards to the main activity, unless a QR code launch is
 * diverted to the pay card screen or the app returns from background, where it forwards at once.
 * onCreate starts an image load whose result picks the images and a 2000 ms scale animation; when
 * ads are available a 3 second timer also runs, and when a start ad is due an interstitial
 * subscription runs alongside. These paths share m_bHasAnimationEnded, adView and the two
 * subscriptions, and each ends in moveOn, which cancels what is pending and calls
 * startSlitteActivity. startSlitteActivity copies the launch action and selected extras onto the
 * main intent, starts it and finishes the splash. onCreate also updates start counters and
 * one-time preferences, clears notifications, requests the login session and may start the
 * start-up sound service.
 */
package com.Renrivo.android.slitte;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.Renrivo.android.c2dm.C2DMMessageManager;
import com.Renrivo.android.helpers.BadgeUtils;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.ShortcutBuilder;
import com.Renrivo.android.slitte.ad.IAdView;
import com.Renrivo.android.slitte.data.AdDataHolder;
import com.Renrivo.android.slitte.data.FileManager;
import com.Renrivo.android.slitte.manager.AdManager;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.service.AppStartAudioService;
import com.Renrivo.android.slitte.utils.Preferences;

import java.io.File;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SlitteSplashScreenActivity extends Activity
{
    /**
     * Launch intent actions checked here: the notification action is forwarded with all its extras
     * to the main activity, and the QR code action diverts the launch to the pay card screen when
     * its data is present.
     */
    public static final String SPLASH_INTENT_NOTIFICATION = "com.Renrivo.android.slitte.SPLASH_INTENT_NOTIFICATION";
    public static final String SPLASH_INTENT_QR_CODE = "com.Renrivo.android.slitte.SPLASH_INTENT_QR_CODE";

    /**
     * Main splash view that the animation scales; the branding view below only gets a bitmap when
     * a branding file decodes.
     */
    private ImageView m_ivSplashImage;
    private ImageView m_ivSplashBrandingImage;

    /**
     * Set by the animation end, by the ad timer's completion or by the ad stream's completion;
     * moveOn starts the main activity only once this is true.
     */
    private boolean m_bHasAnimationEnded = false;
    /**
     * True when a raw resource named appstart is packaged; it decides whether the start sound
     * preference is kept and whether the sound service may start.
     */
    private boolean m_bAppStartAudioExists = false;

    /**
     * Interstitial handed over by the ad stream while not yet ready. While it is non-null, the
     * animation end leaves the handoff to the ad path, and lifecycle calls are forwarded to it.
     */
    private IAdView adView;

    /**
     * Both subscriptions are cancelled and cleared in moveOn and cancelled in onDestroy, so a late
     * ad or timer callback does not run after the handoff.
     */
    private Subscription adSubscription;
    private Subscription timerSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Logger.enter();
        super.onCreate(savedInstanceState);

        // The badge is cleared on every launch, including the QR and background paths.
        BadgeUtils.clearBadge(SlitteApp.getAppContext());

        // Because of short-circuit evaluation, the pay card check runs only for the QR action; if
        // it returns false because data is missing, the normal splash flow below runs instead.
        if((getIntent() == null)
                || (getIntent().getAction() == null)
                || !getIntent().getAction().equals(SPLASH_INTENT_QR_CODE)
                || !startPaybyAppActivity())
        {
            // A start from background skips the layout, images, counters and ad and goes straight
            // to the main activity without a transition animation.
            if(!SlitteApp.isAppFromBackground())
            {
                setContentView(R.layout.startscreen);

                // get the controls
                m_ivSplashImage = (ImageView) findViewById(R.id.ivSplashImage);
                m_ivSplashBrandingImage = (ImageView) findViewById(R.id.ivSplashBrandingImage);

                // Read once and captured by the callbacks below; it decides whether the 3 second
                // timer runs and whether the animation end may hand off by itself.
                boolean adActive = AdManager.getINSTANCE().isAvailable();

                // Images are decoded on an io thread and the views are updated on the main thread.
                // A failing decode leaves its image null, so the animation still runs and moves on.
                loadSplashScreen()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(new Observer<SplashBitmaps>()
                        {
                            @Override
                            public void onCompleted()
                            {
                            }

                            @Override
                            public void onError(Throwable e)
                            {
                            }

                            @Override
                            public void onNext(SplashBitmaps data)
                            {
                                // Branding takes precedence: with branding shown, a missing splash
                                // bitmap becomes a black background. Only when neither bitmap
                                // exists does the packaged icon appear, and only then is the zoom
                                // animation used.
                                boolean bHasNewImage = false;

                                if(data.branding != null)
                                {
                                    // we HAVE a new splashscreen image -> set it
                                    bHasNewImage = true;

                                    m_ivSplashBrandingImage.setImageBitmap(data.branding);
                                    m_ivSplashBrandingImage.setScaleType(ImageView.ScaleType.FIT_CENTER);

                                    if (data.splashScreen != null)
                                    {
                                        m_ivSplashImage.setImageBitmap(data.splashScreen);
                                        m_ivSplashImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    }
                                    else
                                    {
                                        m_ivSplashImage.setImageDrawable(new ColorDrawable(Color.BLACK));
                                        m_ivSplashImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    }
                                }
                                else
                                {
                                    if (data.splashScreen != null)
                                    {
                                        // we HAVE a new splashscreen image -> set it
                                        bHasNewImage = true;

                                        m_ivSplashImage.setImageBitmap(data.splashScreen);
                                        m_ivSplashImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    }
                                    else
                                    {
                                        // no image setted yet -> use default image
                                        m_ivSplashImage.setImageResource(R.drawable.icon_286x286);
                                        m_ivSplashImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                    }
                                }

                                Animation.AnimationListener animListener = new Animation.AnimationListener()
                                {
                                    @Override
                                    public void onAnimationStart(Animation animation)
                                    {
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation)
                                    {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation)
                                    {
                                        m_bHasAnimationEnded = true;

                                        // Hands off here when ads are unavailable or no ad view
                                        // was handed over; otherwise the ad stream or the timer
                                        // moves on. Example: ads available but start count 5, so
                                        // adView stays null, the handoff runs after 2 s and
                                        // cancels the 3 s timer.
                                        if (!adActive || adView == null)
                                            moveOn(true);
                                    }
                                };

                                ScaleAnimation scaleAnimation;
                                // the main scale animation (is different dependend on the current splashscreen image)
                                if (bHasNewImage)
                                {
                                    // An identity scale: nothing visibly zooms, but the 2000 ms
                                    // duration still delays onAnimationEnd and with it the
                                    // handoff.
                                    scaleAnimation = new ScaleAnimation(1.0f, 1.0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                                            Animation.RELATIVE_TO_SELF, 0.5f);
                                }
                                else
                                {
                                    // The default icon grows about its center from 0.36 to 0.596
                                    // of its size; setFillAfter keeps the final size once the
                                    // animation stops.
                                    scaleAnimation = new ScaleAnimation(0.36f, 0.596f, 0.36f, 0.596f, Animation.RELATIVE_TO_SELF, 0.5f,
                                            Animation.RELATIVE_TO_SELF, 0.5f);
                                }
                                scaleAnimation.setDuration(2000);
                                scaleAnimation.setFillAfter(true);
                                scaleAnimation.setAnimationListener(animListener);

                                // start building the animation
                                m_ivSplashImage.startAnimation(scaleAnimation);

                                if(adActive)
                                {
                                    // move on after special timeframe (only if we show ad, other the onAnimationEnd move on)
                                    timerSubscription = Observable.timer(3, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Long>()
                                    {
                                        // Observable.timer emits one tick and then completes, so
                                        // this runs once, 3 s after the images arrive, and forces
                                        // the animated handoff even if the ad is still loading.
                                        @Override
                                        public void onCompleted()
                                        {
                                            m_bHasAnimationEnded = true;
                                            moveOn(true);
                                        }

                                        @Override
                                        public void onError(Throwable e)
                                        {
                                        }

                                        @Override
                                        public void onNext(Long aLong)
                                        {
                                        }
                                    });
                                }
                            }
                        });

                // Counts every foreground start and is never reset here, so from the tenth start
                // on every start is eligible for the start ad. Example: a stored 9 becomes 10 and
                // passes the check below.
                Preferences.setPreference(SlitteApp.getAppContext(), "PREF_NEW_APP_START_COUNT", (Preferences.getPreference(SlitteApp.getAppContext(), "PREF_NEW_APP_START_COUNT", 0) + 1));

                // The start ad needs ads to be available, a start ad in the data holder and the
                // count just written to have reached 10.
                if(adActive && AdDataHolder.getINSTANCE().getStartAd() != null && Preferences.getPreference(SlitteApp.getAppContext(), "PREF_NEW_APP_START_COUNT", 0) >= 10)
                {
                    adSubscription = AdManager.getINSTANCE().showInterstial(this, AdDataHolder.getINSTANCE().getStartAd()).
                            observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<IAdView>()
                            {
                                // When the ad stream completes, the splash ends without the scale
                                // transition, whether or not the animation has finished.
                                @Override
                                public void onCompleted()
                                {
                                    adView = null;
                                    m_bHasAnimationEnded = true;
                                    moveOn(false);
                                }

                                // On failure the ad is dropped. If the animation already ended, no
                                // other path would move on, so this one does; otherwise
                                // onAnimationEnd will, because adView is now null.
                                @Override
                                public void onError(Throwable e)
                                {
                                    adView = null;
                                    if(m_bHasAnimationEnded)
                                        moveOn(false);
                                }

                                @Override
                                public void onNext(IAdView _adView)
                                {
                                    // The stream first hands over a view that is not ready, which
                                    // is stored. A later null item while the stored view reports
                                    // ready stops the 3 s timer, so it cannot cut the ad short,
                                    // and then shows the ad. Other combinations are ignored.
                                    if(adView == null && _adView != null && !_adView.isReady())
                                    {
                                        adView = _adView;
                                    }
                                    else if(_adView == null && adView != null && adView.isReady())
                                    {
                                        if(timerSubscription != null)
                                        {
                                            timerSubscription.unsubscribe();
                                            timerSubscription = null;
                                        }

                                        adView.show();
                                    }
                                }
                            });
                }

                // check if we have found the start audio file -> only then start everything
                m_bAppStartAudioExists = (getResources().getIdentifier("appstart", "raw", SlitteApp.getAppContext().getPackageName()) != 0);

                // With the preference removed, the enabled check further down falls back to its
                // default of true, but the existence flag still blocks playback.
                if (!m_bAppStartAudioExists)
                {
                    // no "appstart" file exists -> remove this entry so in the settings the option item isn't shown
                    Preferences.removePreference(SlitteApp.getAppContext(), "PREF_APP_START_SOUND_ENABLED");
                }

                // Read with a default of true; only a stored false asks for the faster data update
                // below.
                boolean bFirstStart = Preferences.getPreference(SlitteApp.getAppContext(),
                        "first_start", true);

                // increase the app start count
                int nAppStartCount = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_APP_START_COUNT", 0);
                // The pre-increment stores the new value, e.g. 4 becomes 5.
                Preferences.setPreference(SlitteApp.getAppContext(), "PREF_APP_START_COUNT", ++nAppStartCount);

                // register this user as new
                // allow to play the audio
                if(!Preferences.exists(SlitteApp.getAppContext(), "PREF_PLAY_FIRST_START_AUDIO"))
                {
                    // Written only when the key has never existed, so a value stored later is not
                    // overwritten on following starts.
                    Preferences.setPreference(SlitteApp.getAppContext(), "PREF_PLAY_FIRST_START_AUDIO", true);
                    Preferences.setPreference(SlitteApp.getAppContext(), "PREF_AUDIO_PLAY_IN_BACKGROUND", true);
                }

                if(!bFirstStart)
                {
                    // if we don't start the first time after installing the app -> just speed up the updating process
                    SlitteApp.setIsSplashscreenGetSlitteData(true);
                }

                // remove all user messages
                Preferences.removePreference(this, "PREFERENCES_NOTIFICATION_MESSAGES");
                // Stored messages and the notification counter are reset together with the
                // notification removed next.
                C2DMMessageManager.getInstance().clearNotificationCounter();

                try
                {
                    // remove all messages from the notification area
                    ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(C2DMMessageManager.NOTIFICATION_ID);
                }
                catch (Exception e)
                {
                    // maybe not initialized yet
                }

                // Requests the login session with the saved state, as ChaynsIDActivity does on its
                // own start.
                LoginManager.getInstance().getSession(this, savedInstanceState);

                // Runs once for installs not made from the store; the flag stored next prevents a
                // second shortcut.
                if(!SlitteApp.isInstalledFromStore() && !Preferences.getPreference(SlitteApp.getAppContext(), "PREF_APP_ICON_CREATED", false))
                {
                    // create a shortcut for app
                    ShortcutBuilder.createAppShortcut();

                    // save the flag so we don't create another icon
                    Preferences.setPreference(SlitteApp.getAppContext(), "PREF_APP_ICON_CREATED", true);
                }

                // should the app start play the app start audio file?
                if (Preferences.getPreference(SlitteApp.getAppContext(), "PREF_APP_START_SOUND_ENABLED", true) && m_bAppStartAudioExists)
                {
                    // only play the start sound in normal ringer mode
                    AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    // The sound service starts only in normal ringer mode, so silent and vibrate
                    // modes stay quiet.
                    if(audio.getRingerMode() == AudioManager.RINGER_MODE_NORMAL)
                    {
                        startService(new Intent(SlitteApp.getAppContext(), AppStartAudioService.class));
                    }
                }
            }
            else
            {
                startSlitteActivity(false);
            }
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // The held ad follows the activity's resume and pause, as forwarded here and below.
        if(adView != null)
            adView.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        if(adView != null)
            adView.onPause();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // a pending ad or timer must not hand off from a destroyed splash
        if (adSubscription != null)
            adSubscription.unsubscribe();

        if (timerSubscription != null)
            timerSubscription.unsubscribe();

        // The ad view is destroyed along with the activity.
        if(adView != null)
            adView.onDestroy();
    }

    /**
     * Cancels both pending paths, and a finishing splash has handed off already, so the handoff
     * cannot run twice. It starts the main activity only after the animation has ended.
     */
    private void moveOn(boolean _withAnimation)
    {
        if (adSubscription != null)
        {
            adSubscription.unsubscribe();
            adSubscription = null;
        }

        if(timerSubscription != null)
        {
            timerSubscription.unsubscribe();
            timerSubscription = null;
        }

        // Example: the ad errors at 1 s, before the 2 s animation end; the flag is still false, so
        // nothing starts, and onAnimationEnd later finds adView null and moves on.
        if(m_bHasAnimationEnded && !isFinishing())
            startSlitteActivity(_withAnimation);
    }

    private void startSlitteActivity(boolean _withAnimation)
    {
        // The main activity gets a fresh intent; only the pieces copied below reach it.
        Intent startIntent = new Intent(this, SlitteActivity.class);

        try
        {
            if (getIntent() != null && getIntent().getAction() != null)
            {
                // Notification launches pass every extra through unchanged.
                if (getIntent().getAction().equals(SPLASH_INTENT_NOTIFICATION))
                {
                    startIntent.setAction(SPLASH_INTENT_NOTIFICATION);
                    startIntent.putExtras(getIntent());
                }
                else if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(getIntent().getAction()) || NfcAdapter.ACTION_TAG_DISCOVERED.equals(getIntent().getAction()) || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(getIntent().getAction()))
                {
                    // For NFC launches only the tag id is copied, read from the extras bundle.
                    startIntent.setAction(getIntent().getAction());
                    startIntent.putExtra(NfcAdapter.EXTRA_ID, getIntent().getExtras().getByteArray(NfcAdapter.EXTRA_ID));
                }
                else if(getIntent().getAction().equals("com.Renrivo.android.slitte.broadcast.BeaconNotiBroadcastReceiver.INTENT_ACTION_BEACON_NOTI"))
                {
                    // For beacon notifications the action id defaults to 0 when it is missing, and
                    // the parameter string may be null.
                    startIntent.setAction(getIntent().getAction());
                    startIntent.putExtra("INTENT_EXTRA_BEACON_NOTI_ACTION", getIntent().getIntExtra("INTENT_EXTRA_BEACON_NOTI_ACTION", 0));
                    startIntent.putExtra("INTENT_EXTRA_BEACON_NOTI_ACTION_PARAM", getIntent().getStringExtra("INTENT_EXTRA_BEACON_NOTI_ACTION_PARAM"));
                }
                else if(getIntent().getAction().equals(Intent.ACTION_VIEW))
                {
                    // A VIEW launch becomes the custom protocol action carrying the same URI;
                    // without a URI the main activity starts with no action.
                    Uri uri = getIntent().getData();

                    if(uri != null)
                    {
                        startIntent.setAction("INTENT_ACTION_CHAYNS_PROTOCOL");
                        startIntent.setData(uri);
                    }
                }
            }
        }
        catch (Exception e)
        {
            // A failure while copying is only logged, and the main activity still starts with
            // whatever was copied before it.
            e.printStackTrace();
        }

        if (getIntent() != null && getIntent().hasExtra("PREF_LAST_SELECTED_TAPP"))
        {
            // The last selected tapp id is forwarded whatever the action, with 0 as the default.
            startIntent.putExtra("PREF_LAST_SELECTED_TAPP", getIntent().getIntExtra("PREF_LAST_SELECTED_TAPP", 0));
        }
        startActivity(startIntent);

        // Only animated handoffs get the scale-in and slide-out transition, applied to the
        // activity start just made.
        if (_withAnimation)
            overridePendingTransition(R.anim.activity_scale_in, R.anim.activity_slide_out_bottom);

        // Finishing removes the splash from the back stack and makes the isFinishing check in
        // moveOn true.
        finish();
    }

    private boolean startPaybyAppActivity()
    {
        boolean bRetval = false;

        // All six conditions must hold; otherwise nothing is launched and false sends onCreate
        // into the normal splash flow.
        if((getIntent() != null)
                && (getIntent().getAction() != null)
                && getIntent().getAction().equals(SPLASH_INTENT_QR_CODE)
                && (getIntent().getExtras() != null)
                && getIntent().hasExtra("INTENT_QR_CODE_DATA")
                && getIntent().hasExtra("INTENT_USERNAME_DATA"))
        {
            Intent paybyApp = new Intent(this, PayByAppCardActivity.class);

            // The QR bytes and the user name are copied as they are.
            paybyApp.putExtra("INTENT_QR_CODE_DATA", getIntent().getByteArrayExtra("INTENT_QR_CODE_DATA"));
            paybyApp.putExtra("INTENT_USERNAME_DATA", getIntent().getStringExtra("INTENT_USERNAME_DATA"));

            startActivity(paybyApp);

            // The splash finishes at once, so the normal splash flow is skipped.
            finish();
            bRetval = true;
        }

        return bRetval;
    }

    private Observable<SplashBitmaps> loadSplashScreen()
    {
        // Emits exactly one SplashBitmaps and then completes; the work runs on the scheduler given
        // to subscribeOn, here io.
        return Observable.create(new Observable.OnSubscribe<SplashBitmaps>()
        {
            @Override
            public void call(Subscriber<? super SplashBitmaps> subscriber)
            {
                SplashBitmaps retval = new SplashBitmaps();

                // get the current splashscreen image
                File file = new File(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.SplashscreenImage, "splashscreen_image.png"));
                // A missing file leaves the field null, which the consumer treats like a failed
                // decode.
                if (file != null && file.exists())
                {
                    Bitmap bmp = null;
                    // Decoding failures, out-of-memory included, leave the main image null, as
                    // they leave the branding null below.
                    try
                    {
                        bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
                    }
                    catch (Throwable e)
                    {
                        e.printStackTrace();
                    }
                    retval.splashScreen = bmp;
                }

                // get the current splashscreen image BRANDING
                File fileBranding = new File(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.SplashscreenBranding, "splashscreen_branding_image.png"));
                if (fileBranding != null && fileBranding.exists())
                {
                    try
                    {
                        retval.branding = BitmapFactory.decodeFile(fileBranding.getAbsolutePath());
                    }
                    catch (Throwable e)
                    {
                        e.printStackTrace();
                    }
                }

                // Always emits, even when both fields are null; the consumer then shows the
                // packaged icon.
                subscriber.onNext(retval);
                subscriber.onCompleted();
            }
        });
    }

    /**
     * Holder passed from the io thread to the main thread; each field stays null when its file is
     * missing or did not decode.
     */
    private class SplashBitmaps
    {
        Bitmap splashScreen;
        Bitmap branding;
    }
}
