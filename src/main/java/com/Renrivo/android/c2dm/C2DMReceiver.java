package com.Renrivo.android.c2dm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives push messages (extras "tappID" and "message") and hands them to the message manager.
 */
public class C2DMReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // A message without "tappID" is filed under tapp 0. A missing message text is passed on as
        // null.
        C2DMMessageManager.getInstance().addMessage(context, intent.getIntExtra("tappID", 0), intent.getStringExtra("message"));
    }
}
