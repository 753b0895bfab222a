package com.Renrivo.android.slitte.fragments.base;

import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.AbsListView;

import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.manager.ActionBarManager;

/**
 * Base for list tapps: reports the list's scrolling to the main screen as NewURLFragment does for
 * pages, so the action bar follows lists too.
 */
public class BaseListFragment extends ListFragment implements ActionBarManager.FreakyScrolling
{
    private boolean menuOpend;
    private int lastScrollY;

    /**
     * The offset is the first visible row's position times its height, plus how far it has
     * scrolled off the top.
     */
    public void onScroll(AbsListView _view, int _firstVisibleItem, int _visibleItemCount, int _totalItemCount)
    {
        View first = _view.getChildAt(0);
        // Assumes rows of one height. Row 3, 100 px high, with its top at -40 gives 340.
        int t = first == null ? 0 : _firstVisibleItem * first.getHeight() - first.getTop();
        if (isResumed() && getActivity() instanceof SlitteActivity && !menuOpend)
            ((SlitteActivity) getActivity()).onTappScroll(-(t - lastScrollY), t);
        // Updated even while the menu is open, so closing the menu reports no jump.
        lastScrollY = t;
    }

    @Override
    public void scrollView(int _scrollY)
    {
        if (getView() != null)
            getListView().setSelectionFromTop(0, -_scrollY);
    }

    @Override
    public void setMenuOpened(boolean _opened)
    {
        menuOpend = _opened;
    }
}
