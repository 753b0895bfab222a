package com.Renrivo.android.helpers;

import android.content.res.Resources;

public class StaticMethods
{
    /** Converts pixels to density-independent pixels, rounded. */
    public static int pxToDp2(int _px)
    {
        // For example, 300 px at density 2.0 gives 150 dp. This uses the system display, not a
        // context's.
        return Math.round(_px / Resources.getSystem().getDisplayMetrics().density);
    }
}
