/*
 * Paints the root view with the app background color once the activity exists, and passes resume,
 * pause and destroy on to an optional ad banner. Subclasses fill adView and mTab. On destroy, it
 * also asks the message manager to get and remove the grouped notifications filed under the tab's
 * id.
 */
package com.Renrivo.android.slitte.fragments.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.Renrivo.android.c2dm.C2DMMessageManager;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.slitte.ad.IAdView;
import com.Renrivo.android.slitte.data.model.Tab;

public class BaseFragment extends Fragment
{
	protected boolean menuOpend;
	protected IAdView adView;
	protected Tab mTab;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		if (getView() != null)
			getView().setBackgroundColor(ColorManager.getINSTANCE().getTappBackground());
		super.onActivityCreated(savedInstanceState);

	}

	public Tab getTab()
	{
		return mTab;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if (adView != null) {
			adView.onResume();
		}
	}

	@Override
	public void onPause()
	{
		// The banner is paused before the fragment itself, which is the reverse of the order used
		// in onResume.
		if (adView != null) {
			adView.onPause();
		}
		super.onPause();
	}

	@Override
	public void onDestroy()
	{
		if (adView != null)
		{
			adView.onDestroy();
		}

		// Only positive tab ids are used, so a tab without an id leaves the notifications
		// untouched.
		if (mTab != null && mTab.getTappID() > 0)
			C2DMMessageManager.getInstance().getAndRemoveGroupedNotifications(String.valueOf(mTab.getTappID()));

		super.onDestroy();
	}

}
