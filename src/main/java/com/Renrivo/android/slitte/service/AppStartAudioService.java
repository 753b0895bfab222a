/*
 * Started service whose only work is one playback of the start sound; it keeps no state between
 * start commands.
 */
package com.Renrivo.android.slitte.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

/**
 * Plays the raw resource "appstart" once, then stops itself.
 */
public class AppStartAudioService extends Service
{
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // getIdentifier returns 0 when the package has no such raw resource, and then no player is
        // made.
        int resId = getResources().getIdentifier("appstart", "raw", getPackageName());
        MediaPlayer player = resId != 0 ? MediaPlayer.create(this, resId) : null;
        // Without a resource, or when MediaPlayer.create fails and returns null, the service stops
        // at once.
        if (player == null)
        {
            stopSelf();
        }
        else
        {
            player.setOnCompletionListener(mp -> {
                // The player is released before the service stops.
                mp.release();
                stopSelf();
            });
            player.start();
        }
        // The system does not restart the service if it is killed while playing.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
}
