package com.cybezo.folderlist;

/**
 * Told when a folder page has loaded its items.
 */
public interface PageResourceLoadedListener {
    /**
     * Called when a page's load ends; loaded gives the outcome for that page.
     */
    void onPageResourceLoaded(int page, boolean loaded);
}
