package com.Renrivo.android.slitte.data.model;

import java.util.ArrayList;

/**
 * One entry of the user (chayns ID) area: an icon, how it shows, and what a click opens: a tapp
 * (with URL parameters and a page callback) or a URL.
 */
public class ChaynsIDAreaData
{
    /**
     * Gson sets these from JSON keys of the same names. Any absent key leaves null, false or 0, so
     * data and tapp may be null.
     */
    private String icon;
    private String url;
    private Data data;
    private AreaTapp tapp;

    public String getIcon()
    {
        return icon;
    }

    public String getUrl()
    {
        return url;
    }

    public Data getData()
    {
        return data;
    }

    public AreaTapp getTapp()
    {
        return tapp;
    }

    public static class Data
    {
        private boolean visible;
        private String text;
        private boolean highlight;
        private boolean disable;

        public boolean isVisible()
        {
            return visible;
        }

        public String getText()
        {
            return text;
        }

        public boolean isHighlight()
        {
            return highlight;
        }

        public boolean isDisable()
        {
            return disable;
        }
    }

    /**
     * urlParams is null when the JSON has none.
     */
    public static class AreaTapp
    {
        private int id;
        private ArrayList<String> urlParams;
        private String callback;

        public int getId()
        {
            return id;
        }

        public ArrayList<String> getUrlParams()
        {
            return urlParams;
        }

        public String getCallback()
        {
            return callback;
        }
    }
}
