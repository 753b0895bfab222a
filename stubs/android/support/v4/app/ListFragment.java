// Stand-in for the Android support library's ListFragment (not served by any registry here):
// hands on to the platform's android.app.ListFragment.
package android.support.v4.app;

/**
 * Extends the platform ListFragment, which the support library's does not.
 */
public class ListFragment extends android.app.ListFragment
{
}
