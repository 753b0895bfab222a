/*
 * The album tapp's list, built from SiteData's album list each time it is needed; nothing is
 * cached beyond the adapter's own copy. The adapter starts with the first page, and listValide and
 * checkItems match the shown albums against the site's current list by id through find and
 * isSameItem. A click, a long click or an OnSelectAlbumEvent all lead to onListItemClick, which
 * turns an album's picture URLs into one image-viewer intent.
 */
package com.Renrivo.android.slitte.fragments;

import android.content.Intent;
import android.widget.ArrayAdapter;

import com.Renrivo.android.slidernine.Image;
import com.Renrivo.android.slidernine.SliderNine;
import com.Renrivo.android.slitte.data.SiteData;
import com.Renrivo.android.slitte.data.model.Album;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.events.OnSelectAlbumEvent;
import com.Renrivo.android.slitte.fragments.base.BaseListTappFragment;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

/**
 * The album tapp: the site's albums, paged in as the list is scrolled; a click opens an album's
 * pictures in the image viewer, as does an OnSelectAlbumEvent naming the album by id or name.
 */
public class AlbumListFragment extends BaseListTappFragment<Album>
{
    /**
     * Albums per page; the adapter starts with the first 20 of the site's albums.
     */
    private static final int PAGE_SIZE = 20;

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Leaves the bus so OnSelectAlbumEvent is no longer delivered to a destroyed fragment.
        EventBus.getInstance().unregister(this);
    }

    @Override
    protected void initializeAdapter()
    {
        // First page only: offset 0, limit PAGE_SIZE.
        setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, getItems(0, PAGE_SIZE)));
    }

    /** The list is valid while every album it shows is still one of the site's. */
    @Override
    protected boolean listValide(Tab _tab)
    {
        // Each shown album is looked up in the site's current list, so the check costs shown count
        // times site count.
        for (int i = 0; i < getAdapter().getCount(); i++)
            if (find(getAdapter().getItem(i)) == null)
                return false;
        return true;
    }

    /** Drops albums the site no longer has. */
    @Override
    protected void checkItems()
    {
        // Walks from the end so that removing an item does not shift the positions still to be
        // visited.
        for (int i = getAdapter().getCount() - 1; i >= 0; i--)
            if (find(getAdapter().getItem(i)) == null)
                getAdapter().remove(getAdapter().getItem(i));
    }

    @Override
    protected Intent onListItemClick(Album _item)
    {
        // Every picture URL becomes one Image in list order, each carrying the album's name.
        SliderNine sliderNine = SliderNine.Builder.build();
        for (String url : _item.getPictures())
            sliderNine.add(new Image(url, null, _item.getName(), null));
        return sliderNine.getIntent(getActivity());
    }

    @Override
    protected Intent onListItemLongClick(Album _item)
    {
        // A long click opens the same image viewer as a click.
        return onListItemClick(_item);
    }

    @Override
    protected ArrayList<Album> getItems(int _offset, int _limit)
    {
        ArrayList<Album> albums = SiteData.get().getAlbums();
        // Both ends are clamped to the list size, and the sublist is copied so the adapter holds
        // its own list. With 45 albums, offset 40 and limit 20 give subList(40, 45), five albums;
        // offset 60 gives subList(45, 45), an empty page.
        return new ArrayList<>(albums.subList(Math.min(_offset, albums.size()), Math.min(_offset + _limit, albums.size())));
    }

    @Override
    protected boolean isSameItem(Album _item1, Album _item2)
    {
        // Albums are the same when their ids match; names and pictures are not compared.
        return _item1.getId() == _item2.getId();
    }

    @Subscribe
    public void onSelectAlbumEvent(OnSelectAlbumEvent _event)
    {
        for (Album album : SiteData.get().getAlbums())
        {
            // The event text matches either the id written in decimal or the exact name; the first
            // match in site order wins.
            if (String.valueOf(album.getId()).equals(_event.getAlbum()) || album.getName().equals(_event.getAlbum()))
            {
                // When the fragment is not attached to an activity, the match is consumed without
                // opening anything.
                if (getActivity() != null)
                    getActivity().startActivity(onListItemClick(album));
                return;
            }
        }
    }

    /**
     * Returns the site's own instance of the album, or null once the site no longer has that id.
     */
    private Album find(Album _album)
    {
        for (Album album : SiteData.get().getAlbums())
            if (isSameItem(album, _album))
                return album;
        return null;
    }
}
