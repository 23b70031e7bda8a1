/*
 * Represents one entry in a local transfer list: a FileItem plus a local path, a transport state
 * string and a sequence index. Each non-default constructor takes the next index from the shared
 * static counter, and equals compares entries by that index alone. Most name, size and date
 * accessors delegate to the wrapped FileItem, returning -1 or null and ignoring writes while it is
 * null. The upload and download checks compare state against Transport_State constant names.
 */
package com.cybezo.model.item;

import android.text.TextUtils;

import com.cybezo.model.DataTypes;
import com.cybezo.utils.SystemHelper;

import java.io.File;
import java.io.Serializable;

public class LocalItem implements Serializable {

    /**
     * Duplicated from the wrapped FileItem's id; setFile_id writes both, and setFileItem
     * overwrites this from the new item.
     */
    private Long file_id;

    /**
     * Holds a Transport_State name(); any other string, or null, makes every is* state check
     * return false.
     */
    private String state;

    private FileItem fileItem;

    private String path;

    private String format;

    private String kind;

    /**
     * Sole key used by equals; assigned from CURRENT_INDEX by each non-default constructor.
     */
    private Long index;

    public long currentCount;

    public long total;

    /**
     * Shared across all instances: a constructor reads the value and then increments it, so the
     * first entry gets 0 and the counter becomes 1. Setting it back to a value already handed out
     * makes later entries equal to earlier ones.
     */
    public static Long CURRENT_INDEX = 0l;


    public LocalItem() {
    }

    /**
     * Leaves fileItem null, so every getter that reads through fileItem returns -1 or null until
     * setFileItem is called.
     */
    public LocalItem(Long file_id) {
        this.index = CURRENT_INDEX++;
        this.file_id = file_id;
    }

    /**
     * Builds a download entry: state starts as download_waitting, and the argument must be
     * non-null because its id is read at once.
     */
    public LocalItem(FileItem fileItem) {
        this.index = CURRENT_INDEX++;
        this.file_id = fileItem.id;
        this.format = fileItem.getPreviewType();
        this.fileItem = fileItem;
        state = DataTypes.Transport_State.download_waitting.name();
    }

    /**
     * Builds an upload-side entry around a fresh FileItem; file_id and state stay null, so
     * isUploadItem is false until setState is called. Size is read from path and the modified time
     * is set only when name is non-empty.
     */
    public LocalItem(String path, long parentFolderId, String name) {
        this.index = CURRENT_INDEX++;
        this.path = path;
        this.fileItem = new FileItem();
        setParent_folder_id(parentFolderId);
        if (!TextUtils.isEmpty(name)) {
            setName(name);
            fileItem.setSize(SystemHelper.getFileSize(path));
            fileItem.setModified_at(SystemHelper.getCurrentTime());
        }
    }

    public static Long getCurrentIndex() {
        return CURRENT_INDEX;
    }

    /**
     * Whole seconds since the epoch; integer division truncates, so 1999 ms gives 1.
     */
    public static long getCurrentTimeSap() {
        return System.currentTimeMillis() / 1000;
    }

    public static void setCurrentIndex(Long currentIndex) {
        CURRENT_INDEX = currentIndex;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof LocalItem) {
            // An entry built with the no-argument constructor has a null index and equals only
            // itself.
            return this.index != null ? this.index.equals(((LocalItem) obj).getIndex()) : obj == this;
        }
        return super.equals(obj);
    }

    public Long getCreated_at() {
        return fileItem != null ? fileItem.getCreated_at() : Long.valueOf(-1l);
    }

    public String getExtension_category() {
        return fileItem != null ? fileItem.getPreview_category() : null;
    }

    public Long getFile_id() {
        return file_id;
    }

    public String getFile_version_key() {
        return fileItem != null ? fileItem.getFile_version_key() : null;
    }

    public FileItem getFileItem() {
        return fileItem;
    }

    public String getFormat() {
        return format;
    }

    public Long getIndex() {
        return index;
    }

    public String getKind() {
        return kind;
    }

    public Long getModified_at() {
        return fileItem != null ? fileItem.getModified_at() : Long.valueOf(-1l);
    }

    public String getName() {
        return fileItem != null ? fileItem.getName() : null;
    }

    public Long getParent_folder_id() {
        return fileItem != null ? fileItem.getParent_folder_id() : null;
    }

    public String getPath() {
        return path;
    }

    public String getPreview_category() {
        return fileItem != null ? fileItem.getPreview_category() : null;
    }

    public Long getSize() {
        return fileItem != null ? fileItem.getSize() : Long.valueOf(-1l);
    }

    public String getState() {
        return state;
    }

    /**
     * Returns the text after the last dot, trimmed, with case kept: "photo.JPG" gives "JPG" and
     * "a." gives an empty string, while ".bashrc" or a name with no dot gives null because
     * dotIndex must be above 0.
     */
    public String getUploadFileProfix() {
        String str = getName();
        if (!TextUtils.isEmpty(str)) {
            int dotIndex = str.lastIndexOf(".");
            if (dotIndex > 0) {
                return str.substring(dotIndex + 1).trim();
            }
        }
        return null;
    }

    public boolean hasSmall_thumbnail_generated() {
        return fileItem != null && fileItem.getSmall_thumbnail_generated();
    }

    public boolean isOfflineSuccess() {
        return DataTypes.Transport_State.download_success.name().equals(state);
    }

    public boolean isUploadFault() {
        return DataTypes.Transport_State.upload_fault.name().equals(state);
    }

    /**
     * True for any of the five upload states; a download state or null gives false.
     */
    public boolean isUploadItem() {
        return DataTypes.Transport_State.upload_ready.name().equals(state)
                || DataTypes.Transport_State.uploading.name().equals(state)
                || DataTypes.Transport_State.upload_fault.name().equals(state)
                || DataTypes.Transport_State.upload_success.name().equals(state)
                || DataTypes.Transport_State.upload_waitting.name().equals(state);
    }

    public boolean isUploadSuccess() {
        return DataTypes.Transport_State.upload_success.name().equals(state);
    }

    public void setCreated_at(Long created_at) {
        if (fileItem != null)
            fileItem.setCreated_at(created_at);
    }

    public void setExtension_category(String extension_category) {
        if (fileItem != null)
            fileItem.setExtension_category(extension_category);
    }

    public void setFile_id(Long file_id) {
        this.file_id = file_id;
        if (fileItem != null)
            fileItem.setId(file_id);
    }

    public void setFile_version_key(String file_version_key) {
        if (fileItem != null)
            fileItem.setFile_version_key(file_version_key);
    }

    /**
     * The argument must be non-null; file_id and format are replaced from it, discarding any
     * earlier file_id.
     */
    public void setFileItem(FileItem fileItem) {
        this.fileItem = fileItem;
        this.file_id = fileItem.getId();
        this.format = fileItem.getPreviewType();
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setIndex(Long index) {
        this.index = index;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public void setModified_at(Long modified_at) {
        if (fileItem != null)
            fileItem.setModified_at(modified_at);
    }

    public void setName(String name) {
        if (fileItem != null)
            fileItem.setName(name);
    }

    public void setParent_folder_id(long parent_folder_id) {
        if (fileItem != null) {
            fileItem.setParent_folder_id(parent_folder_id);
        }
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPreview_category(String preview_category) {
        if (fileItem != null)
            fileItem.setPreview_category(preview_category);
    }

    public void setShared(Integer shared) {
        if (fileItem != null)
            fileItem.setShared(shared);
    }

    public void setSize(long size) {
        if (fileItem != null)
            fileItem.setSize(size);
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * The path is checked for null and for existence on disk before the extension, and the
     * extension must match the jpeg, jpg or bmp constant names exactly, so "IMG.JPG" gives false
     * because "JPG" differs in case from "jpg".
     */
    public boolean shouldShowIconByPath() {
        String fileProfix = getUploadFileProfix();
        return getPath() != null && new File(getPath()).exists() && (DataTypes.FileTypes.jpeg.name().equals(fileProfix)
                || DataTypes.FileTypes.jpg.name().equals(fileProfix) || DataTypes.FileTypes.bmp.name().equals(fileProfix));
    }

    @Override
    public String toString() {
        return index + " " + path + " " + getName();
    }
}
