// Stand-in for the Android support library's SwipeRefreshLayout (not served by any registry here):
// a small layout that calls its refresh listener when its child, scrolled to the top, is pulled
// down past the progress view's travel.
package android.support.v4.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class SwipeRefreshLayout extends FrameLayout
{
    public interface OnRefreshListener
    {
        void onRefresh();
    }

    private OnRefreshListener listener;
    private boolean refreshing;
    private int pullDistance;
    private float downY;

    public SwipeRefreshLayout(Context context)
    {
        super(context);
        pullDistance = (int) (64 * context.getResources().getDisplayMetrics().density);
    }

    public void setOnRefreshListener(OnRefreshListener listener)
    {
        this.listener = listener;
    }

    public void setRefreshing(boolean refreshing)
    {
        this.refreshing = refreshing;
    }

    public boolean isRefreshing()
    {
        return refreshing;
    }

    public void setProgressViewOffset(boolean scale, int start, int end)
    {
        pullDistance = end - start;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN)
            downY = ev.getY();
        return isEnabled() && !refreshing && ev.getActionMasked() == MotionEvent.ACTION_MOVE
                && ev.getY() > downY && getChildCount() > 0 && !getChildAt(0).canScrollVertically(-1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        // Fires at once on release. The support library halves finger travel and calls the
        // listener after its spinner animation.
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && isEnabled() && !refreshing
                && ev.getY() - downY >= pullDistance)
        {
            refreshing = true;
            if (listener != null)
                listener.onRefresh();
        }
        return true;
    }
}
