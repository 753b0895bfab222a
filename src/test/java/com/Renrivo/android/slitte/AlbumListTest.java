/*
 * Robolectric tests of the album list fragment: its header text, paging while scrolling, item
 * clicks, and album selection by event. showAlbums builds the main screen, can add albums to
 * SiteData, selects the gallery tapp by name and captures the fragment from flContent. The tests
 * depend on the app's fixture data for texts, album ids and picture URLs. Opened albums are
 * checked through the Image list carried in the next started activity's EXTRA_IMAGES.
 */
package com.Renrivo.android.slitte;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.Renrivo.android.slidernine.Image;
import com.Renrivo.android.slitte.data.SiteData;
import com.Renrivo.android.slitte.data.model.Album;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.events.OnSelectAlbumEvent;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.fragments.AlbumListFragment;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlbumListTest
{
    private SlitteActivity a;
    private AlbumListFragment f;

    /** The main screen with the album tapp selected; 42 albums when more is true. */
    private void showAlbums(boolean more)
    {
        // Makes AsyncTask background work run inline on the calling thread, so loading finishes
        // within the test's own calls.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        a = Robolectric.buildActivity(SlitteActivity.class).setup().get();
        // 39 extra albums on top of the fixture's three give 42 in total.
        for (int i = 0; more && i < 39; i++)
            SiteData.get().getAlbums().add(new Gson().fromJson("{id:" + (100 + i) + ",name:'A" + i + "',pictures:[]}", Album.class));
        EventBus.getInstance().post(new OnSelectTapEvent("gallery", null, OnSelectTapEvent.TapEventType.NAME));
        idle();
        // The fragment in flContent is the one the gallery selection just showed.
        f = (AlbumListFragment) a.getFragmentManager().findFragmentById(R.id.flContent);
    }

    private static void idle()
    {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private TextView text(int id)
    {
        return f.getView().findViewById(id);
    }

    private ArrayList<String> startedPictures()
    {
        Intent intent = shadowOf(a).getNextStartedActivity();
        ArrayList<String> urls = new ArrayList<>();
        // Reads the serializable extra back as the list of Image objects handed to the picture
        // screen.
        for (Image image : (ArrayList<Image>) intent.getSerializableExtra("EXTRA_IMAGES"))
            urls.add(image.getUrl());
        return urls;
    }

    @Test
    public void headerShowsHintTextAndHeadlineAndFollowsTabChanges()
    {
        showAlbums(false);
        assertEquals("Pictures of our events", text(R.id.tvText).getText().toString());
        assertEquals("Albums", text(R.id.tvHeadline).getText().toString());
        assertEquals(View.VISIBLE, text(R.id.tvText).getVisibility());
        SiteData.get().getTapps().set(1, new Gson().fromJson("{tappID:2,name:'gallery',type:1,headline:'News'}", Tab.class));
        f.onTabChanged();
        assertEquals("News", text(R.id.tvHeadline).getText().toString());
        assertEquals(View.GONE, text(R.id.tvText).getVisibility());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageOnce()
    {
        showAlbums(true);
        ListView list = f.getListView();
        // The adapter count includes a header row, so subtracting 1 leaves 20 albums on the first
        // page.
        assertEquals(20, list.getAdapter().getCount() - 1);
        list.setSelection(20);
        idle();
        // Scrolling to row 20 reaches the end and loads the next 20.
        assertEquals(40, list.getAdapter().getCount() - 1);
        // two scroll events at the end before the worker starts
        ArrayList<Runnable> worker = new ArrayList<>();
        // Background runs are now collected instead of executed, holding the load until the test
        // releases it.
        ShadowPausedAsyncTask.overrideExecutor(worker::add);
        // First visible 33 plus 8 visible equals the total of 41, which marks the end of the list.
        // The same event is sent twice.
        f.onScroll(list, 33, 8, 41);
        f.onScroll(list, 33, 8, 41);
        worker.forEach(Runnable::run);
        idle();
        // 42 rather than 44 shows the second event did not queue another page. Only two albums
        // remained.
        assertEquals(42, list.getAdapter().getCount() - 1);
        list.setSelection(42);
        idle();
        // With every album loaded, reaching the end adds nothing.
        assertEquals(42, list.getAdapter().getCount() - 1);
    }

    @Test
    public void clickOpensAlbumPicturesAndHeaderClickDoesNothing()
    {
        showAlbums(false);
        ListView list = f.getListView();
        // Position 0 is the header row, and clicking it starts no activity.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertNull(shadowOf(a).getNextStartedActivity());
        list.performItemClick(list.getChildAt(1), 1, 1);
        // Position 1 is the first album, and its two picture URLs go to the picture screen in
        // order.
        assertEquals("[https://example.com/summer/1.jpg, https://example.com/summer/2.jpg]", startedPictures().toString());
    }

    @Test
    public void selectAlbumEventOpensAlbumByIdOrName()
    {
        a = Robolectric.buildActivity(SlitteActivity.class).setup().get();
        // from the home page: the album tapp is shown first
        EventBus.getInstance().post(new OnSelectAlbumEvent("12"));
        assertTrue(a.getFragmentManager().findFragmentById(R.id.flContent) instanceof AlbumListFragment);
        assertEquals("[https://example.com/winter/1.jpg]", startedPictures().toString());
        EventBus.getInstance().post(new OnSelectAlbumEvent("Opening"));
        // A name that is not an id also finds its album, here one with three pictures.
        assertEquals(3, startedPictures().size());
    }
}
