/*
 * Animates a view back to zero vertical translation in 300 ms, reporting progress to the given
 * listener.
 */
package com.Renrivo.android.slitte.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Moves the view from its current vertical translation back to 0.
 */
public class ActionBarShowAnimation extends Animation
{
    private final View m_view;
    private final float m_startTranslationY;

    public ActionBarShowAnimation(View _view, AnimationListener _listener)
    {
        m_view = _view;
        m_startTranslationY = _view.getTranslationY();
        setDuration(300);
        setAnimationListener(_listener);
    }

    @Override
    protected void applyTransformation(float _interpolatedTime, Transformation _t)
    {
        // Scales the start captured at construction: a start of -120 gives -60 at time 0.5 and 0
        // at time 1.
        m_view.setTranslationY(m_startTranslationY * (1 - _interpolatedTime));
    }
}
