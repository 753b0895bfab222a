package com.Renrivo.android.slitte;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.Renrivo.android.chayns.calls.action.general.CloseInternalURLCall;
import com.Renrivo.android.slitte.manager.PermissionManager;
import com.google.gson.Gson;

/**
 * Base of the app's activities. Data given by a page's closeCurrentView call is returned to the
 * opener on finish (RESULT_OK, extra BUNDLE_RESULT_OBJECT as JSON); permission results go to the
 * PermissionManager.
 */
public class BaseFragmentActivity extends AppCompatActivity
{
    /**
     * Set by the page's closeCurrentView call. While it is null, finishing sets no result.
     */
    private CloseInternalURLCall.CloseInternalURLCallData m_chaynsCallResultData;

    public void setChaynsCallResultData(CloseInternalURLCall.CloseInternalURLCallData _data)
    {
        m_chaynsCallResultData = _data;
    }

    @Override
    public void finish()
    {
        // The result must be set before super.finish(), which passes it to the opener.
        if (m_chaynsCallResultData != null)
            setResult(RESULT_OK, new Intent().putExtra("BUNDLE_RESULT_OBJECT", new Gson().toJson(m_chaynsCallResultData)));
        super.finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every permission result is passed on, whatever its request code.
        PermissionManager.onRequestPermissionsResult(requestCode, grantResults);
    }
}
