package com.Renrivo.android.slitte.web;

/**
 * The kinds of results a page waits for: the data of a closed internal view, and speech to text.
 */
public enum ChaynsWebViewCallback
{
    /**
     * Keys of ChaynsWebView's callback map; each holds at most one callback.
     */
    CLOSE_INTERNAL, SPEECH_TO_TEXT
}
