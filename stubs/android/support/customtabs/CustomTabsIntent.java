// Stand-in for the Android support library's CustomTabsIntent (not served by any registry here):
// launches the URL with a plain ACTION_VIEW intent that carries the toolbar colour extra.
package android.support.customtabs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class CustomTabsIntent
{
    public static final String EXTRA_TOOLBAR_COLOR = "android.support.customtabs.extra.TOOLBAR_COLOR";

    public final Intent intent;

    private CustomTabsIntent(Intent intent)
    {
        this.intent = intent;
    }

    public void launchUrl(Context context, Uri url)
    {
        intent.setData(url);
        context.startActivity(intent);
    }

    public static final class Builder
    {
        private final Intent intent = new Intent(Intent.ACTION_VIEW);

        /**
         * The session is ignored. The support library's builder puts it in the intent's extras.
         */
        public Builder(Object session)
        {
        }

        public Builder setToolbarColor(int color)
        {
            intent.putExtra(EXTRA_TOOLBAR_COLOR, color);
            return this;
        }

        public CustomTabsIntent build()
        {
            return new CustomTabsIntent(intent);
        }
    }
}
