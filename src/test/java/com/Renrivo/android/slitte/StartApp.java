/*
 * Runs the app from its splash screen under Robolectric as a manual tool with no assertions.
 * start() builds the launch intent from system properties. follow() then calls run() repeatedly to
 * advance looper time and pick up the next in-app start, building each one as a new activity.
 * show() writes a text summary of each screen and print() renders it to a numbered PNG. The
 * screens counter is kept across the whole run, so picture numbers follow the order the screens
 * appeared.
 */
package com.Renrivo.android.slitte;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.web.ChaynsWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in Robolectric, its host here: mvn -q test -Dtest=StartApp [-Dstart.action=ACTION]
 * [-Dstart.data=URI] [-Dstart.extras=NAME=TEXT,NAME:int=5,NAME:bytes=TEXT] [-Dstart.count=9]
 * [-Dstart.user=FIRSTNAME] [-Dstart.call=JSON]. It follows each started activity, taps away a
 * shown ad, prints each screen, gives the page call to the last page, and saves PNGs to target/.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
    /**
     * Incremented before use, so the first picture is start-1.png.
     */
    private int screens;

    @Test
    public void start() throws Exception
    {
        // Stored even without the property, in which case it is 0.
        Preferences.setPreference(RuntimeEnvironment.getApplication(), "PREF_NEW_APP_START_COUNT", Integer.getInteger("start.count", 0));
        if (System.getProperty("start.user") != null)
            LoginManager.getInstance().getSession(null, null).open(System.getProperty("start.user"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SlitteSplashScreenActivity.class);
        // A missing property sets the action to null, which leaves the intent without an action.
        intent.setAction(System.getProperty("start.action"));
        if (System.getProperty("start.data") != null)
            intent.setData(Uri.parse(System.getProperty("start.data")));
        for (String extra : System.getProperty("start.extras", "").split(","))
        {
            if (extra.isEmpty())
                continue;
            // Splits at the first '=', so values may contain '='. Each entry must contain one: for
            // example tappID:int=5 gives the name tappID:int and the value 5.
            String name = extra.substring(0, extra.indexOf('=')), value = extra.substring(extra.indexOf('=') + 1);
            if (name.endsWith(":int"))
                intent.putExtra(name.substring(0, name.length() - 4), Integer.parseInt(value));
            else if (name.endsWith(":bytes"))
                intent.putExtra(name.substring(0, name.length() - 6), value.getBytes());
            else
                intent.putExtra(name, value);
        }

        Activity activity = Robolectric.buildActivity(SlitteSplashScreenActivity.class, intent).setup().get();
        show(activity);
        activity = follow(activity);
        // Searched on the last activity reached, because the page call goes to the final page.
        ChaynsWebView webView = find(activity.getWindow().getDecorView(), ChaynsWebView.class);
        if (System.getProperty("start.call") != null && webView != null)
        {
            System.out.println("page call: " + System.getProperty("start.call"));
            webView.getChaynsCalls().call(System.getProperty("start.call"));
            // When the call starts no in-app activity, follow returns the same activity, so it is
            // shown again to capture the change.
            if (follow(activity) == activity)
                show(activity);
        }
    }

    /** Builds and shows each activity that is started, and returns the last. */
    private Activity follow(Activity activity) throws Exception
    {
        for (Intent next; (next = run()) != null; )
        {
            // The class is loaded from the component name; run() then lets the new activity settle
            // before it is shown.
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            run();
            show(activity);
        }
        return activity;
    }

    /** Lets the app run for up to 4 s (looper and timers), tapping away a full-window ad. */
    private Intent run() throws Exception
    {
        // 80 rounds of 50 ms give at most 4 s; the real sleep lets background threads move on
        // while looper time advances.
        for (int i = 0; i < 80; i++)
        {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Any showing dialog as wide as its parent is treated as a full-window ad; its first
            // TextView is printed and clicked.
            if (dialog != null && dialog.isShowing() && dialog.getWindow().getAttributes().width == ViewGroup.LayoutParams.MATCH_PARENT)
            {
                print("full-window ad: " + find(dialog.getWindow().getDecorView(), TextView.class).getText(), dialog.getWindow().getDecorView());
                find(dialog.getWindow().getDecorView(), TextView.class).performClick();
            }
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Intents without a component leave the app, for example an ACTION_VIEW, so they are
            // printed and the wait goes on.
            if (next != null && next.getComponent() != null)
                return next;
            if (next != null)
                System.out.println("started outside the app: " + next);
        }
        return null;
    }

    private void show(Activity activity) throws Exception
    {
        View decor = activity.getWindow().getDecorView();
        StringBuilder text = new StringBuilder(activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
        TextView title = decor.findViewById(R.id.tvToolbarTitle);
        if (title != null)
            text.append("\n  title: ").append(title.getText());
        ListView menu = decor.findViewById(R.id.left_drawer);
        // Null adapter items are skipped, and every other item must be a Tab.
        for (int i = 0; menu != null && i < menu.getAdapter().getCount(); i++)
            if (menu.getAdapter().getItem(i) != null)
                text.append("\n  menu: ").append(((Tab) menu.getAdapter().getItem(i)).getText());
        WebView webView = find(decor, WebView.class);
        if (webView != null)
            text.append("\n  page: ").append(((Tab) webView.getTag()).getUrl()).append(((Tab) webView.getTag()).isUrlLoaded() ? " (loaded)" : "");
        TextView userName = decor.findViewById(R.id.tvMenuHeaderUserName);
        // The user name is printed only while vChaynsId is visible.
        if (userName != null && decor.findViewById(R.id.vChaynsId).getVisibility() == View.VISIBLE)
            text.append("\n  user: ").append(userName.getText());
        for (ShortcutInfo shortcut : activity.getSystemService(ShortcutManager.class).getPinnedShortcuts())
            text.append("\n  shortcut: ").append(shortcut.getShortLabel()).append(" -> ").append(shortcut.getIntent().getExtras());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing())
            text.append("\n  dialog: ").append(find(dialog.getWindow().getDecorView(), TextView.class).getText());
        print(text.toString(), decor);
    }

    private void print(String text, View view) throws Exception
    {
        System.out.println(text);
        // An exact 480×800 measure matches the w480dp-h800dp configuration, since mdpi gives one
        // pixel per dp.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File png = new File("target/start-" + (++screens) + ".png");
        try (FileOutputStream out = new FileOutputStream(png))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  picture: " + png.getPath());
    }

    private static <T extends View> T find(View view, Class<T> type)
    {
        // Tests the view itself before its children, then returns the first depth-first match, or
        // null.
        if (type.isInstance(view))
            return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
        {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null)
                return found;
        }
        return null;
    }
}
