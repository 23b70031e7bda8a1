package com.cybezo.baseutils.update;

import android.view.View;

/**
 * 暂不更新: closes the dialog; the next check offers the version again unless it was ignored.
 */
class TemporaryNotUpdateClickListener implements View.OnClickListener {
    private final NewVersionDialog dialog;

    TemporaryNotUpdateClickListener(NewVersionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.supportFinishAfterTransition();
    }
}
