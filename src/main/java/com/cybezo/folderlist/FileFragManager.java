package com.cybezo.folderlist;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;

import com.cybezo.folderlist.common.FileListFragment;
import com.cybezo.model.item.FolderItem;
import com.cybezo.zsyp.R;

import java.util.ArrayList;

/**
 * The stack of a page switcher: one FileListFragment per level of the folder path, root first.
 * The open folder's page is shown; the pages under it stay hidden until the user goes back to
 * them, and the pages above a level are closed when it is shown again.
 */
public abstract class FileFragManager {
    private FrameLayout view;
    private FragmentManager fragmentManager;
    private ArrayList<FolderItem> folderList;
    // Parallel to folderList; a level's page is made when it is first shown.
    private final ArrayList<FileListFragment> fragments = new ArrayList<>();

    protected abstract FileListFragment createFileListFragment(FolderItem folderItem);

    /**
     * The move from one level to another; offset is how far it has gone, 0 to 100.
     */
    protected abstract void updateActionBar(int fromPosition, int toPosition, int offset);

    protected abstract void onFolderChanged(int oldPosition, int newPosition, FolderItem folderItem);

    /**
     * shownBefore: the page was on screen before, so its list may be out of date.
     */
    protected abstract void onFolderShown(int position, FolderItem folderItem, boolean shownBefore);

    public void initialize(Context context) {
        view = new FrameLayout(context);
        // Pages are added into this id, so the view must be in the activity before any folder is
        // shown.
        view.setId(R.id.file_frag_content);
    }

    public View getView() {
        return view;
    }

    /**
     * Shows the last folder of the path. The first list given is kept, so the switcher saves the
     * path on screen; a later path replaces its content.
     */
    public void initFragments(ArrayList<FolderItem> folders, FragmentManager fm) {
        fragmentManager = fm;
        // The first list is kept by reference, so its owner sees every later change to the path.
        if (folderList == null) {
            folderList = folders;
        } else if (folderList != folders) {
            folderList.clear();
            folderList.addAll(folders);
        }
        FragmentTransaction transaction = fm.beginTransaction();
        // Pages restored by the fragment manager or shown for an earlier path are closed.
        for (Fragment fragment : fm.getFragments()) {
            if (fragment instanceof FileListFragment)
                transaction.remove(fragment);
        }
        // Commits even after state is saved, at the cost that the change can be lost if the
        // activity is restored.
        transaction.commitAllowingStateLoss();
        // Every level's page is made again when first shown.
        fragments.clear();
        // An empty path shows nothing. Old and new level are the same here, so onFolderChanged and
        // updateActionBar are not called.
        if (folderList.size() > 0)
            showFolder(folderList.size() - 1, folderList.size() - 1);
    }

    public ArrayList<FolderItem> getFolderList() {
        return folderList;
    }

    public FolderItem getFolderAt(int position) {
        return folderList != null && position >= 0 && position < folderList.size() ? folderList.get(position) : null;
    }

    public FileListFragment getCurrentFragment() {
        return fragments.isEmpty() ? null : fragments.get(fragments.size() - 1);
    }

    /**
     * Opens a folder: one on the path goes back to its level, any other opens a level below the
     * current one. False when there is nothing to show.
     */
    public boolean isValidFolder(FolderItem folderItem) {
        if (folderItem == null || fragmentManager == null)
            return false;
        // The open folder is always the last of the path.
        int current = folderList.size() - 1;
        int position = -1;
        for (int i = 0; i < folderList.size(); i++) {
            // Matched by id, which must not be null; the last match wins.
            if (folderList.get(i).getId().equals(folderItem.getId()))
                position = i;
        }
        // The folder already open: nothing changes.
        if (position == current)
            return false;
        // Not on the path: it becomes a level under the current one. Path root, A, B: opening C
        // gives position 3; opening A goes back to 1 and closes B.
        if (position < 0) {
            folderList.add(folderItem);
            position = folderList.size() - 1;
        }
        showFolder(current, position);
        return true;
    }

    private void showFolder(int oldPosition, int position) {
        FolderItem folderItem = folderList.get(position);
        // Both levels are still on the path here.
        if (oldPosition != position) {
            onFolderChanged(oldPosition, position, folderItem);
            // 100 means the move is complete.
            updateActionBar(oldPosition, position, 100);
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Levels above the target leave the path and their pages are removed.
        while (folderList.size() > position + 1)
            folderList.remove(folderList.size() - 1);
        while (fragments.size() > position + 1) {
            FileListFragment closed = fragments.remove(fragments.size() - 1);
            if (closed != null)
                transaction.remove(closed);
        }
        // Levels never shown get a null slot. After initFragments on a 3-level path the pages are
        // null, null, page; going back to 0 makes page 0 then.
        while (fragments.size() < position + 1)
            fragments.add(null);
        // Lower pages are hidden, not removed, so going back keeps their state.
        for (int i = 0; i < position; i++) {
            if (fragments.get(i) != null)
                transaction.hide(fragments.get(i));
        }
        FileListFragment fragment = fragments.get(position);
        boolean shownBefore = fragment != null;
        if (shownBefore) {
            transaction.show(fragment);
        } else {
            fragment = createFileListFragment(folderItem);
            fragments.set(position, fragment);
            transaction.add(R.id.file_frag_content, fragment);
        }
        transaction.commitAllowingStateLoss();
        // The transaction is only scheduled, so the page may not be attached yet when this runs.
        onFolderShown(position, folderItem, shownBefore);
    }
}
