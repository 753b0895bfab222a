package com.Renrivo.android.slitte.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class DialogManager
{
    /** Shows the message with an OK button; the listener (may be null) gets the click. */
    public static void showOkDialog(Activity _activity, String _message, DialogInterface.OnClickListener _listener, boolean _cancelable)
    {
        // A null listener makes OK only close the dialog. When not cancelable, back and taps
        // outside leave it open.
        new AlertDialog.Builder(_activity)
                .setMessage(_message)
                .setPositiveButton(android.R.string.ok, _listener)
                .setCancelable(_cancelable)
                .show();
    }
}
