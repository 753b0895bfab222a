/*
 * Separates the call parsers, which only read JSON, from the screen that carries out the actions;
 * each call class in the action package forwards its parsed fields to one method here.
 */
package com.Renrivo.android.chayns.calls.factories;

import com.Renrivo.android.chayns.calls.action.general.CloseInternalURLCall;
import com.Renrivo.android.chayns.calls.action.general.ShowInternalURL;
import com.Renrivo.android.chayns.calls.action.general.ShowPictureCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.data.Tapp;

import java.util.ArrayList;

/**
 * The user-interface actions that a page's calls ask for.
 */
public interface UiActionFactory
{
    void selectAlbumById(long id);

    void selectAlbumByName(String name);

    void selectTappById(int id, String params);

    void selectTappByName(String name, String params);

    void selectTappByShowName(String showName, String params);

    void selectTappByPositition(int position, String params);

    void showImageViewer(int startIndex, ArrayList<String> urls, ArrayList<ShowPictureCall.PictureItem> item);

    /**
     * Takes the data a page gives when it closes a view; the parser calls the overload without
     * arguments when the call has no value.
     */
    void closeCurrentView(CloseInternalURLCall.CloseInternalURLCallData params);

    void removeSubTapp(int tappID);

    void closeCurrentView();

    void createOrUpdateSubTapp(Tapp subTapp);

    void createTappShortcut(String name, String imageUrl);

    void openExternalUrl(String url);

    /**
     * Type and animation arrive as WEB and NONE when the call omits them.
     */
    void openInternalURL(String url, String title, boolean exclusiveView, ShowInternalURL.TYPE type, ShowInternalURL.ANIMATION animation, Callback<String> callback);

    void showVideo(String url);

    void vibrate(long[] pattern);
}
