/*
 * Holds one search hit: the item fields inherited from BaseItem, plus search extras (hit word,
 * highlighted name, hit count) and the folder and file attributes that a hit may carry.
 * convertToFile and convertToFolder copy the inherited fields, plus the file-only or folder-only
 * attributes, into a new FileItem or FolderItem, and leave the search extras behind. The Boolean
 * flags can be null, and the predicate methods read null as false. Folder kinds are matched by
 * comparing folder_type with the FOLDER_TYPE constant names.
 */
package com.cybezo.model;

import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;

public class SearchItem extends BaseItem {
    public String hit_word;//关键字
    public String action_type;  //操作
    public String folder_type;  //文件夹类型
    public String action_user;  //操作者

    /**
     * Neither conversion method carries this over.
     */
    public FolderItem parent;

    /**
     * These are boxed Booleans, so null means the value was never set. The getters return that
     * null, while isCollaberFolder treats it as false.
     */
    public Boolean is_invited_collab_folder;//是否是协作邀请过来的Folder
    public Boolean is_owned_collab_folder;//是否是拥有的协作共享Folder

    public String extension_category;//文件格式分类
    public String preview_category;//预览类型
    public String file_version_key;//用户获取文件缩略图

    public Boolean median_thumbnail_generated;//文件媒体缩略图状态
    public Boolean small_thumbnail_generated;//文件小缩略图状态

    public String content;
    public String highlighted_name;
    public int hit_num;
    public Boolean is_external_collab_folder;//是否是外部协作共享文件夹

    /**
     * 文件夹分类
     */
    enum FOLDER_TYPE {
        /**
         * Only the names of these constants are used, as strings compared against folder_type;
         * renaming one changes which values isDepartmentFolder matches.
         */
        normal,
        department_main,
        department_common
    }

    /**
     * Copies the inherited item fields plus the thumbnail flags, extension and preview categories
     * and file_version_key. The folder flags, folder_type, parent and the search extras are not
     * set on the result.
     */
    public FileItem convertToFile() {
        FileItem fileItem = new FileItem();
        fileItem.setId(id);
        fileItem.setParent_folder_id(parent_folder_id);
        fileItem.setType(type);
        fileItem.setName(name);
        fileItem.setSize(size);
        fileItem.setCreated_at(created_at);
        fileItem.setModified_at(modified_at);
        fileItem.setPermissions(permissions);
        fileItem.setDescription(description);
        fileItem.setIs_frequently_used_item(is_frequently_used_item);
        fileItem.setIn_trash(in_trash);
        fileItem.setFrequently_used_item_id(frequently_used_item_id);
        fileItem.setShared(shared);
        fileItem.setUser_id(user_id);
        fileItem.setDeleted_at(deleted_at);
        fileItem.setTags(tags);
        fileItem.setLock_user(lock_user);
        fileItem.setSmall_thumbnail_generated(small_thumbnail_generated);
        fileItem.setMedian_thumbnail_generated(median_thumbnail_generated);
        fileItem.setExtension_category(extension_category);
        fileItem.setPreview_category(preview_category);
        fileItem.setFile_version_key(file_version_key);
        return fileItem;
    }

    /**
     * Copies the same inherited fields as convertToFile, then the three collab flags and
     * folder_type. The thumbnail, category and search fields are left unset.
     */
    public FolderItem convertToFolder() {
        FolderItem folderItem = new FolderItem();
        folderItem.setId(id);
        folderItem.setParent_folder_id(parent_folder_id);
        folderItem.setType(type);
        folderItem.setName(name);
        folderItem.setSize(size);
        folderItem.setCreated_at(created_at);
        folderItem.setModified_at(modified_at);
        folderItem.setPermissions(permissions);
        folderItem.setDescription(description);
        folderItem.setIs_frequently_used_item(is_frequently_used_item);
        folderItem.setIn_trash(in_trash);
        folderItem.setFrequently_used_item_id(frequently_used_item_id);
        folderItem.setShared(shared);
        folderItem.setUser_id(user_id);
        folderItem.setDeleted_at(deleted_at);
        folderItem.setTags(tags);
        folderItem.setLock_user(lock_user);
        folderItem.setIs_invited_collab_folder(is_invited_collab_folder);
        folderItem.setIs_owned_collab_folder(is_owned_collab_folder);
        folderItem.setIs_external_collab_folder(is_external_collab_folder);
        folderItem.setFolder_type(folder_type);
        return folderItem;
    }

    public Boolean getIs_external_collab_folder() {
        return is_external_collab_folder;
    }

    public Boolean getIs_invited_collab_folder() {
        return is_invited_collab_folder;
    }

    public Boolean getIs_owned_collab_folder() {
        return is_owned_collab_folder;
    }

    public boolean isExternalCollabFolder() {
        return is_external_collab_folder != null && is_external_collab_folder;
    }

    /**
     * True when either flag is TRUE. For example, invited null with owned TRUE gives true, and
     * both null gives false. The external flag is not consulted.
     */
    public boolean isCollaberFolder() {
        return (is_invited_collab_folder != null && is_invited_collab_folder)
                || (is_owned_collab_folder != null && is_owned_collab_folder);
    }

    /**
     * Compares folder_type with the constant names, so "department_main" or "department_common"
     * gives true, while "normal", any other string or null gives false.
     */
    public boolean isDepartmentFolder() {
        return folder_type != null && (folder_type.equals(FOLDER_TYPE.department_common.name()) || folder_type.equals(FOLDER_TYPE.department_main.name()));
    }

    public void setIs_external_collab_folder(Boolean is_external_collab_folder) {
        this.is_external_collab_folder = is_external_collab_folder;
    }

    public void setIs_invited_collab_folder(Boolean is_invited_collab_folder) {
        this.is_invited_collab_folder = is_invited_collab_folder;
    }

    public void setIs_owned_collab_folder(Boolean is_owned_collab_folder) {
        this.is_owned_collab_folder = is_owned_collab_folder;
    }

}
