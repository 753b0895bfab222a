package com.Renrivo.android.chayns.calls.data;

/**
 * Answers a page's call with a value.
 */
public interface Callback<T>
{
    /**
     * Called with the answer. ShowInternalURL, for example, answers with a String.
     */
    void callback(T value);
}
