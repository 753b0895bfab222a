package com.Renrivo.android.chayns.calls.data.push;

/**
 * One push message for a tapp, handed to the tapp's page as JSON.
 */
public class JsonPushEventModel
{
    /**
     * The field names are the JSON keys the page receives, so renaming them changes what the page
     * sees.
     */
    private int tappID;
    private String message;

    public JsonPushEventModel(int tappID, String message)
    {
        this.tappID = tappID;
        this.message = message;
    }
}
