package com.Renrivo.android.slitte;

import android.os.Bundle;

/**
 * The single-tab window for internal URLs and independent sub tapps. With the extra
 * INTENT_EXTRA_ANIMATION_BOTTOM it slides in from the bottom, and out again on finish.
 */
public class WebActivity extends ChaynsIDActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The transition only applies when set right as the window starts. The 0 leaves the window
        // below without animation.
        if (isAnimationBottom())
            overridePendingTransition(R.anim.activity_slide_in_bottom, 0);
    }

    @Override
    public void finish()
    {
        super.finish();
        // Takes effect only when called right after super.finish(). The 0 leaves the window below
        // without animation.
        if (isAnimationBottom())
            overridePendingTransition(0, R.anim.activity_slide_out_bottom);
    }

    private boolean isAnimationBottom()
    {
        return getIntent() != null && getIntent().getBooleanExtra("INTENT_EXTRA_ANIMATION_BOTTOM", false);
    }
}
