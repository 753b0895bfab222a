package com.Renrivo.android.slitte.data.model;

import java.util.ArrayList;

/**
 * A picture album of the site.
 */
public class Album
{
    private long id;
    private String name;
    /**
     * Has no initializer, so it is null when the JSON has no pictures key.
     */
    private ArrayList<String> pictures;

    public long getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public ArrayList<String> getPictures()
    {
        return pictures;
    }

    /** The album list shows the name. */
    @Override
    public String toString()
    {
        return name;
    }
}
