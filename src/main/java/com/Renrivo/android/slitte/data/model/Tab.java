/*
 * Carries a tapp's texts, URL, type and flags, and writes them to a parcel and reads them back in
 * one fixed order that SubTapp extends by appending its own fields. Only the id, text, name, URL,
 * icon, type and the two loading flags have setters; the other fields come from Gson or a parcel.
 */
package com.Renrivo.android.slitte.data.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One tapp of the site, read from the site data with Gson and passed between screens as a parcel.
 * The type is the ordinal of a chayns.api.models.Tapp.TAPP_TYPE.
 */
public class Tab implements Parcelable
{
    private int tappID;
    private String text;
    private String name;
    private String url;
    private String icon;
    private String hintText;
    private String headline;
    private String introText;
    private int type;
    private boolean injectHeader;
    private boolean chaynsIdTapp;
    private boolean urlLoaded;
    private boolean loadOnFirstShow;

    /**
     * Used by Gson and by SubTapp's tapp constructor; fields keep Java defaults until set.
     */
    public Tab()
    {
    }

    /**
     * Reads in exactly the order writeToParcel writes, so a change to one needs the same change to
     * the other.
     */
    protected Tab(Parcel _in)
    {
        tappID = _in.readInt();
        text = _in.readString();
        name = _in.readString();
        url = _in.readString();
        icon = _in.readString();
        hintText = _in.readString();
        headline = _in.readString();
        introText = _in.readString();
        type = _in.readInt();
        // The four flags travel as one boolean array; its length and index order must match the
        // array built in writeToParcel, or the read fails or swaps flags.
        boolean[] flags = new boolean[4];
        _in.readBooleanArray(flags);
        injectHeader = flags[0];
        chaynsIdTapp = flags[1];
        urlLoaded = flags[2];
        loadOnFirstShow = flags[3];
    }

    @Override
    public void writeToParcel(Parcel _dest, int _flags)
    {
        _dest.writeInt(tappID);
        _dest.writeString(text);
        _dest.writeString(name);
        _dest.writeString(url);
        _dest.writeString(icon);
        _dest.writeString(hintText);
        _dest.writeString(headline);
        _dest.writeString(introText);
        _dest.writeInt(type);
        _dest.writeBooleanArray(new boolean[]{injectHeader, chaynsIdTapp, urlLoaded, loadOnFirstShow});
    }

    @Override
    public int describeContents()
    {
        // The parcel holds no file descriptors, so no content flags.
        return 0;
    }

    /**
     * Rebuilds a plain Tab; a SubTapp parcel needs SubTapp's own CREATOR to keep its extra fields.
     */
    public static final Creator<Tab> CREATOR = new Creator<Tab>()
    {
        @Override
        public Tab createFromParcel(Parcel _in)
        {
            return new Tab(_in);
        }

        @Override
        public Tab[] newArray(int _size)
        {
            return new Tab[_size];
        }
    };

    public int getTappID()
    {
        return tappID;
    }

    /**
     * Protected: outside this package only subclasses can set the id.
     */
    protected void setTappID(int _tappID)
    {
        tappID = _tappID;
    }

    public String getText()
    {
        return text;
    }

    public void setText(String _text)
    {
        text = _text;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String _name)
    {
        name = _name;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String _url)
    {
        url = _url;
    }

    public String getIcon()
    {
        return icon;
    }

    public void setIcon(String _icon)
    {
        icon = _icon;
    }

    public String getHintText()
    {
        return hintText;
    }

    public String getHeadline()
    {
        return headline;
    }

    public String getIntroText()
    {
        return introText;
    }

    /**
     * 0 when the data gives no type.
     */
    public int getType()
    {
        return type;
    }

    public void setType(int _type)
    {
        type = _type;
    }

    public boolean isInjectHeader()
    {
        return injectHeader;
    }

    public boolean isChaynsIdTapp()
    {
        return chaynsIdTapp;
    }

    public boolean isUrlLoaded()
    {
        return urlLoaded;
    }

    public void setUrlLoaded(boolean _urlLoaded)
    {
        urlLoaded = _urlLoaded;
    }

    public boolean loadOnFirstShow()
    {
        return loadOnFirstShow;
    }

    public void setLoadOnFirstShow(boolean _loadOnFirstShow)
    {
        loadOnFirstShow = _loadOnFirstShow;
    }
}
