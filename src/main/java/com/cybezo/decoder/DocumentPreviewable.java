package com.cybezo.decoder;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * Base of the previewers that open a document file. A uri given before the view exists is opened
 * by the previewer once its activity is created; loading, progress and errors are shown by the
 * previewer itself.
 */
public abstract class DocumentPreviewable extends Previewable {
    /**
     * The key the document was opened with, kept so it can be reopened after recreation.
     */
    protected String password;

    public abstract void openDocument(Uri uri, String key);

    /**
     * Shows the message in place of the document and reports the load as failed.
     */
    public abstract void showLoadingMessage(String message);

    public abstract void updateLoadingProgress(String message, int percentage);

    @Override
    public void loadUri(Uri uri, String fileName) {
        // Stored before the view check, so a call made before the view exists is not lost.
        this.uri = uri;
        this.fileName = fileName;
        if (getView() != null) {
            // password may still be null here when no key has been given yet.
            openDocument(uri, password);
        }
    }

    @Override
    public void loadFile(String file) {
        // fileName is the last path segment; e.g. /sdcard/a/b.pdf gives b.pdf.
        loadUri(Uri.fromFile(new File(file)), new File(file).getName());
    }

    /**
     * The page is stored as the last one read of that file, which the previewer shows on opening.
     */
    @Override
    public void loadPage(String file, int index) {
        // The key is "page" plus the file name, e.g. "pageb.pdf". apply() updates the in-memory
        // value at once, so loadFile below already sees the page. getActivity() must not be null
        // here.
        getActivity().getPreferences(Context.MODE_PRIVATE).edit().putInt("page" + new File(file).getName(), index).apply();
        loadFile(file);
    }
}
