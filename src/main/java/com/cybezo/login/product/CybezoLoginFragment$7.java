/*
 * Closes the enterprise-expired message box and clears the fragment's reference, so a later
 * showExpiredDialog can build a new one.
 */
package com.cybezo.login.product;

import android.view.View;

class CybezoLoginFragment$7 implements View.OnClickListener {
    final CybezoLoginFragment fragment;

    CybezoLoginFragment$7(CybezoLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.messageBox.dismiss();
        fragment.messageBox = null;
    }
}
