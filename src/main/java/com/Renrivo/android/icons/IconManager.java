package com.Renrivo.android.icons;

import com.Renrivo.android.icons.iconify.Iconify;

/**
 * Turns an icon name into the markup that android.widget.IconTextView shows as a FontAwesome glyph.
 */
public class IconManager
{
    private static IconManager INSTANCE;

    public static synchronized IconManager getINSTANCE()
    {
        if (INSTANCE == null)
            INSTANCE = new IconManager();
        return INSTANCE;
    }

    /**
     * Accepts the site's own icon names and FontAwesome names ("fa-home", "fa_home" or "home");
     * an unknown name shows a question mark.
     */
    public String getFontAwesomeIcon(String _name)
    {
        // Null gives empty markup, so no glyph is shown.
        if (_name == null)
            return "";
        // The site's own names take precedence over FontAwesome names.
        for (Iconify.IconValue value : Iconify.IconValue.values())
            if (value.name().equals(_name))
                return "{" + value.getGlyph().name() + "}";
        // E.g. "home" and "fa-home" both become "fa_home". A name starting with "fa" is kept apart
        // from its dashes.
        String glyph = (_name.startsWith("fa") ? _name : "fa_" + _name).replace('-', '_');
        try
        {
            return "{" + com.joanzapata.android.iconify.Iconify.IconValue.valueOf(glyph).name() + "}";
        }
        catch (IllegalArgumentException e)
        {
            return "{fa_question}";
        }
    }
}
