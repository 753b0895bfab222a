package com.Renrivo.android.slitte.events;

/**
 * Asks the action bar to show the current cover images again; videoChange restarts the cover video.
 */
public class OnBackgroundImageUpdate
{
    private final boolean videoChange;

    /**
     * True also restarts the cover video, not only the cover images.
     */
    public OnBackgroundImageUpdate(boolean videoChange)
    {
        this.videoChange = videoChange;
    }

    public boolean isVideoChange()
    {
        return videoChange;
    }
}
