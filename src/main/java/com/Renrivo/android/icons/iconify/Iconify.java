package com.Renrivo.android.icons.iconify;

/**
 * The site's own icons; each stands on a FontAwesome glyph as its placeholder.
 */
public class Iconify
{
    public enum IconValue
    {
        /**
         * IconManager matches on the constant's name, so renaming it changes which icon name pages
         * must use.
         */
        ts_chayns(com.joanzapata.android.iconify.Iconify.IconValue.fa_key);

        private final com.joanzapata.android.iconify.Iconify.IconValue m_glyph;

        IconValue(com.joanzapata.android.iconify.Iconify.IconValue _glyph)
        {
            m_glyph = _glyph;
        }

        public com.joanzapata.android.iconify.Iconify.IconValue getGlyph()
        {
            return m_glyph;
        }
    }
}
