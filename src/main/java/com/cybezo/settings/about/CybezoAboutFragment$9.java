package com.cybezo.settings.about;

import android.graphics.Bitmap;

/**
 * Sets the logo on the UI thread for showLogo.
 */
class CybezoAboutFragment$9 implements Runnable
{

	CybezoAboutFragment$9(CybezoAboutFragment fragment, Bitmap bitmap1)
	{
		this.fragment = fragment;
		bitmap = bitmap1;
	}

	public void run()
	{
		fragment.logoView.setImageBitmap(bitmap);
	}

	final CybezoAboutFragment fragment;
	final Bitmap bitmap;
}
