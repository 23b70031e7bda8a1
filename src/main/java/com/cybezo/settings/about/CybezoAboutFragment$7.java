package com.cybezo.settings.about;

import android.graphics.Bitmap;

import com.cybezo.login.product.listener.SimpleOnEnterpriseLogoLoadListener;

/**
 * Routes both the first load and a later refresh of the logo through showLogo, so they share its
 * thread and null checks.
 */
class CybezoAboutFragment$7 extends SimpleOnEnterpriseLogoLoadListener
{

	CybezoAboutFragment$7(CybezoAboutFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onLogoLoaded(Bitmap bitmap)
	{
		fragment.showLogo(bitmap);
	}

	@Override
	public void onLogoUpdated(Bitmap bitmap)
	{
		fragment.showLogo(bitmap);
	}

	final CybezoAboutFragment fragment;
}
