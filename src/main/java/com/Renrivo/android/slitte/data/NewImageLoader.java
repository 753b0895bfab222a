package com.Renrivo.android.slitte.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.utils.callbacks.ICallback;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Loads images from URLs off the main thread.
 */
public class NewImageLoader
{
    private static NewImageLoader INSTANCE;

    public static synchronized NewImageLoader getINSTANCE()
    {
        if (INSTANCE == null)
            INSTANCE = new NewImageLoader();
        return INSTANCE;
    }

    /** Loads the image and shows it; the callback runs once it is shown. Failures are logged. */
    public void loadImage(final String _url, final ImageView _imageView, final ICallback _callback)
    {
        // The bitmap loads on an io thread and is set on the main thread, the only one that may
        // touch views. Without the error handler, RxJava would throw on a failed load.
        Observable.fromCallable(() -> loadBitmap(_url))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bitmap -> {
                    _imageView.setImageBitmap(bitmap);
                    if (_callback != null)
                        _callback.callback();
                }, error -> Logger.e("image " + _url + ": " + error));
    }

    /** Blocks while it loads; throws when the URL gives no image. */
    public Bitmap loadBitmap(String _url) throws IOException
    {
        // Blocks on the network, so never call it on the main thread. The stream is closed even
        // when decoding fails.
        try (InputStream stream = new URL(_url).openStream())
        {
            Bitmap bitmap = BitmapFactory.decodeStream(stream);
            // decodeStream returns null rather than throwing when the data is not an image.
            if (bitmap == null)
                throw new IOException("no image at " + _url);
            return bitmap;
        }
    }
}
