/*
 * Wipes static state before each test's application starts. Each static, non-final field of a
 * fixed list of singleton and data classes is set to zero, false or null. Rx's global hooks and
 * the Android main-thread scheduler are then reset, and only after that does the app's own startup
 * run.
 */
package com.Renrivo.android.slitte;

import com.Renrivo.android.c2dm.C2DMMessageManager;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.icons.IconManager;
import com.Renrivo.android.slitte.data.AdDataHolder;
import com.Renrivo.android.slitte.data.NewImageLoader;
import com.Renrivo.android.slitte.data.SiteData;
import com.Renrivo.android.slitte.manager.ARManager;
import com.Renrivo.android.slitte.manager.ActionBarManager;
import com.Renrivo.android.slitte.manager.AdManager;
import com.Renrivo.android.slitte.manager.LoggingManager;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.manager.SubTappManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.manager.UserManager;
import com.Renrivo.android.slitte.utils.events.EventBus;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import rx.android.plugins.RxAndroidPlugins;
import rx.android.schedulers.AndroidSchedulers;
import rx.plugins.RxJavaHooks;

/**
 * The app as every test gets it (robolectric.properties): Robolectric keeps static fields from one
 * test to the next, so the singletons and static state start afresh with each new application.
 */
public class TestSlitteApp extends SlitteApp
{
    @Override
    public void onCreate()
    {
        try
        {
            // Final fields are passed over because Field.set refuses to write a static final
            // field.
            for (Class<?> type : new Class<?>[]{EventBus.class, SiteData.class, TabManager.class, AdManager.class, AdDataHolder.class,
                    LoginManager.class, LoggingManager.class, SettingsManager.class, UserManager.class, SubTappManager.class, ARManager.class,
                    ColorManager.class, IconManager.class, NewImageLoader.class, C2DMMessageManager.class, ActionBarManager.class})
                for (Field field : type.getDeclaredFields())
                    if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers()))
                    {
                        // Without this, setting a private field throws IllegalAccessException.
                        field.setAccessible(true);
                        // Setting a primitive field to null would throw, so int fields get 0 and
                        // boolean fields get false; every other type gets null.
                        field.set(null, field.getType() == int.class ? (Object) 0 : field.getType() == boolean.class ? (Object) false : null);
                    }
        }
        catch (IllegalAccessException e)
        {
            // onCreate cannot throw a checked exception, so a failed reset stops application
            // creation and with it the test.
            throw new IllegalStateException(e);
        }
        // Scheduler overrides or hooks set by one test would otherwise carry into the next.
        RxJavaHooks.reset();
        RxAndroidPlugins.getInstance().reset();
        AndroidSchedulers.reset();
        // Called last, so the app initialises itself against the cleared state.
        super.onCreate();
    }
}
