/*
 * Abstract fragment base for previewing a file or URI. Subclasses load content through loadUri,
 * loadFile or loadPage. The base keeps uri and fileName across state saves and holds listeners for
 * touch, load progress and page creation.
 */
package com.cybezo.decoder;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.cybezo.decoder.listener.OnPageCreatedListener;
import com.cybezo.decoder.listener.OnPreviewSourceLoadedListener;
import com.cybezo.decoder.listener.OnTouchPageListener;

public abstract class Previewable extends Fragment {
    public Uri uri;
    public String fileName;
    public OnTouchPageListener touchListener;
    public OnPreviewSourceLoadedListener progressListener;
    protected OnPageCreatedListener pageCreatedListener;

    /**
     * Defaults to a single page; multi-page previewers can override it.
     */
    public int getPageCount() {
        return 1;
    }

    public abstract void loadUri(Uri uri, String fileName);

    public void setOnPageCreatedListener(OnPageCreatedListener listener) {
        pageCreatedListener = listener;
    }

    public void setOnPreviewSourceLoadedListener(OnPreviewSourceLoadedListener listener) {
        progressListener = listener;
    }

    public void setOnTouchPageListener(OnTouchPageListener listener) {
        touchListener = listener;
    }

    public abstract void loadFile(String file);

    public abstract void loadPage(String file, int index);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the values written under the same keys in onSaveInstanceState; on a fresh start
        // both fields keep whatever was assigned to them.
        if (savedInstanceState != null) {
            uri = savedInstanceState.getParcelable("uri");
            fileName = savedInstanceState.getString("fileName");
        }
    }

    /**
     * Only the touch listener is cleared here; the other listeners stay attached.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        touchListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fires on every resume, not only the first, whenever a listener has been set.
        if (pageCreatedListener != null) {
            pageCreatedListener.onPageCreated();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("uri", uri);
        outState.putString("fileName", fileName);
    }
}
