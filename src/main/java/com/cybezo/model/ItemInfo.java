/*
 * Extends JSONItem with the parent folder, the folder path, a sharing flag, a sequence id and a
 * deleted flag. convertToPath is the only method with logic: it maps the path array to FolderItem
 * objects.
 */
package com.cybezo.model;

import com.cybezo.model.item.FolderItem;
import com.cybezo.model.item.JSONItem;

import java.util.ArrayList;

public class ItemInfo extends JSONItem {
    protected Folder parent;
    protected Folder[] path;
    protected boolean allow_share_on;

    /**
     * Returns null, not an empty list, when path is null. An empty array yields an empty list, and
     * array order is kept, with each entry converted by convertToFolder.
     */
    public ArrayList<FolderItem> convertToPath() {
        ArrayList<FolderItem> folder_infos = null;
        if (path != null) {
            folder_infos = new ArrayList<FolderItem>();
            for (Folder folder : path) {
                folder_infos.add(folder.convertToFolder());
            }
        }
        return folder_infos;
    }

    public Folder getParent() {
        return parent;
    }

    public Folder[] getPath() {
        return path;
    }

    protected long sequence_id;
    protected boolean is_deleted;

    public boolean isAllow_share_on() {
        return allow_share_on;
    }

    public long getSequence_id() {
        return sequence_id;
    }

    public boolean is_deleted() {
        return is_deleted;
    }

    public void setIs_deleted(boolean is_deleted) {
        this.is_deleted = is_deleted;
    }

    public void setAllow_share_on(boolean allow_share_on) {
        this.allow_share_on = allow_share_on;
    }

    public void setParent(Folder parent) {
        this.parent = parent;
    }

    public void setPath(Folder[] path) {
        this.path = path;
    }

    public void setSequence_id(long sequence_id) {
        this.sequence_id = sequence_id;
    }
}
