/*
 * Button handler of the version-too-low box. It closes the box and starts a fresh update check
 * whose result goes to a VersionTooLowUpdateListener.
 */
package com.cybezo.baseutils.update;

import android.view.View;

class ShowVersionTooLowClickListener implements View.OnClickListener {
    final UpdateManager manager;

    ShowVersionTooLowClickListener(UpdateManager updateManager) {
        super();
        manager = updateManager;
    }

    @Override
    public void onClick(View view) {
        VersionTooLowUpdateListener listener = new VersionTooLowUpdateListener(this);
        manager.messageBox.dismiss();
        // context is the application context set by getInstance.
        if (manager.context != null) {
            manager.checkUpdateWithListener(listener);
        }

    }
}
