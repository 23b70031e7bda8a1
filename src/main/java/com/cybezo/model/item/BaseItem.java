/*
 * Holds the fields shared by file and folder items and turns its nested values into flat strings
 * and back: tags and users become JSON text through fastjson, and permission names become a
 * ';'-joined string or Permissions values. isFolder reads the type string and also takes part in
 * equals, so a file and a folder with the same id stay distinct. FileItem and FolderItem add their
 * own fields, and JSONItem in this package reads and writes these protected fields directly.
 */
package com.cybezo.model.item;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.cybezo.model.Tag;
import com.cybezo.model.User;
import com.cybezo.model.permission.Permissions;

import java.io.Serializable;
import java.util.List;

public abstract class BaseItem implements Serializable {
    protected Long id;
    protected Long parent_folder_id;
    protected Long size;
    protected String type;
    protected Long user_id;
    protected Long created_at;
    protected Long modified_at;
    /**
     * Permission names as plain strings; the parsePermissions methods turn them into Permissions
     * values.
     */
    protected String[] permissions;
    protected List<Tag> tags;
    protected String name;
    protected Boolean is_frequently_used_item;
    @Deprecated
    protected Integer frequently_used_item_id;
    protected String description;
    protected User lock_user;
    protected User owned_by;
    protected Boolean in_trash;
    protected Long deleted_at;
    protected Integer shared;
    protected boolean is_share_disabled;

    /**
     * Parses a JSON array into tags. Null or empty input gives null, and so does a parse failure,
     * which is printed and not rethrown.
     */
    public List<Tag> convertJsonToTags(String json) {
        if (json != null && !"".equals(json)) {
            try {
                return JSON.parseArray(json, Tag.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Serializes tags as a JSON array string; with no tags it returns an empty string, which
     * convertJsonToTags reads back as null.
     */
    public String convertTagsToJson() {
        return tags != null ? ((JSONArray) JSON.toJSON(tags)).toJSONString()
                : "";
    }

    /**
     * Equal only when the other item has a non-null id, the same folder or file kind and an equal
     * id. Any object that is not a BaseItem falls back to Object.equals, which is identity.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof BaseItem) {
            BaseItem item = (BaseItem) o;
            return item.getId() != null && item.isFolder() == this.isFolder()
                    && item.getId().equals(this.getId());
        } else {
            return super.equals(o);
        }
    }

    public Long getCreated_at() {
        return created_at;
    }

    public Long getDeleted_at() {
        return deleted_at;
    }

    public String getDescription() {
        return description;
    }

    @Deprecated
    public Integer getFrequently_used_item_id() {
        return frequently_used_item_id;
    }

    public Long getId() {
        return id;
    }

    /**
     * A null in_trash reads as false.
     */
    public boolean getIn_trash() {
        return in_trash != null ? in_trash : false;
    }

    public boolean getIs_frequently_used_item() {
        return is_frequently_used_item != null && is_frequently_used_item;
    }

    public User getLock_user() {
        return lock_user;
    }

    public Long getModified_at() {
        return modified_at;
    }

    public String getName() {
        return name;
    }

    public User getOwned_by() {
        return owned_by;
    }

    public Long getParent_folder_id() {
        return parent_folder_id;
    }

    public String[] getPermissions() {
        return permissions;
    }

    /**
     * Joins the permission names with ';', so {"a", "b"} gives "a;b"; null gives an empty string,
     * which parsePermissions(String) turns into null.
     */
    public String getPermissionsJson() {
        StringBuilder builder = new StringBuilder();
        if (permissions != null) {
            for (int i = 0; i < permissions.length; i++) {
                builder.append(permissions[i]);
                if (i < permissions.length - 1) {
                    builder.append(";");
                }
            }
        }
        return builder.toString();
    }

    /**
     * Returns 0 whatever the shared field holds; setShared still stores the value, and clone and
     * update copy it.
     */
    public Integer getShared() {
        return 0;
    }

    public Long getSize() {
        return size;
    }

    public List<Tag> getTags() {
        return tags;
    }

    public String getType() {
        return type;
    }

    public Long getUser_id() {
        return user_id;
    }

    public boolean isFavorite() {
        return getIs_frequently_used_item();
    }

    public boolean isFolder() {
        return type != null && "folder".equals(type);
    }

    /**
     * True when the flag is set, or when a positive legacy frequently_used_item_id is present;
     * isFavorite reads only the flag.
     */
    public boolean isMarked() {
        return is_frequently_used_item != null && is_frequently_used_item
                || frequently_used_item_id != null
                && frequently_used_item_id > 0;
    }

    public boolean is_share_disabled() {
        return is_share_disabled;
    }

    /**
     * Sets lock_user from JSON text unless the text is null or empty, and returns null in every
     * case.
     */
    public String jsonToLockuser(String json) {
        if (!TextUtils.isEmpty(json))
            lock_user = JSON.parseObject(json, User.class);
        return null;
    }

    /**
     * Same pattern as jsonToLockuser, applied to owned_by.
     */
    public String jsonToOwned_by(String json) {
        if (!TextUtils.isEmpty(json))
            owned_by = JSON.parseObject(json, User.class);
        return null;
    }

    /**
     * Gives lock_user as JSON text, or null when there is none; jsonToLockuser reads that text
     * back.
     */
    public String parseLockUser() {
        String json = null;
        if (lock_user != null) {
            json = JSON.toJSONString(lock_user);
        }
        return json;
    }

    public String parseOwned_by() {
        String json = null;
        if (owned_by != null) {
            json = JSON.toJSONString(owned_by);
        }
        return json;
    }

    public Permissions[] parsePermissions() {
        return parsePermissions(permissions);
    }

    /**
     * Splits a ';'-joined string and maps each part with Permissions.valueOf, while the array
     * overload uses Permissions.create instead. Null or empty input gives null.
     */
    public Permissions[] parsePermissions(String json) {
        if (json != null && !"".equals(json)) {
            String arr[] = json.split(";");
            if (arr != null && arr.length > 0) {
                Permissions permissions[] = new Permissions[arr.length];
                for (int i = 0; i < arr.length; i++) {
                    permissions[i] = Permissions.valueOf(arr[i]);
                }
                return permissions;
            }
        }
        return null;
    }

    /**
     * Maps each name through Permissions.create; a null or empty array gives null, not an empty
     * array.
     */
    public Permissions[] parsePermissions(String[] arr) {
        if (arr != null && arr.length > 0) {
            Permissions permissions[] = new Permissions[arr.length];
            for (int i = 0; i < arr.length; i++) {
                permissions[i] = Permissions.create(arr[i]);
            }
            return permissions;
        }
        return null;
    }

    /**
     * Splits a ';'-joined string back into names, the reverse of getPermissionsJson; null or empty
     * input gives null.
     */
    public String[] parsePermissionsasArray(String json) {
        if (json != null && !"".equals(json)) {
            return json.split(";");
        }
        return null;
    }

    public void setCreated_at(Long created_at) {
        this.created_at = created_at;
    }

    public void setDeleted_at(Long deleted_at) {
        this.deleted_at = deleted_at;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Deprecated
    public void setFrequently_used_item_id(Integer frequently_used_item_id) {
        this.frequently_used_item_id = frequently_used_item_id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIn_trash(Boolean in_trash) {
        this.in_trash = in_trash;
    }

    public void setIs_frequently_used_item(Boolean is_frequently_used_item) {
        this.is_frequently_used_item = is_frequently_used_item;
    }

    public void setIs_share_disabled(boolean is_share_disabled) {
        this.is_share_disabled = is_share_disabled;
    }

    public void setLock_user(User lock_user) {
        this.lock_user = lock_user;
    }

    public void setModified_at(Long modified_at) {
        this.modified_at = modified_at;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOwned_by(User owned_by) {
        this.owned_by = owned_by;
    }

    public void setParent_folder_id(Long parent_folder_id) {
        this.parent_folder_id = parent_folder_id;
    }

    public void setPermissions(String[] permissions) {
        this.permissions = permissions;
    }

    public void setShared(Integer shared) {
        this.shared = shared;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public void setTags(List<Tag> tags) {
        this.tags = tags;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUser_id(Long user_id) {
        this.user_id = user_id;
    }

}
