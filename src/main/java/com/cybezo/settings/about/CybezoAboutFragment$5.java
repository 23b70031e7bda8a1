package com.cybezo.settings.about;

import android.view.View;
import android.widget.TextView;

import com.cybezo.baseutils.ThirdPartyRedirect;
import com.cybezo.zsyp.R;

/**
 * Starts an email to the support address shown in the clicked row.
 */
class CybezoAboutFragment$5
    implements android.view.View.OnClickListener {
    final CybezoAboutFragment fragment;

    CybezoAboutFragment$5(CybezoAboutFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View view) {
        TextView textview = (TextView) view.findViewById(R.id.contact_email);
        ThirdPartyRedirect.composeEmail(fragment.baseActivity, textview.getText().toString());
    }
}
