/*
 * Backs a list of cloud file and folder items, local transfer items and search results, drawing
 * every row as a FileItemMenuBar. It tracks two separate kinds of state: the one row whose menu
 * bar is expanded (selectedItem with selectedMenuBar), and the multi-select set keyed by item id.
 * Rows call back into the adapter through onExpand, onCollapse and updateSelection. Those
 * callbacks keep that state current and pass changes on to the expand and select-change listeners.
 * Most mutators edit the shared FileItemsList and then call notifyDataSetChanged so getView
 * rebinds the rows. Animated removals change the data only after the last row animation ends.
 */
package com.cybezo.folderlist.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cybezo.anim.CybezoAnimationUtils;
import com.cybezo.anim.SimpleAnimationListener;
import com.cybezo.folderlist.PermissionsManager;
import com.cybezo.folderlist.callback.OnListSelectChangeListener;
import com.cybezo.folderlist.filemenuibar.FileItemMenuBar;
import com.cybezo.folderlist.filemenuibar.listener.OnExpandStatusChangedListener;
import com.cybezo.folderlist.filemenuibar.listener.OnItemClickedListener;
import com.cybezo.folderlist.filemenuibar.listener.OnItemMenuClickedListener;
import com.cybezo.folderlist.filemenuibar.listener.OnItemSelectedStateChangeListener;
import com.cybezo.folderlist.filemenuibar.listener.OnTransferEventChangeListener;
import com.cybezo.model.SearchItem;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.item.LocalItem;
import com.cybezo.utils.AppDebug;
import com.cybezo.utils.FileItemsList;
import com.nineoldandroids.animation.Animator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements both row listener interfaces so that every row it builds registers the adapter itself
 * for expand, collapse and checkbox events.
 */
public class FileListAdapter extends BaseAdapter implements OnExpandStatusChangedListener,
        OnItemSelectedStateChangeListener<BaseItem> {

    protected Context context;
    protected FileItemsList items = new FileItemsList();

    protected OnListSelectChangeListener selectChangeListener;
    /**
     * Multi-select set keyed by getId, so two items with equal ids count as one selection; a later
     * put replaces the earlier item.
     */
    protected Map<Long, BaseItem> selectedItems = new HashMap<>();
    protected boolean multiSelectMode = false;
    private OnItemClickedListener itemClickListener;
    private OnItemMenuClickedListener itemMenuClickListener;
    private OnTransferEventChangeListener transferEventListener;
    private OnItemExpandListener expandListener;
    /**
     * The single item whose row menu is expanded, or null; independent of the multi-select set.
     */
    private BaseItem selectedItem = null;
    /**
     * Row view currently showing selectedItem's open menu; getView re-points it whenever a
     * recycled view is bound at that item's position.
     */
    protected FileItemMenuBar selectedMenuBar;
    /**
     * Drives both the label and whether rows can expand at all, via setExpandable in each getView
     * path.
     */
    protected boolean labelVisible = true;
    /**
     * When true, file and search-free BaseItem rows are enabled only if PermissionsManager allows
     * upload for the item's parsed permissions.
     */
    protected boolean permissionCheck = false;

    public FileListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Toggles multi-select mode on any row long-press; returning true consumes the event. It is
     * installed only when a select-change listener exists.
     */
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            setMultiSelectMode(!isMultiSelectMode());
            return true;
        }
    };

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Yields null rather than throwing for negative, past-end or empty-list positions;
        // getPositionById and getPositionByFileId rely on this when scanning.
        return position < 0 || items == null || items.size() <= 0 || position >= items.size() ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // BaseItem rows use their id, LocalItem rows their index, anything else or an empty list
        // gives -1.
        return items != null && items.size() > 0 ? items.get(position) instanceof BaseItem ? ((BaseItem) items.get(position)).getId() : items.get(position) instanceof LocalItem ? ((LocalItem) items.get(position)).getIndex() : -1 : -1;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);

        // Type codes used by getView: 2 for SearchItem, 1 for LocalItem, 0 for everything else;
        // the SearchItem test is checked first.
        return item instanceof SearchItem ? 2 : item instanceof LocalItem ? 1 : 0;

    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        int viewType = getItemViewType(position);
        View view;
        if (viewType == 1) {
            view = getLocalItemView(position, v);
        } else if (viewType == 2) {
            view = getSearchItemView(position, v);
        } else {
            view = getFileItemView(position, v);
        }
        return view;
    }

    /**
     * Fires listener once, after every view's remove animation has ended. The count sits in a
     * one-element array so the anonymous listener can decrement it; with 3 views it goes 3, 2, 1,
     * 0 and calls through on the third end. Callers send empty view lists down the direct path
     * instead.
     */
    private void animateViews(ArrayList<View> views, final Animator.AnimatorListener listener) {
        int size = views.size();
        final int[] remaining = {size};
        SimpleAnimationListener lastEnd = new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (--remaining[0] == 0) {
                    listener.onAnimationEnd(animation);
                }
            }
        };
        for (int i = 0; i < size; i++) {
            View view = views.get(i);
            CybezoAnimationUtils.animateRemove(context, view, lastEnd);
        }
    }

    /**
     * For each removed item, drops it from the list, clears the expanded state if it was the open
     * row, and deselects it, so the select-change listener hears once per item before the single
     * redraw.
     */
    private void removeItems(List<BaseItem> removedItems) {
        if (removedItems != null && !removedItems.isEmpty()) {
            for (BaseItem item : removedItems) {
                items.remove(item);
                if (selectedMenuBar != null && selectedItem != null && selectedItem.equals(item)) {
                    selectedMenuBar = null;
                    selectedItem = null;
                }
                updateSelection(item, false);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Binds a search result row; mirrors getFileItemView except that no permission check is
     * applied.
     */
    private View getSearchItemView(int position, View v) {
        SearchItem item = (SearchItem) items.get(position);
        View view = v;
        if (view == null) {
            view = new FileItemMenuBar(context);
        }

        ((FileItemMenuBar) view).setLabelVisible(labelVisible);
        ((FileItemMenuBar) view).bindSearchItem(item);
        ((FileItemMenuBar) view).setOnExpandStatusChangedListener(this);
        if (itemClickListener != null) {
            ((FileItemMenuBar) view).setOnItemClickedListener(itemClickListener);
        }

        if (itemMenuClickListener != null) {
            ((FileItemMenuBar) view).setOnItemMenuClickedListener(itemMenuClickListener);
        }
        ((FileItemMenuBar) view).setOnItemSelectedStateChangeListener(this);
        ((FileItemMenuBar) view).setCheckable(isMultiSelectMode());
        // Checkbox state is set only in multi-select mode; outside it setCheckable(false) hides
        // the box anyway.
        if (isMultiSelectMode()) {
            ((FileItemMenuBar) view).setChecked(isSelected(item));
        }

        if (selectChangeListener != null) {
            view.setOnLongClickListener(longClickListener);
        }

        // indexOf returns -1 when nothing is expanded, so no row shows its menu bar; the matching
        // row is recorded as the open menu bar because its view may be a recycled one.
        int index = items.indexOf(selectedItem);
        ((FileItemMenuBar) view).setMenubarVisible(position == index ? View.VISIBLE : View.GONE);
        if (position == index) {
            selectedMenuBar = (FileItemMenuBar) view;
        }
        ((FileItemMenuBar) view).setExpandable(labelVisible);
        return view;
    }

    /**
     * Linear scan for the first FileItem whose non-null id equals id after unboxing; returns -1
     * when none matches. Rows of other types are skipped.
     */
    public int getPositionById(long id) {

        for (int i = 0; i < getCount(); i++) {
            Object obj = getItem(i);
            if (obj == null || !(obj instanceof FileItem)) {
                continue;
            }

            if (((FileItem) obj).getId() == null) {
                continue;
            }


            if (((FileItem) obj).getId() == id) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Binds a cloud file or folder row; the view is reused when supplied and only created when
     * null.
     */
    protected View getFileItemView(int position, View v) {
        BaseItem item = (BaseItem) items.get(position);
        View view = v;
        if (view == null) {
            view = new FileItemMenuBar(context);
        }

        ((FileItemMenuBar) view).setLabelVisible(labelVisible);
        ((FileItemMenuBar) view).bindItem(item);
        ((FileItemMenuBar) view).setOnExpandStatusChangedListener(this);
        if (itemClickListener != null) {
            ((FileItemMenuBar) view).setOnItemClickedListener(itemClickListener);
        }

        if (itemMenuClickListener != null) {
            ((FileItemMenuBar) view).setOnItemMenuClickedListener(itemMenuClickListener);
        }
        ((FileItemMenuBar) view).setOnItemSelectedStateChangeListener(this);
        ((FileItemMenuBar) view).setCheckable(isMultiSelectMode());
        if (isMultiSelectMode()) {
            ((FileItemMenuBar) view).setChecked(isSelected(item));
        }

        if (selectChangeListener != null) {
            view.setOnLongClickListener(longClickListener);
        }

        int index = items.indexOf(selectedItem);
        ((FileItemMenuBar) view).setMenubarVisible(position == index ? View.VISIBLE : View.GONE);
        if (position == index) {
            selectedMenuBar = (FileItemMenuBar) view;
        }
        ((FileItemMenuBar) view).setExpandable(labelVisible);
        // The disable state is written only while the check is on, so turning it off later leaves
        // a recycled view's last enabled state unchanged.
        if (permissionCheck) {
            view.setEnabled(PermissionsManager.canUpload(item.parsePermissions()));
        }
        return view;
    }


    public FileItemsList getItems() {
        return items;
    }

    /**
     * An out-of-range pos is ignored, but the list still redraws.
     */
    public void setItem(int pos, BaseItem item) {
        if (pos >= 0 && pos < getCount()) {
            items.set(pos, item);
        }

        notifyDataSetChanged();
    }

    /**
     * A null item returns without redrawing; an out-of-range pos is ignored but still redraws.
     */
    public void setLocalItem(int pos, LocalItem item) {
        if (item == null) {
            return;
        }
        if (pos >= 0 && pos < getCount()) {
            items.set(pos, item);
        }
        notifyDataSetChanged();
    }

    /**
     * Remembers the expanded item and its menu bar, collapsing the previously expanded one,
     * and notifies the expand listener.
     *
     * @param view view
     * @param item item
     */
    public void setSelectedItem(View view, BaseItem item) {
        // Collapses the previously open row only when a different view expands; expanding the same
        // view again leaves it open.
        if (selectedMenuBar != null && view != selectedMenuBar) {
            selectedMenuBar.collapseMenu();
        }

        selectedItem = item;
        // Position reported to the expand listener; -1 if the item is not in the list.
        int index = items.indexOf(selectedItem);
        selectedMenuBar = (FileItemMenuBar) view;

        if (expandListener != null) {
            expandListener.onExpandStatusChanged(true, index);
        }

    }

    @Override
    public void onCollapse(View view, Object item) {
        // Routed to clearSelectedItem, which ignores collapses of rows that are no longer the
        // expanded one.
        clearSelectedItem(view, (BaseItem) item);
    }

    public void setItemExpandListener(OnItemExpandListener expandListener) {
        this.expandListener = expandListener;
    }

    public void setSelectChangeListener(OnListSelectChangeListener selectChangeListener) {
        this.selectChangeListener = selectChangeListener;
    }

    public void setItemClickListener(OnItemClickedListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setItemMenuClickListener(OnItemMenuClickedListener itemMenuClickListener) {
        this.itemMenuClickListener = itemMenuClickListener;
    }

    public void setTransferEventListener(OnTransferEventChangeListener transferEventListener) {
        this.transferEventListener = transferEventListener;
    }

    /**
     * Adds or removes by id, then reports three flags. Example: selecting one folder gives
     * onSelectChange(true, false, true); deselecting it gives (false, false, false).
     */
    @Override
    public void updateSelection(BaseItem baseItem, boolean selected) {
        if (selected) {
            selectedItems.put(baseItem.getId(), baseItem);
        } else {
            selectedItems.remove(baseItem.getId());
        }

        if (selectChangeListener != null) {
            selectChangeListener.onSelectChange(!selectedItems.isEmpty(), hasFilesSelected(), hasFoldersSelected());
        }
    }

    /**
     * Removal is by equality; a null item returns without redrawing.
     */
    public void removeLocalItem(LocalItem item) {
        if (item == null) {
            return;
        }

        items.remove(item);

        notifyDataSetChanged();
    }

    /**
     * Keeps the adapter's own list instance and refills it from the argument; null just empties
     * it.
     */
    public void setItems(FileItemsList items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void addLocalItems(ArrayList<LocalItem> items) {
        this.items.addLocalItems(items);
        notifyDataSetChanged();
    }

    /**
     * With no views to animate, or null removedItems, the data is removed straight away. In both
     * paths runnable runs only after removal and redraw.
     */
    public void removeItemsWithAnimation(ArrayList<View> views, final List<BaseItem> removedItems, final Runnable runnable) {
        if (views == null || views.isEmpty() || removedItems == null) {
            removeItems(removedItems);
            if (runnable != null) {
                runnable.run();
            }
            return;
        }

        animateViews(views, new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                removeItems(removedItems);

                if (runnable != null) {
                    runnable.run();
                }
            }
        });

    }

    /**
     * With sortByType, items go into folder and file groups; an item is kept only when isFolder
     * agrees with its class, and any other item is dropped. Without it the list is inserted
     * unchanged.
     */
    public void addItems(ArrayList<BaseItem> list, boolean sortByType, boolean atStart) {
        if (sortByType) {
            ArrayList<FileItem> fileItems = new ArrayList<>();
            ArrayList<FolderItem> folderItems = new ArrayList<>();
            for (BaseItem item : list) {
                if (item.isFolder() && item instanceof FolderItem) {
                    folderItems.add((FolderItem) item);
                } else if (!item.isFolder() && item instanceof FileItem) {
                    fileItems.add((FileItem) item);
                }
            }


            // At the start, new folders go before the first existing folder, or at 0 if there is
            // none. New files go before the first existing file, or at the end. Example: [F1, f1]
            // plus F2, f2 gives [F2, F1, f1], then [F2, F1, f2, f1].
            if (atStart) {
                if (folderItems.size() > 0) {
                    int folderPosition = items.getFirstPositionByClazz(FolderItem.class);
                    if (folderPosition < 0) {
                        folderPosition = 0;
                    }

                    items.addAll(folderPosition, folderItems);
                }

                if (fileItems.size() > 0) {
                    int filePosition = items.getFirstPositionByClazz(FileItem.class);

                    if (filePosition < 0) {
                        items.addAll(fileItems);
                    } else {
                        items.addAll(filePosition, fileItems);
                    }

                }
            } else {
                if (folderItems.size() > 0) {
                    // Not atStart: new folders go just after the last existing folder. Example:
                    // [F1, F2, f1] plus F3 gives [F1, F2, F3, f1]. Files always go at the end.
                    // With no folder yet, -1 + 1 puts them at the start.
                    int folderPosition = items.getLastPositionByClazz(FolderItem.class) + 1;
                    items.addAll(folderPosition, folderItems);
                }

                if (fileItems.size() > 0) {
                    items.addAll(fileItems);

                }
            }
        } else {
            // Unsorted insertion keeps the argument's order, either at the front or appended.
            if (atStart) {
                this.items.addAll(0, list);
            } else {
                this.items.addAll(list);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Upload items are removed by equality; other local items are found by file id and removed by
     * position, and unmatched ones are skipped. The list redraws even when nothing was removed.
     */
    public void removeLocalItems(List<LocalItem> removedItems) {
        if (removedItems != null && !removedItems.isEmpty()) {
            for (LocalItem item : removedItems) {
                if (item.isUploadItem()) {
                    this.items.remove(item);
                } else {
                    int position = getPositionByFileId(item.getFile_id());
                    if (position >= 0) {
                        this.items.remove(position);
                    }
                }
            }
        }

        notifyDataSetChanged();
    }

    public void setPermissionCheck(boolean permissionCheck) {
        this.permissionCheck = permissionCheck;
    }

    /**
     * Skips items already present by equals; duplicates within the arguments are also skipped,
     * since the first copy is added before the next is checked.
     */
    public void addUniqueItems(BaseItem... items) {
        for (BaseItem item : items) {
            if (!this.items.contains(item)) {
                this.items.add(item);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Membership is by id, so a different instance with the same id counts as selected.
     */
    public boolean isSelected(BaseItem item) {
        return selectedItems != null && selectedItems.containsKey(item.getId());
    }

    /**
     * Same scan as getPositionById but over LocalItem file ids, skipping rows without one.
     */
    public int getPositionByFileId(long fileId) {

        for (int i = 0; i < getCount(); i++) {
            Object obj = getItem(i);
            if (obj == null || !(obj instanceof LocalItem)) {
                continue;
            }

            if (((LocalItem) obj).getFile_id() == null) {
                continue;
            }


            if (((LocalItem) obj).getFile_id() == fileId) {
                return i;
            }
        }

        return -1;
    }

    public int indexOfItem(BaseItem item) {

        return items != null ? items.indexOf(item) : -1;
    }

    public int indexOfLocalItem(LocalItem localItem) {
        return items != null ? items.indexOf(localItem) : -1;
    }

    /**
     * Binds a local transfer row. Local rows are never checkable, get no long-press or permission
     * check, and do not receive the label setting.
     */
    protected View getLocalItemView(int position, View v) {
        LocalItem item = (LocalItem) items.get(position);

        // Prefer the live instance held by the upload queue, if any
        LocalItem queuedItem = com.renvanix.upload.UploadQueueManager.findItemByIndex(item.getIndex());
        if (queuedItem != null) {
            AppDebug.debug("FileListAdapter", "=========================================>>>>> in upload Queue " + queuedItem);
            item = queuedItem;
        }

        View view = v;
        if (view == null) {
            view = new FileItemMenuBar(context);
        }

        ((FileItemMenuBar) view).bindLocalItem(item);
        ((FileItemMenuBar) view).setOnExpandStatusChangedListener(this);
        if (itemClickListener != null) {
            ((FileItemMenuBar) view).setOnItemClickedListener(itemClickListener);
        }

        if (itemMenuClickListener != null) {
            ((FileItemMenuBar) view).setOnItemMenuClickedListener(itemMenuClickListener);
        }

        if (transferEventListener != null) {
            ((FileItemMenuBar) view).setOnTransferEventChangeListener(transferEventListener);
        }

        ((FileItemMenuBar) view).setCheckable(false);
        // Same open-menu tracking as the other row types.
        int index = items.indexOf(selectedItem);
        ((FileItemMenuBar) view).setMenubarVisible(position == index ? View.VISIBLE : View.GONE);
        if (position == index) {
            selectedMenuBar = (FileItemMenuBar) view;
        }
        ((FileItemMenuBar) view).setExpandable(labelVisible);
        return view;
    }

    /**
     * Clears only if item is the expanded item, so a late collapse of an older row cannot close
     * the newer one. The view argument is not used.
     */
    public void clearSelectedItem(View view, BaseItem item) {
        if (selectedItem != null) {
            if (selectedItem.equals(item)) {
                selectedMenuBar = null;
                selectedItem = null;
            }
        } else {
            // With nothing expanded, a leftover menu bar reference is dropped as well.
            selectedMenuBar = null;
            selectedItem = null;
        }


    }

    @Override
    public void onExpand(View view, Object item) {
        // Called by a row when its menu opens; the row passes its own view and bound item.
        setSelectedItem(view, (BaseItem) item);
    }


    /**
     * A null list is ignored without a redraw.
     */
    public void appendItems(FileItemsList list) {
        if (list != null) {
            items.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * Same flow as removeItemsWithAnimation, with removal by upload flag or file id.
     */
    public void removeLocalItemsWithAnimation(ArrayList<View> views, final List<LocalItem> removeSubFiles, final Runnable runnable) {
        if (views == null || views.isEmpty() || removeSubFiles == null) {
            removeLocalItems(removeSubFiles);
            if (runnable != null) {
                runnable.run();
            }
            return;
        }

        animateViews(views, new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                removeLocalItems(removeSubFiles);

                if (runnable != null) {
                    runnable.run();
                }
            }
        });
    }

    /**
     * Leaving the mode empties the selection without notifying the select-change listener; the
     * redraw updates every row's checkbox visibility.
     */
    public void setMultiSelectMode(boolean multiSelectMode) {
        this.multiSelectMode = multiSelectMode;

        if (!multiSelectMode) {
            selectedItems.clear();
        }

        this.notifyDataSetChanged();
    }

    /**
     * True once any selected item is not a folder; false for an empty selection.
     */
    public boolean hasFilesSelected() {
        for (BaseItem item : selectedItems.values()) {
            if (!item.isFolder()) {
                return true;
            }
        }

        return false;
    }

    public int getLocalPosition(long fileId) {
        return items.getLocalPosition(fileId);
    }

    /**
     * Redraws only when the list reports that it replaced a matching entry.
     */
    public void updateItem(BaseItem item) {
        if (items.set(item)) {
            notifyDataSetChanged();
        }
    }

    /**
     * Redraws so each row picks up both label visibility and expandability.
     */
    public void setLabelVisible(boolean labelVisible) {
        this.labelVisible = labelVisible;
        notifyDataSetChanged();
    }

    /**
     * In this adapter it is called only from setSelectedItem, with expanded true and the item's
     * position or -1.
     */
    public interface OnItemExpandListener {

        /**
         * Receives the expansion state and the list position of the affected item.
         */
        void onExpandStatusChanged(boolean expanded, int position);

    }

    /**
     * True once any selected item is a folder; false for an empty selection.
     */
    public boolean hasFoldersSelected() {
        for (BaseItem item : selectedItems.values()) {
            if (item.isFolder()) {
                return true;
            }
        }

        return false;
    }

    public boolean isMultiSelectMode() {
        return multiSelectMode;
    }

    /**
     * Returns a new list each call, in HashMap iteration order rather than list order.
     */
    public List<BaseItem> getSelectedItems() {
        List<BaseItem> selectedList = new ArrayList<>();
        selectedList.addAll(selectedItems.values());
        return selectedList;
    }

    /**
     * Empties the selection but stays in multi-select mode and does not notify the select-change
     * listener.
     */
    public void clearSelection() {
        this.selectedItems.clear();
        this.notifyDataSetChanged();
    }


}
