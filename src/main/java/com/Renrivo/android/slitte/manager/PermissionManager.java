/*
 * Asks for runtime permissions and answers each request once through a callback. checkPermission
 * either answers at once or parks the callback under a request code. The activity must pass its
 * permission results to onRequestPermissionsResult, which answers and removes the parked callback.
 */
package com.Renrivo.android.slitte.manager;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.SparseArray;

import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;

/**
 * Runtime permissions: a held permission is granted at once, otherwise it is requested and the
 * activity's permission result answers the callback.
 */
public class PermissionManager
{
    public enum PERMISSIONS
    {
        CAMERA(Manifest.permission.CAMERA), LOCATION(Manifest.permission.ACCESS_FINE_LOCATION);

        private final String m_permission;

        PERMISSIONS(String _permission)
        {
            m_permission = _permission;
        }
    }

    /**
     * Request code is this base plus the enum ordinal: CAMERA gives 4100, LOCATION gives 4101.
     */
    private static final int REQUEST_CODE_BASE = 4100;
    /**
     * Static, so it is shared by all activities. A second request for the same permission before
     * its result replaces the waiting callback.
     */
    private static final SparseArray<IValueCallback<Boolean>> s_pending = new SparseArray<>();

    public static void checkPermission(Activity _activity, PERMISSIONS _permission, IValueCallback<Boolean> _callback)
    {
        if (_activity.checkSelfPermission(_permission.m_permission) == PackageManager.PERMISSION_GRANTED)
        {
            _callback.callback(true);
        }
        else
        {
            int requestCode = REQUEST_CODE_BASE + _permission.ordinal();
            s_pending.put(requestCode, _callback);
            _activity.requestPermissions(new String[]{_permission.m_permission}, requestCode);
        }
    }

    public static void onRequestPermissionsResult(int _requestCode, int[] _grantResults)
    {
        // Codes not issued here find no callback and are ignored.
        IValueCallback<Boolean> callback = s_pending.get(_requestCode);
        if (callback != null)
        {
            // Removed before the callback runs, so the callback may request the same permission
            // again.
            s_pending.remove(_requestCode);
            // An empty result array, as when the request is interrupted, counts as denied.
            callback.callback(_grantResults.length > 0 && _grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }
}
