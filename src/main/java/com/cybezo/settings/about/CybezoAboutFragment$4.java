package com.cybezo.settings.about;

import android.view.View;
import android.widget.TextView;

import com.cybezo.baseutils.ThirdPartyRedirect;
import com.cybezo.zsyp.R;

/**
 * Dials the support number shown in the clicked row.
 */
class CybezoAboutFragment$4 implements android.view.View.OnClickListener {
    final CybezoAboutFragment fragment;

    CybezoAboutFragment$4(CybezoAboutFragment fragment)
    {
        this.fragment = fragment;
    }

    public void onClick(View view) {
        // Dashes in the displayed number are dropped before dialing, for example "400-123-4567"
        // becomes "4001234567".
        String s = ((TextView) view.findViewById(R.id.contact_phone)).getText().toString().replace("-", "");
        ThirdPartyRedirect.dialPhone(fragment.getActivity(), s);
    }
}
