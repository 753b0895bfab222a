/*
 * Swaps images with a cross-fade. When nothing is shown yet, the new drawable is set directly.
 * Otherwise a two-layer TransitionDrawable fades from the visible image to the new one over
 * FADE_DURATION milliseconds.
 */
package com.Renrivo.android.slitte.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view that cross-fades from the image it shows to the next one; null fades it out.
 */
public class FadeView extends ImageView
{
    private static final int FADE_DURATION = 800;

    public FadeView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void showImage(Bitmap _bitmap)
    {
        Drawable next = _bitmap == null ? new ColorDrawable(Color.TRANSPARENT) : new BitmapDrawable(getResources(), _bitmap);
        Drawable current = getDrawable();
        // Mid-fade or after a fade, layer 1 is the latest target. Starting from it keeps
        // transitions from nesting inside each other.
        if (current instanceof TransitionDrawable)
            current = ((TransitionDrawable) current).getDrawable(1);
        if (current == null)
        {
            setImageDrawable(next);
            return;
        }
        TransitionDrawable transition = new TransitionDrawable(new Drawable[]{current, next});
        // Without cross-fade, the old layer stays drawn under the new one, so a transparent next
        // image would not hide it.
        transition.setCrossFadeEnabled(true);
        setImageDrawable(transition);
        transition.startTransition(FADE_DURATION);
    }
}
