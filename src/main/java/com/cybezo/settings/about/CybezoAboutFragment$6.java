package com.cybezo.settings.about;

import android.view.View;

/**
 * The QQ support row has a listener that does nothing when tapped.
 */
class CybezoAboutFragment$6
    implements android.view.View.OnClickListener {
    final CybezoAboutFragment fragment;

    CybezoAboutFragment$6(CybezoAboutFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View view) {
    }
}
