package com.Renrivo.android.chayns.api.models;

/**
 * Kinds of tapps; a tab keeps the kind's ordinal as its type.
 */
public class Tapp
{
    public enum TAPP_TYPE
    {
        /**
         * Tabs store the ordinal, so the order matters and new kinds go at the end.
         */
        URL, ALBUM
    }
}
