package com.Renrivo.android.slitte.manager;

import com.Renrivo.android.slitte.data.model.SubTapp;

import java.util.ArrayList;

/**
 * The sub tapps that pages have created, in the order of creation.
 */
public class SubTappManager
{
    private static SubTappManager INSTANCE;

    private final ArrayList<SubTapp> m_subTapps = new ArrayList<>();

    public static synchronized SubTappManager getINSTANCE()
    {
        if (INSTANCE == null)
            INSTANCE = new SubTappManager();
        return INSTANCE;
    }

    public synchronized ArrayList<SubTapp> getSubTapps()
    {
        // A copy, so callers can iterate it while sub tapps are added or removed.
        return new ArrayList<>(m_subTapps);
    }

    public synchronized SubTapp getSubTapp(int _tappId)
    {
        for (SubTapp subTapp : m_subTapps)
            if (subTapp.getTappID() == _tappId)
                return subTapp;
        return null;
    }

    /** Replaces a sub tapp with the same id in its place, else adds it at the end. */
    public synchronized void addSubTapp(SubTapp _subTapp)
    {
        SubTapp old = getSubTapp(_subTapp.getTappID());
        if (old != null)
            m_subTapps.set(m_subTapps.indexOf(old), _subTapp);
        else
            m_subTapps.add(_subTapp);
    }

    public synchronized void removeSubTapp(int _tappId)
    {
        // An unknown id gives null, and removing null leaves the list unchanged.
        m_subTapps.remove(getSubTapp(_tappId));
    }
}
