package com.Renrivo.android.slitte.widgets;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A toolbar that shows its title in a text view of its own layout once one is set.
 */
public class CustomToolbar extends Toolbar
{
    /**
     * Null until setCustomTitle; until then titles go to the standard toolbar title.
     */
    private TextView m_customTitle;

    public CustomToolbar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setCustomTitle(TextView _customTitle)
    {
        m_customTitle = _customTitle;
    }

    /**
     * A title set before setCustomTitle stays in the standard title and is not moved to the custom
     * view.
     */
    @Override
    public void setTitle(CharSequence title)
    {
        if (m_customTitle != null)
            m_customTitle.setText(title);
        else
            super.setTitle(title);
    }
}
