package com.cybezo.settings.about;

import android.view.View;

import com.umeng.fb.FeedbackAgent;

/**
 * Opens the Umeng feedback screen from the report row.
 */
class CybezoAboutFragment$3
    implements android.view.View.OnClickListener {
    final CybezoAboutFragment fragment;

    CybezoAboutFragment$3(CybezoAboutFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View view) {
        FeedbackAgent feedbackagent = new FeedbackAgent(fragment.getActivity());
        feedbackagent.d();
    }
}
