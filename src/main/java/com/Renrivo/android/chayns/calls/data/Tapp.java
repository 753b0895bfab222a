package com.Renrivo.android.chayns.calls.data;

/**
 * A sub tapp as a page describes it in a call, read from JSON with Gson.
 */
public class Tapp
{
    /**
     * Fields match the JSON keys by name. A missing id reads 0 and the others read null.
     */
    private int id;
    private String showName;
    private String url;
    private String icon;

    public int getId()
    {
        return id;
    }

    public String getShowName()
    {
        return showName;
    }

    public String getUrl()
    {
        return url;
    }

    public String getIcon()
    {
        return icon;
    }
}
