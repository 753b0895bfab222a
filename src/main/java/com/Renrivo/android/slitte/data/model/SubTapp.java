package com.Renrivo.android.slitte.data.model;

import android.os.Parcel;

import com.Renrivo.android.chayns.calls.data.Tapp;

/**
 * A tapp that a page creates. A sub tapp created outside the main screen is independent: it opens
 * in its own window instead of under its parent in the menu.
 */
public class SubTapp extends Tab
{
    private boolean independent;
    private int parentTappID;

    public SubTapp(Tapp _tapp)
    {
        // All other fields, such as type, keep their defaults. independent stays false and the
        // parent id stays 0 until set.
        setTappID(_tapp.getId());
        setText(_tapp.getShowName());
        setUrl(_tapp.getUrl());
        setIcon(_tapp.getIcon());
    }

    protected SubTapp(Parcel _in)
    {
        super(_in);
        // Reads in the order writeToParcel writes: Tab's fields first, then these two.
        independent = _in.readInt() != 0;
        parentTappID = _in.readInt();
    }

    @Override
    public void writeToParcel(Parcel _dest, int _flags)
    {
        super.writeToParcel(_dest, _flags);
        // Stored as an int, with 1 for true and 0 for false.
        _dest.writeInt(independent ? 1 : 0);
        _dest.writeInt(parentTappID);
    }

    /**
     * Hides Tab.CREATOR, so a parceled SubTapp comes back as a SubTapp with both extra fields.
     */
    public static final Creator<SubTapp> CREATOR = new Creator<SubTapp>()
    {
        @Override
        public SubTapp createFromParcel(Parcel _in)
        {
            return new SubTapp(_in);
        }

        @Override
        public SubTapp[] newArray(int _size)
        {
            return new SubTapp[_size];
        }
    };

    public boolean isIndependent()
    {
        return independent;
    }

    public void setIndependent(boolean _independent)
    {
        independent = _independent;
    }

    public int getParentTappID()
    {
        return parentTappID;
    }

    public void setParentTappID(int _parentTappID)
    {
        parentTappID = _parentTappID;
    }
}
