// Stand-in for the Android support library's AppCompatActivity (not served by any registry here):
// the support action bar and fragment manager hand on to the platform's Activity.
package android.support.v7.app;

import android.app.Activity;
import android.app.FragmentManager;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends Activity
{
    public void setSupportActionBar(Toolbar toolbar)
    {
        setActionBar(toolbar);
    }

    public ActionBar getSupportActionBar()
    {
        // A fresh wrapper per call, unlike AppCompat's.
        return getActionBar() == null ? null : new ActionBar(getActionBar());
    }

    public FragmentManager getSupportFragmentManager()
    {
        return getFragmentManager();
    }
}
