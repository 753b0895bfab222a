package com.Renrivo.android.slitte.events;

/**
 * Asks the album tapp to open an album, given by its id as text or by its name.
 */
public class OnSelectAlbumEvent
{
    private final String album;

    /**
     * The first site album whose id, as decimal text, or whose name equals this text is opened.
     */
    public OnSelectAlbumEvent(String album)
    {
        this.album = album;
    }

    public String getAlbum()
    {
        return album;
    }
}
