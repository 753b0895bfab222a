/*
 * Builds pinned launcher shortcuts from the app's launch intent: one for the app, with the app's
 * name and icon, and one per tab, whose intent carries the tab's id so the start screen can select
 * it. Both go through pin, which asks the system to pin only where ShortcutManager supports it and
 * otherwise does nothing.
 */
package com.Renrivo.android.helpers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;

import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.NewImageLoader;
import com.Renrivo.android.slitte.data.model.Tab;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * Pins launcher shortcuts that open the app's start screen.
 */
public class ShortcutBuilder
{
    public static void createAppShortcut()
    {
        Context context = SlitteApp.getAppContext();
        // The id "app" is fixed, so every request for the app shortcut uses the same shortcut id.
        pin("app", context.getApplicationInfo().loadLabel(context.getPackageManager()), null, launchIntent());
    }

    /**
     * A shortcut named by the tab's text that opens the tab; its icon is loaded from the image URL
     * off the main thread, the app icon stands in when that fails.
     */
    public static void createShortcut(final Tab _tab, final String _imageUrl)
    {
        // PREF_LAST_SELECTED_TAPP is the extra the main screen reads after launch to select the
        // tapp.
        final Intent intent = launchIntent().putExtra("PREF_LAST_SELECTED_TAPP", _tab.getTappID());
        // There is no observeOn, so pin runs on the io thread that loaded the bitmap; a null URL
        // skips the load and yields the app icon.
        Observable.fromCallable(() -> _imageUrl == null ? null : NewImageLoader.getINSTANCE().loadBitmap(_imageUrl))
                .onErrorReturn(e -> null)
                .subscribeOn(Schedulers.io())
                .subscribe(bitmap -> pin("tapp" + _tab.getTappID(), _tab.getText(), bitmap, intent));
    }

    private static Intent launchIntent()
    {
        Context context = SlitteApp.getAppContext();
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    private static void pin(String _id, CharSequence _label, Bitmap _icon, Intent _intent)
    {
        Context context = SlitteApp.getAppContext();
        ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
        if (shortcutManager != null && shortcutManager.isRequestPinShortcutSupported())
        {
            ShortcutInfo shortcut = new ShortcutInfo.Builder(context, _id)
                    .setShortLabel(_label)
                    .setIcon(_icon != null ? Icon.createWithBitmap(_icon) : Icon.createWithResource(context, context.getApplicationInfo().icon))
                    .setIntent(_intent)
                    .build();
            shortcutManager.requestPinShortcut(shortcut, null);
        }
    }
}
