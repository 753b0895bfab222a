/*
 * Reads the picture call with Gson and hands the start index, the URLs and the items unchanged to
 * the factory's image viewer; either list is null when the JSON lacks it.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.factories.UiActionFactory;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.ArrayList;

/**
 * Shows pictures, given as items or as plain URLs, in the image viewer.
 */
public class ShowPictureCall
{
    /**
     * Defaults to 0 when the call gives no start index.
     */
    private int startIndex;
    private ArrayList<String> urls;
    private ArrayList<PictureItem> items;

    public static void execute(JsonElement value, UiActionFactory factory)
    {
        ShowPictureCall call = new Gson().fromJson(value, ShowPictureCall.class);
        factory.showImageViewer(call.startIndex, call.urls, call.items);
    }

    public static class PictureItem
    {
        /**
         * These fields are filled only by Gson; there is no constructor or setter.
         */
        private String url;
        private String dataUrl;
        private String title;
        private String description;

        public String getUrl()
        {
            return url;
        }

        public String getDataUrl()
        {
            return dataUrl;
        }

        public String getTitle()
        {
            return title;
        }

        public String getDescription()
        {
            return description;
        }
    }
}
