package com.Renrivo.android.slitte;

import android.content.Intent;
import android.speech.RecognizerIntent;
import android.widget.ProgressBar;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.web.call.ChaynsUIActionFactory;

import java.util.ArrayList;

/**
 * Base of the activities that show a page: the page's fragment, a wait cursor, and the results of
 * the views the page starts, handed back to the page.
 */
public class BaseFragmentWebActivity extends BaseFragmentActivity
{
    /**
     * Set to the shown page's fragment. Results that arrive while it or its web view is null are
     * dropped.
     */
    protected NewURLFragment m_urlFragment;
    protected ProgressBar m_waitCursor;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Logger.enter();
        super.onActivityResult(requestCode, resultCode, data);

        // Results from closing an internal URL are forwarded to the web view as a JSON string.
        if(requestCode == ChaynsUIActionFactory.INTERNAL_URL_CLOSE_RESULT)
        {
            // A view closed without data sets no result, so the page gets no event.
            if(data != null)
            {
                // Throws if the result intent carries no extras bundle.
                String strDataAsJSON = data.getExtras().getString("BUNDLE_RESULT_OBJECT");

                if(m_urlFragment != null && m_urlFragment.getWebView() != null)
                {
                    // send fire the event
                    m_urlFragment.getWebView().closeInternalFired(strDataAsJSON);
                }
            }
        }

        // Must equal the request code that the voice recognition request was started with.
        final int VOICE_RECOGNITION_REQUEST_CODE = 684;

        // The page's speech callback always gets an answer: the recognised phrases, or null when
        // recognition was cancelled or returned nothing.
        if(requestCode == VOICE_RECOGNITION_REQUEST_CODE)
        {
            // Populate the wordsList with the String values the recognition engine thought it heard
            if (resultCode == RESULT_OK && data != null)
            {
                ArrayList<String> matches = data
                        .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

                if (m_urlFragment != null && m_urlFragment.getWebView() != null)
                {
                    m_urlFragment.getWebView().fireSpeechToTextCallback(matches);
                }

            }
            else
            {
                if (m_urlFragment != null && m_urlFragment.getWebView() != null)
                {
                    m_urlFragment.getWebView().fireSpeechToTextCallback(null);
                }
            }
        }
    }
}
