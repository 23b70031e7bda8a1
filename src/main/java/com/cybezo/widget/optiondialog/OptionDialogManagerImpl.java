package com.cybezo.widget.optiondialog;

import android.app.Activity;

/**
 * A screen that can host option dialogs: it owns their manager and the window they are shown in.
 */
public interface OptionDialogManagerImpl {
    /**
     * The activity whose content view the dialogs are added to.
     */
    Activity getHostActivity();

    OptionDialogManager getOptionDialogManager();
}
