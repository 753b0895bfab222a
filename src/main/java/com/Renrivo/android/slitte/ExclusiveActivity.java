package com.Renrivo.android.slitte;

/**
 * The single-tab window for exclusive internal views; the manifest gives it the whole screen.
 */
public class ExclusiveActivity extends WebActivity
{
}
