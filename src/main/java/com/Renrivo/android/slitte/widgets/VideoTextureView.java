/*
 * Plays one video file muted and looping on this view's texture. m_playing records whether
 * playback is wanted, and m_prepared becomes true only after asynchronous preparation finishes.
 * The player opens from start() when the surface already exists, or from onSurfaceTextureAvailable
 * when start() came first. Losing the surface or changing the file releases the player but keeps
 * m_playing, so a later surface or start() opens the current path again.
 */
package com.Renrivo.android.slitte.widgets;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.Renrivo.android.helpers.Logger;

import java.io.IOException;

/**
 * Plays a muted, looping video file (the cover video) on a texture, once its surface is there.
 */
public class VideoTextureView extends TextureView implements TextureView.SurfaceTextureListener
{
    private MediaPlayer m_player;
    private String m_path;
    private boolean m_playing;
    private boolean m_prepared;

    public VideoTextureView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    /** A changed video, or another file, starts from the beginning. */
    public void setVideoPath(String _path, boolean _videoChange)
    {
        // Calling again with the same path and a false flag keeps the current player running
        // untouched.
        if (_videoChange || !_path.equals(m_path))
        {
            release();
            m_path = _path;
        }
    }

    public void start()
    {
        m_playing = true;
        // If the player exists but is not prepared yet, nothing happens here, and the prepared
        // listener starts it because m_playing is now true.
        if (m_player == null && isAvailable())
            open(getSurfaceTexture());
        else if (m_prepared)
            m_player.start();
    }

    public void stop()
    {
        m_playing = false;
        release();
    }

    public void pause()
    {
        // pause() leaves m_playing set, so resume() can restart the player.
        if (m_prepared && m_player.isPlaying())
            m_player.pause();
    }

    public void resume()
    {
        if (m_prepared && m_playing)
            m_player.start();
    }

    public void destroy()
    {
        stop();
    }

    private void open(SurfaceTexture _texture)
    {
        // With no path set, m_player stays null and start() will try again later.
        if (m_path == null)
            return;
        m_player = new MediaPlayer();
        try
        {
            m_player.setDataSource(m_path);
            m_player.setSurface(new Surface(_texture));
            m_player.setLooping(true);
            // A volume of 0 on both channels mutes the video.
            m_player.setVolume(0, 0);
            m_player.setOnPreparedListener(mp -> {
                m_prepared = true;
                if (m_playing)
                    mp.start();
            });
            // prepareAsync returns at once, and the listener above runs later.
            m_player.prepareAsync();
        }
        catch (IOException | RuntimeException e)
        {
            Logger.e("video " + m_path + ": " + e);
            // Releasing on failure leaves m_player null, so a later start() or new surface
            // retries.
            release();
        }
    }

    private void release()
    {
        if (m_player != null)
            m_player.release();
        // Null here is what tells start() and onSurfaceTextureAvailable to open a fresh player.
        m_player = null;
        m_prepared = false;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height)
    {
        if (m_playing && m_player == null)
            open(surface);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface)
    {
        release();
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height)
    {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface)
    {
    }
}
