package com.Renrivo.android.slitte.data;

import android.content.Context;

import java.io.File;

/**
 * Where the site's images are kept: one folder per image type under the app's files folder, and
 * one sub-folder per tapp for tapp covers.
 */
public class FileManager
{
    public enum eImageTypes
    {
        SplashscreenImage, SplashscreenBranding, TappCover, BackgroundImage
    }

    public static String getImagePath(Context _context, eImageTypes _type, String _fileName)
    {
        return getImagePath(_context, _type, _fileName, null);
    }

    /** Returns the path whether or not the file exists. */
    public static String getImagePath(Context _context, eImageTypes _type, String _fileName, String _tappId)
    {
        // Folder names are the enum constant names, so renaming a constant loses the images stored
        // under it.
        File folder = new File(_context.getFilesDir(), _type.name());
        if (_tappId != null)
            folder = new File(folder, _tappId);
        // For example, TappCover, "cover.png" and "42" give <files dir>/TappCover/42/cover.png. No
        // folder is created here.
        return new File(folder, _fileName).getAbsolutePath();
    }
}
