// Stand-in for an ad network SDK (an ad service is not rebuilt here). It "loads" asynchronously on
// the main looper and shows a plain placeholder: a coloured block with the word "Ad", filling its
// container as a banner, or the whole window as an interstitial that a tap closes. An empty ad id
// fails to load.
package standin.ads;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class PlaceholderAd
{
    public interface Listener
    {
        void onLoaded();

        void onFailed(String reason);

        void onClosed();
    }

    private final Activity activity;
    private final String adId;
    private Listener listener;
    private boolean loaded, destroyed;
    private Dialog dialog;
    private TextView view;

    public PlaceholderAd(Activity activity, String adId, Listener listener)
    {
        this.activity = activity;
        this.adId = adId;
        this.listener = listener;
    }

    /** The placeholder network is always reachable. */
    public static boolean isNetworkAvailable()
    {
        return true;
    }

    public void load()
    {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed)
                return;
            if (adId.trim().isEmpty())
                listener.onFailed("no ad for an empty ad id");
            else
            {
                loaded = true;
                listener.onLoaded();
            }
        });
    }

    public boolean isLoaded()
    {
        return loaded;
    }

    public void showIn(ViewGroup container)
    {
        container.removeAllViews();
        container.addView(createView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void showFullWindow()
    {
        dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        createView();
        view.setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(view);
        dialog.setOnDismissListener(d -> listener.onClosed());
        dialog.show();
    }

    /** A paused ad is not shown until it is resumed. */
    public void pause()
    {
        if (view != null)
            view.setVisibility(View.INVISIBLE);
    }

    public void resume()
    {
        if (view != null)
            view.setVisibility(View.VISIBLE);
    }

    /** A destroyed ad shows nothing any more. */
    public void destroy()
    {
        destroyed = true;
        if (view != null && view.getParent() != null)
            ((ViewGroup) view.getParent()).removeView(view);
        if (dialog != null)
        {
            dialog.setOnDismissListener(null);
            dialog.dismiss();
        }
    }

    private TextView createView()
    {
        view = new TextView(activity);
        view.setText("Ad");
        view.setTextSize(24);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.BLACK);
        view.setBackgroundColor(0xFFFFC107);
        return view;
    }
}
