package com.cybezo.widget.optiondialog;

import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Keeps the option dialogs showing in one host, newest last, so Back and lookups by tag reach them.
 */
public class OptionDialogManager {
    private final OptionDialogManagerImpl host;
    private final ArrayList<OptionDialog> dialogs = new ArrayList<>();

    public OptionDialogManager(OptionDialogManagerImpl host) {
        this.host = host;
    }

    /**
     * Lays the dialog over the host's content view.
     */
    void attach(OptionDialog dialog) {
        // Removing first moves a dialog that is shown again to the end, so it is listed once and
        // counts as the newest.
        dialogs.remove(dialog);
        dialogs.add(dialog);
        // A dialog still in a parent is not added again, since addView throws for a view that
        // already has a parent.
        if (dialog.getParent() == null) {
            ((ViewGroup) host.getHostActivity().findViewById(android.R.id.content)).addView(dialog,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    void remove(OptionDialog dialog) {
        dialogs.remove(dialog);
    }

    /**
     * The newest showing dialog shown under this tag, or null.
     */
    public OptionDialog findDialog(String tag) {
        // Searched from the end so the newest dialog with the tag wins; dialogs with a null tag
        // never match.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).tag != null && dialogs.get(i).tag.equals(tag)) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    /**
     * Back: closes the newest dialog when it is cancelable. Returns true when a dialog was showing,
     * so a non-cancelable one still keeps Back from the screen.
     */
    public boolean dismissShowingDialog() {
        if (dialogs.isEmpty()) {
            return false;
        }
        OptionDialog dialog = dialogs.get(dialogs.size() - 1);
        if (dialog.cancelable) {
            dialog.dismissDialog();
        }
        return true;
    }

    /**
     * The host is going away: its dialogs are removed at once, without callbacks.
     */
    public void release() {
        // The loop runs over a copy, so it is unaffected if detach changes the list.
        for (OptionDialog dialog : new ArrayList<>(dialogs)) {
            dialog.detach();
        }
        dialogs.clear();
    }
}
