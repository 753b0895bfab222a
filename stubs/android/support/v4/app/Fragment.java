// Stand-in for the Android support library's Fragment (not served by any registry here):
// hands on to the platform's android.app.Fragment.
package android.support.v4.app;

/**
 * Extends the platform Fragment, which the support library's Fragment does not.
 */
public class Fragment extends android.app.Fragment
{
}
