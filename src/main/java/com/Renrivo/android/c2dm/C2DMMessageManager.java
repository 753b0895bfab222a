/*
 * Collects push messages in a process-wide singleton and turns each one into a launcher badge
 * count and one notification that replaces the last. addMessage files the message under its tapp
 * id, raises the shared counter, broadcasts the counter as the badge, appends the text to the
 * message list kept in preferences and reposts notification 6515 with that list. A page takes its
 * tapp's messages with getAndRemoveGroupedNotifications, which hands them over only once. Every
 * method that touches the map or the counter is synchronized on the instance, so calls from the
 * receiver and from the UI see consistent state.
 */
package com.Renrivo.android.c2dm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.Renrivo.android.chayns.calls.data.push.JsonPushEventModel;
import com.Renrivo.android.helpers.BadgeUtils;
import com.Renrivo.android.slitte.SlitteSplashScreenActivity;
import com.Renrivo.android.slitte.utils.Preferences;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Keeps the received push messages grouped by tapp id until the tapp's page takes them, counts
 * them for the launcher badge and shows them as notification 6515, whose tap opens the splash
 * screen at the tapp.
 */
public class C2DMMessageManager
{
    /**
     * Extra that carries the tapp id from the notification's launch intent to the screen that
     * handles it.
     */
    public static final String INTENT_EXTRA_TAPP_ID = "INTENT_EXTRA_TAPP_ID";
    public static final int NOTIFICATION_ID = 6515;
    private static C2DMMessageManager INSTANCE;

    /**
     * Keyed by the tapp id as a decimal string, so callers must pass String.valueOf of the id,
     * e.g. tapp 42 is stored under "42".
     */
    private final HashMap<String, ArrayList<JsonPushEventModel>> m_groupedNotifications = new HashMap<>();
    /**
     * Counts messages since the last clearNotificationCounter; it lives only in memory, so a new
     * process starts again at zero.
     */
    private int m_notificationCounter;

    public static synchronized C2DMMessageManager getInstance()
    {
        if (INSTANCE == null)
            INSTANCE = new C2DMMessageManager();
        return INSTANCE;
    }

    public synchronized void addMessage(Context _context, int _tappId, String _message)
    {
        String key = String.valueOf(_tappId);
        if (!m_groupedNotifications.containsKey(key))
            m_groupedNotifications.put(key, new ArrayList<JsonPushEventModel>());
        // get cannot return null here, because the list was put in above whenever the key was
        // missing.
        m_groupedNotifications.get(key).add(new JsonPushEventModel(_tappId, _message));
        m_notificationCounter++;
        BadgeUtils.setBadge(_context, m_notificationCounter);

        // the notification lists every message since the app was last opened
        String messages = Preferences.getPreference(_context, "PREFERENCES_NOTIFICATION_MESSAGES", null);
        // The first message is stored alone and later ones are joined with a newline, e.g. "a" and
        // then "b" give "a\nb".
        messages = (messages == null ? "" : messages + "\n") + _message;
        Preferences.setPreference(_context, "PREFERENCES_NOTIFICATION_MESSAGES", messages);

        // Starts from the app's launch intent, so a tap opens the launcher activity with the
        // notification action and the tapp id.
        Intent intent = _context.getPackageManager().getLaunchIntentForPackage(_context.getPackageName());
        intent.setAction(SlitteSplashScreenActivity.SPLASH_INTENT_NOTIFICATION);
        intent.putExtra(INTENT_EXTRA_TAPP_ID, _tappId);
        // With request code 0 and FLAG_UPDATE_CURRENT, every message reuses one PendingIntent
        // whose extras are replaced, so a tap carries the tapp id of the latest message.
        PendingIntent pendingIntent = PendingIntent.getActivity(_context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager manager = (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel that already exists with the same id does not add a second one, so
        // this can run on every message.
        manager.createNotificationChannel(new NotificationChannel("push", "Push", NotificationManager.IMPORTANCE_DEFAULT));
        Notification notification = new Notification.Builder(_context, "push")
                .setSmallIcon(_context.getApplicationInfo().icon)
                .setContentTitle(_context.getApplicationInfo().loadLabel(_context.getPackageManager()))
                .setContentText(_message)
                .setStyle(new Notification.BigTextStyle().bigText(messages))
                .setNumber(m_notificationCounter)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();
        // Posting under the fixed id replaces the previous notification instead of stacking one
        // per message.
        manager.notify(NOTIFICATION_ID, notification);
    }

    public synchronized ArrayList<JsonPushEventModel> getAndRemoveGroupedNotifications(String _tappId)
    {
        // Returns null when the tapp has no messages; a second call for the same id also returns
        // null, because the list was removed.
        return m_groupedNotifications.remove(_tappId);
    }

    public synchronized void clearNotificationCounter()
    {
        // Resets only the count used for later badges and notification numbers; it sends no badge
        // and leaves the stored message text as it is.
        m_notificationCounter = 0;
    }
}
