/*
 * Parses a page's open-URL call with Gson and passes its fields unchanged to the UI action
 * factory; fields absent from the JSON stay null or false, or keep the defaults below.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.factories.UiActionFactory;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

/**
 * Opens a URL in an internal view; the callback gets the data the view returns on close.
 */
public class ShowInternalURL
{
    private String url;
    private String title;
    private boolean exclusiveView;
    /**
     * Kept when the JSON gives no type, because Gson builds the object through its no-argument
     * constructor.
     */
    private TYPE type = TYPE.WEB;
    private ANIMATION animation = ANIMATION.NONE;

    public static void execute(JsonElement value, UiActionFactory factory, Callback<String> callback)
    {
        ShowInternalURL call = new Gson().fromJson(value, ShowInternalURL.class);
        factory.openInternalURL(call.url, call.title, call.exclusiveView, call.type, call.animation, callback);
    }

    public enum TYPE
    {
        WEB, AR
    }

    public enum ANIMATION
    {
        NONE, BOTTOM
    }
}
