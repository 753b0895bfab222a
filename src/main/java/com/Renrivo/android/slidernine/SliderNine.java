/*
 * Gathers Image objects and a start index, then packs them as serializable extras into an intent
 * for SliderNineActivity, which reads them back under the same keys.
 */
package com.Renrivo.android.slidernine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

/**
 * Collects pictures and opens them in the image viewer at a start position.
 */
public class SliderNine
{
    private final ArrayList<Image> m_images = new ArrayList<>();
    private int m_startPosition;

    public static class Builder
    {
        /**
         * Returns a new, empty viewer whose start position is 0.
         */
        public static SliderNine build()
        {
            return new SliderNine();
        }
    }

    public void add(Image _image)
    {
        m_images.add(_image);
    }

    public void setStartPosition(int _position)
    {
        m_startPosition = _position;
    }

    /**
     * Any Context will do, because the intent names the activity class explicitly.
     */
    public Intent getIntent(Context _context)
    {
        return new Intent(_context, SliderNineActivity.class)
                .putExtra(SliderNineActivity.EXTRA_IMAGES, m_images)
                .putExtra(SliderNineActivity.EXTRA_START_POSITION, m_startPosition);
    }

    public void start(Activity _activity)
    {
        _activity.startActivity(getIntent(_activity));
    }
}
