package com.Renrivo.android.slitte;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

/**
 * Plays the video INTENT_EXTRA_URL on the whole screen and closes at its end.
 */
public class FullScreenVideoActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        VideoView videoView = new VideoView(this);
        setContentView(videoView);
        // Set before playback starts, so the end of even a short video closes the screen.
        videoView.setOnCompletionListener(mp -> finish());
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("INTENT_EXTRA_URL")));
        videoView.start();
    }
}
