// Stand-in for the Android support library's ActionBar (not served by any registry here):
// hands each call on to the platform's android.app.ActionBar.
package android.support.v7.app;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * A concrete wrapper. The support library's ActionBar is abstract and made by AppCompat.
 */
public class ActionBar
{
    private final android.app.ActionBar actionBar;

    public ActionBar(android.app.ActionBar actionBar)
    {
        this.actionBar = actionBar;
    }

    public void setDisplayShowTitleEnabled(boolean enabled)
    {
        actionBar.setDisplayShowTitleEnabled(enabled);
    }

    public void setHomeButtonEnabled(boolean enabled)
    {
        actionBar.setHomeButtonEnabled(enabled);
    }

    public void setDisplayHomeAsUpEnabled(boolean enabled)
    {
        actionBar.setDisplayHomeAsUpEnabled(enabled);
    }

    public void setBackgroundDrawable(Drawable drawable)
    {
        actionBar.setBackgroundDrawable(drawable);
    }

    public void setTitle(CharSequence title)
    {
        actionBar.setTitle(title);
    }

    public View getCustomView()
    {
        return actionBar.getCustomView();
    }
}
