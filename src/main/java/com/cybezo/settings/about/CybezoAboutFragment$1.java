package com.cybezo.settings.about;

import com.cybezo.baseutils.update.CybezoUpdateListener;
import com.cybezo.baseutils.update.UpdateManager;
import com.cybezo.model.UpdateResponse;

/**
 * Update listener of the about page; one-shot like the others, it hands the result to the UI
 * thread.
 */
class CybezoAboutFragment$1 implements CybezoUpdateListener {
    final CybezoAboutFragment fragment;

    CybezoAboutFragment$1(CybezoAboutFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onUpdateResult(int state, UpdateResponse response) {
        // Removed first, so the listener fires at most once.
        UpdateManager.getInstance(fragment.getActivity()).removeListener(this);
        // The result is dropped when the activity is gone or finishing.
        if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
            fragment.getActivity().runOnUiThread(new CybezoAboutFragment$1$1(this, state, response));
        }
    }
}
