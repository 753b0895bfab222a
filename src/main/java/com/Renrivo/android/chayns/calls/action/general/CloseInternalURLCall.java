package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.factories.UiActionFactory;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

/**
 * Closes the current view; with a value, the value's data is returned to the opener.
 */
public class CloseInternalURLCall
{
    public static void execute(JsonElement value, UiActionFactory factory)
    {
        // No value, or JSON null, closes without a result. Any other value is read for its data
        // field.
        if (value == null || value.isJsonNull())
            factory.closeCurrentView();
        else
            factory.closeCurrentView(new Gson().fromJson(value, CloseInternalURLCallData.class));
    }

    public static class CloseInternalURLCallData
    {
        /**
         * Any JSON shape is kept as it came.
         */
        private JsonElement data;
    }
}
