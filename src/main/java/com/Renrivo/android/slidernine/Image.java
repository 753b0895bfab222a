package com.Renrivo.android.slidernine;

import java.io.Serializable;

/**
 * One picture of the image viewer: a URL or a data URL, with an optional title and description.
 */
public class Image implements Serializable
{
    /**
     * Serializable because the list goes to SliderNineActivity as an intent extra, so every field
     * must stay serializable.
     */
    private final String m_url;
    private final String m_description;
    private final String m_title;
    private final String m_dataUrl;

    /**
     * A picture given by URL only, with no title, description or data URL.
     */
    public Image(String _url)
    {
        this(_url, null, null, null);
    }

    public Image(String _url, String _description, String _title, String _dataUrl)
    {
        m_url = _url;
        m_description = _description;
        m_title = _title;
        m_dataUrl = _dataUrl;
    }

    public String getUrl()
    {
        return m_url;
    }

    public String getDescription()
    {
        return m_description;
    }

    public String getTitle()
    {
        return m_title;
    }

    public String getDataUrl()
    {
        return m_dataUrl;
    }
}
