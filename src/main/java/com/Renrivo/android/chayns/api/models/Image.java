package com.Renrivo.android.chayns.api.models;

/**
 * An image of the site (e.g. the toolbar logo), read from JSON with Gson.
 */
public class Image
{
    /**
     * Gson fills the fields by name. A missing timestamp reads 0.
     */
    private String url;
    private long timestamp;

    public String getUrl()
    {
        return url;
    }

    public long getTimestamp()
    {
        return timestamp;
    }
}
