package com.cybezo.dialog;

import android.view.View;

import com.cybezo.utils.SystemHelper;

/**
 * Renames a file before it is uploaded, under the title in "Title_Name": only the base name of
 * "text" is edited, and the listener gets the new base name with the old extension (".pdf").
 */
public class ExtersionRenameDialog extends RenameDialog {

    public interface OnRenameActiondoListener {
        void onRename(View view, String name, String extension);
    }

    private String extension;

    public void setRenameListener(final OnRenameActiondoListener renameListener) {
        setOnRenameClicked(new OnRenameClicked() {
            @Override
            public void onRenamed(String name) {
                renameListener.onRename(getEditText(), name, extension);
            }
        });
    }

    @Override
    protected String getDefaultName() {
        String text = getArguments().getString("text");
        String textExtension = SystemHelper.getExtension(text);
        // Set as a side effect; RenameDialog.onAttach calls this, so extension is null before
        // attach. "report.pdf" gives "report" and ".pdf"; a name without an extension gives "",
        // not a lone dot.
        extension = textExtension.length() > 0 ? "." + textExtension : "";
        return SystemHelper.getBaseName(text);
    }
}
