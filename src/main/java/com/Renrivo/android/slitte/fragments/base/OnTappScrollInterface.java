package com.Renrivo.android.slitte.fragments.base;

/**
 * Receives the scrolling of a tapp's content, to move the action bar with it.
 */
public interface OnTappScrollInterface
{
    /**
     * _scrollY is the change since the last call; currentScrollPosition is the absolute offset.
     */
    void onTappScroll(int _scrollY, int currentScrollPosition);

    void showActionBar();

    float getScrollY();
}
