/*
 * Robolectric tests that send page calls to the app and check how it responds. Each test opens an
 * activity and finds its ChaynsWebView by walking the view tree. It then feeds JSON actions to
 * that view's call dispatcher and checks the intents, managers, dialogs and system services that
 * react. The application's queue of started activities is shared by all helpers: open() removes
 * one entry after setup and next() pops the following one, so every assertion on a start depends
 * on the order of the calls before it. onSelect collects tapp ids from the event bus, but only
 * after a test registers this instance.
 */
package com.Renrivo.android.slitte;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Renrivo.android.slidernine.Image;
import com.Renrivo.android.slidernine.SliderNineActivity;
import com.Renrivo.android.slitte.data.model.SubTapp;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.manager.SubTappManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.ChaynsWebView;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PageCallsTest
{
    /**
     * Serves as the context for intents and system services, and its shadow holds the queue of
     * started activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Tapp ids in the order onSelect received them; stays empty unless the test registered with
     * the EventBus.
     */
    private final List<Integer> selected = new ArrayList<>();

    private ChaynsWebView open(Class<? extends Activity> type, Intent intent)
    {
        // setup() runs create, start and resume, and idling the main looper then runs work those
        // steps posted.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Drops one queued start so that later next() calls see only starts caused by page calls.
        next();
        // Returns the first ChaynsWebView in the decor tree, or null when the screen has none.
        return find(activity.getWindow().getDecorView());
    }

    private ChaynsWebView main() { return open(SlitteActivity.class, null); }

    // the contact tapp, id 3
    private ChaynsWebView window()
    {
        // Passes the element at index 2 of getTapps() under INTENT_EXTRA_TAPP; the sub tapp test
        // expects sub tapps created here to get parent id 3.
        return open(WebActivity.class, new Intent(app, WebActivity.class).putExtra("INTENT_EXTRA_TAPP", TabManager.getINSTANCE().getTapps().get(2)));
    }

    private static ChaynsWebView find(View view)
    {
        // Depth-first, pre-order search: the view itself is tested before its children.
        ChaynsWebView found = view instanceof ChaynsWebView ? (ChaynsWebView) view : null;
        // The loop condition ends the scan as soon as a child subtree returns a match, so the
        // first match in child order wins.
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            found = find(((ViewGroup) view).getChildAt(i));
        return found;
    }

    private static void call(ChaynsWebView web, String action, String value)
    {
        // Value is inserted raw, so it must already be JSON; for example action vibrate with value
        // {'pattern':[0,100]} becomes {"action":"vibrate","value":{"pattern":[0,100]}}. Every
        // single quote is replaced, including any inside values.
        web.getChaynsCalls().call(("{'action':'" + action + "','value':" + value + "}").replace('\'', '"'));
        // Runs work the call posted to the main thread before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns null when nothing was started, which the tests use to assert that no activity was
     * opened.
     */
    private Intent next() { return shadowOf(app).getNextStartedActivity(); }

    @Subscribe
    public void onSelect(OnSelectTapEvent event) { selected.add(event.getTappID()); }

    @Test
    public void subTappsAreCreatedSelectedAndRemoved()
    {
        // Without registration, selectTappById events would never reach selected.
        EventBus.getInstance().register(this);
        ChaynsWebView main = main();
        call(main, "createOrUpdateSubTapp", "{'id':50,'showName':'Old','url':'https://example.com/s'}");
        // Same id as the line before, so this updates the existing sub tapp and its text becomes
        // Sub.
        call(main, "createOrUpdateSubTapp", "{'id':50,'showName':'Sub','url':'https://example.com/s'}");
        SubTappManager subs = SubTappManager.getINSTANCE();
        SubTapp sub = subs.getSubTapp(50);
        assertEquals("Sub", sub.getText());
        // A sub tapp created from the main screen is not independent and takes parent id 1.
        assertFalse(sub.isIndependent());
        assertEquals(1, sub.getParentTappID());
        // On the main screen, selection only posts an event with id 50 and starts no activity.
        call(main, "selectTappById", "{'id':50}");
        assertEquals(List.of(50), selected);
        assertNull(next());

        ChaynsWebView window = window();
        // The same call from the window gives an independent sub tapp whose parent is that
        // window's tapp.
        call(window, "createOrUpdateSubTapp", "{'id':51,'showName':'Own','url':'https://example.com/o'}");
        assertTrue(subs.getSubTapp(51).isIndependent());
        assertEquals(3, subs.getSubTapp(51).getParentTappID());
        // Selecting an independent sub tapp starts a WebActivity carrying it as a Tab extra and
        // posts no selection event, so selected still holds only 50.
        call(window, "selectTappById", "{'id':51}");
        Intent started = next();
        assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(51, ((Tab) started.getParcelableExtra("INTENT_EXTRA_TAPP")).getTappID());
        assertEquals(List.of(50), selected);

        // removing a sub tapp finishes only the window that shows it
        ChaynsWebView own = open(WebActivity.class, started);
        // The window does not show sub tapp 50, so removing it deletes the entry but leaves the
        // window open.
        call(window, "removeSubTapp", "{'id':50}");
        assertNull(subs.getSubTapp(50));
        assertFalse(window.getActivity().isFinishing());
        call(own, "removeSubTapp", "{'id':51}");
        assertNull(subs.getSubTapp(51));
        assertTrue(own.getActivity().isFinishing());
    }

    @Test
    public void imageViewerSkipsItemsWithoutPicture()
    {
        ChaynsWebView main = main();
        // The item with neither url nor dataUrl is dropped, leaving A and C; startIndex 1 then
        // points to C, which the viewer shows first.
        call(main, "showImageViewer", "{'startIndex':1,'items':[{'url':'https://example.com/a.jpg','title':'A'},"
                + "{'title':'none'},{'dataUrl':'data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==','title':'C'}]}");
        // Builds the viewer from the intent the call queued.
        Activity viewer = Robolectric.buildActivity(SliderNineActivity.class, next()).setup().get();
        ViewGroup content = viewer.findViewById(android.R.id.content);
        // Reads the title text of the first page in the viewer's content.
        assertEquals("C", ((TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getText().toString());

        // The null entry is dropped, so three urls give two images, and position 1 is 2.jpg.
        call(main, "showImageViewer", "{'startIndex':1,'urls':['https://example.com/1.jpg',null,'https://example.com/2.jpg']}");
        Intent intent = next();
        @SuppressWarnings("unchecked") ArrayList<Image> images = (ArrayList<Image>) intent.getSerializableExtra("EXTRA_IMAGES");
        assertEquals(2, images.size());
        assertEquals("https://example.com/2.jpg", images.get(1).getUrl());
        assertEquals(1, intent.getIntExtra("EXTRA_START_POSITION", 0));
    }

    @Test
    public void internalUrlOpensWebActivityForResult()
    {
        ChaynsWebView main = main();
        // The call gives no title or icon, so the intent carries the location_name string and
        // fa-home; BOTTOM sets the bottom animation flag.
        call(main, "openInternalURL", "{'url':'https://example.com/in','type':'WEB','animation':'BOTTOM'}");
        // Started for a result on the main activity, not through the application queue that next()
        // reads.
        ShadowActivity.IntentForResult started = shadowOf(main.getActivity()).getNextStartedActivityForResult();
        assertEquals(6347, started.requestCode);
        Intent in = started.intent;
        assertEquals(WebActivity.class.getName(), in.getComponent().getClassName());
        assertEquals("https://example.com/in", in.getStringExtra("INTENT_EXTRA_URL_EXTERN"));
        assertEquals(app.getString(R.string.location_name), in.getStringExtra("INTENT_EXTRA_TITLE"));
        assertEquals("fa-home", in.getStringExtra("INTENT_EXTRA_ICON"));
        assertTrue(in.getBooleanExtra("INTENT_EXTRA_ANIMATION_BOTTOM", false));
    }

    @Test
    public void arViewNeedsCameraAndLocation()
    {
        // Reports a camera, so the AR path can go on to the permission request.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        ChaynsWebView main = main();
        String ar = "{'url':'https://example.com/ar','type':'AR','exclusiveView':true}";
        call(main, "openInternalURL", ar);
        ShadowActivity shadow = shadowOf(main.getActivity());
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        // The first request asks for camera alone.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
        // Empties the for-result queue, so the null check after the denial sees only starts that
        // came later.
        shadow.getNextStartedActivityForResult();
        // A denied answer shows a dialog with STR_AR_NO_PERMISSIONS and starts nothing.
        main.getActivity().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.STR_AR_NO_PERMISSIONS), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadow.getNextStartedActivityForResult());

        // granted: a first call may only connect Play services (nothing in the app connects them earlier)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        call(main, "openInternalURL", ar);
        call(main, "openInternalURL", ar);
        Intent started = shadow.getNextStartedActivityForResult().intent;
        assertEquals(standin.ar.ARViewActivity.class.getName(), started.getComponent().getClassName());
        // exclusiveView true in the call becomes the INTENT_EXCLUSIVE extra.
        assertTrue(started.getBooleanExtra("INTENT_EXCLUSIVE", false));
    }

    @Test
    public void shortcutOnlyFromMainScreen()
    {
        // Makes IO-scheduled work run at once, so the shortcut exists by the time call() returns.
        RxJavaHooks.setOnIOScheduler(s -> Schedulers.immediate());
        ShortcutManager shortcuts = app.getSystemService(ShortcutManager.class);
        call(window(), "createTappShortcut", "{'name':'Mine'}");
        // A shortcut request from the single-tapp window pins nothing.
        assertTrue(shortcuts.getPinnedShortcuts().isEmpty());
        call(main(), "createTappShortcut", "{'name':'Mine'}");
        ShortcutInfo shortcut = shortcuts.getPinnedShortcuts().get(0);
        assertEquals("Mine", shortcut.getShortLabel().toString());
        // The shortcut intent carries the main screen's selected tapp, id 1, under
        // PREF_LAST_SELECTED_TAPP.
        assertEquals(1, shortcut.getIntent().getIntExtra("PREF_LAST_SELECTED_TAPP", 0));
    }

    @Test
    public void externalUrlVideoAndVibration()
    {
        ChaynsWebView main = main();
        call(main, "openExternalUrl", "{'url':'https://example.com/x'}");
        Intent view = next();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/x", view.getDataString());
        // An external url opens as an ACTION_VIEW intent that also carries a custom tabs toolbar
        // colour extra.
        assertTrue(view.hasExtra("android.support.customtabs.extra.TOOLBAR_COLOR"));
        call(main, "showVideo", "{'url':'https://example.com/v.mp4'}");
        Intent video = next();
        assertEquals(FullScreenVideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("https://example.com/v.mp4", video.getStringExtra("INTENT_EXTRA_URL"));
        call(main, "vibrate", "{'pattern':[0,100,50,200]}");
        // The pattern reaches the Vibrator unchanged, including the leading 0 delay.
        assertArrayEquals(new long[]{0, 100, 50, 200}, shadowOf(app.getSystemService(Vibrator.class)).getPattern());
    }
}
