package com.cybezo.settings.about;

import com.cybezo.baseutils.update.UpdateManager;

/**
 * Delayed automatic update check posted from onActivityCreated.
 */
class CybezoAboutFragment$8 implements Runnable
{

	CybezoAboutFragment$8(CybezoAboutFragment fragment)
	{
		this.fragment = fragment;
	}

	public void run()
	{
		// No check on the activity here, unlike EnterpriseAboutFragment$3.
		UpdateManager.getInstance(fragment.getActivity()).checkUpdateWithListener(fragment.updateListener);
	}

	final CybezoAboutFragment fragment;
}
