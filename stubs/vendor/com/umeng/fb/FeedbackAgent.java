/*
 * Stand-in for the Umeng feedback SDK's FeedbackAgent. The feedback service is not here, so its
 * conversation screen is not opened.
 */
package com.umeng.fb;

import android.content.Context;

public class FeedbackAgent {
    public FeedbackAgent(Context context) {
    }

    /**
     * Opens the feedback conversation.
     */
    public void d() {
    }
}
