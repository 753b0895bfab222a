/*
 * Keeps one shared instance, created on first get and replaced by reload, both under the class
 * lock. Getters hand out the stored lists and map themselves, so a caller's changes stay in the
 * shared instance until the next reload.
 */
package com.Renrivo.android.slitte.data;

import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.Album;
import com.Renrivo.android.slitte.data.model.ChaynsIDAreaDatas;
import com.Renrivo.android.slitte.data.model.Tab;
import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The site's data (tapps, user area, ads, albums), read with Gson from res/raw/site_data.json.
 */
public class SiteData
{
    private static SiteData INSTANCE;

    /**
     * Gson runs the default constructor and then fills fields by name, so keys missing from the
     * JSON leave these collections empty instead of null.
     */
    private ArrayList<Tab> tapps = new ArrayList<>();
    private boolean chaynsIDEnabled;
    private ChaynsIDAreaDatas chaynsIDArea;
    private String startAd;
    private HashMap<String, String> tappAds = new HashMap<>();
    private ArrayList<Album> albums = new ArrayList<>();

    public static synchronized SiteData get()
    {
        if (INSTANCE == null)
            reload();
        return INSTANCE;
    }

    /** Reads the data file again. */
    public static synchronized void reload()
    {
        // Needs SlitteApp.onCreate to have run, because the context comes from its static
        // instance; objects fetched before a reload keep the old data.
        INSTANCE = new Gson().fromJson(new InputStreamReader(SlitteApp.getAppContext().getResources().openRawResource(R.raw.site_data), StandardCharsets.UTF_8), SiteData.class);
    }

    public ArrayList<Tab> getTapps()
    {
        return tapps;
    }

    public boolean isChaynsIDEnabled()
    {
        return chaynsIDEnabled;
    }

    public ChaynsIDAreaDatas getChaynsIDArea()
    {
        return chaynsIDArea;
    }

    public String getStartAd()
    {
        return startAd;
    }

    public HashMap<String, String> getTappAds()
    {
        return tappAds;
    }

    public ArrayList<Album> getAlbums()
    {
        return albums;
    }
}
