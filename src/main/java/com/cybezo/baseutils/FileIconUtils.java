/*
 * Works out a file or folder type for list items from their folder flags or the extension after
 * the last dot in the name. It converts collaborator roles to and from their localized labels, and
 * picks image-previewable files out of item lists. An extension becomes a type only if its
 * lower-cased text exactly matches a FileTypes constant name; anything else falls back to others.
 * All methods are static and keep no state, so they can be called in any order.
 */
package com.cybezo.baseutils;

import android.content.Context;

import com.cybezo.filecache.CybezoFileCache;
import com.cybezo.model.DataTypes.FileTypes;
import com.cybezo.model.SearchItem;
import com.cybezo.model.collabrole.CollaberRole;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.zsyp.R;

import java.util.ArrayList;

public class FileIconUtils {

    /**
     * Folders are checked first, and the subtype checks run in a fixed order: department, then
     * external collaboration, then ordinary collaboration. A folder that is both department and
     * collaboration is reported as department_folder. A folder that is neither a FolderItem nor a
     * SearchItem, or that has none of the three flags, stays plain folder.
     */
    public static FileTypes getFileType(BaseItem item) {
        FileTypes type = FileTypes.others;
        if (item.isFolder()) {
            type = FileTypes.folder;
            if (item instanceof FolderItem) {
                FolderItem folder = (FolderItem) item;
                if (folder.isDepartmentFolder()) {
                    type = FileTypes.department_folder;
                } else if (folder.isExternalCollabFolder()) {
                    type = FileTypes.external_collab_folder;
                } else if (folder.isCollaberFolder()) {
                    type = FileTypes.collab_folder;
                }
            } else if (item instanceof SearchItem) {
                SearchItem folder = (SearchItem) item;
                if (folder.isDepartmentFolder()) {
                    type = FileTypes.department_folder;
                } else if (folder.isExternalCollabFolder()) {
                    type = FileTypes.external_collab_folder;
                } else if (folder.isCollaberFolder()) {
                    type = FileTypes.collab_folder;
                }
            }
        } else if (item.getName() != null) {
            // For files, "Report.PDF " gives index 6, then the text "PDF", then "pdf", and that
            // becomes the type only if FileTypes has a constant named pdf. A name with no dot, or
            // whose only dot is at index 0 such as ".profile", gives others.
            int index = item.getName().lastIndexOf(".");
            if (index > 0) {
                String fileTypeStr = item.getName().substring(index + 1).trim();
                try {
                    // valueOf throws for an unknown name before the assignment happens, so type
                    // keeps its initial others.
                    type = FileTypes.valueOf(fileTypeStr.toLowerCase());
                } catch (IllegalArgumentException e) {
                }

                if (type == null) {
                    type = FileTypes.others;
                }
            } else {
                type = FileTypes.others;
            }
        }
        return type;
    }

    /**
     * Uses only the name, so it never reports a folder type. A null name, a name without a usable
     * dot, or an unknown extension gives others.
     */
    public static FileTypes getFileTypeByName(String name) {
        FileTypes type = FileTypes.others;
        if (name != null) {
            int index = name.lastIndexOf(".");
            if (index > 0) {
                String fileTypeStr = name.substring(index + 1).trim();
                // These extensions are mapped by hand because a Java enum constant cannot begin
                // with a digit, so valueOf could never match "3gp", "3g2" or "7z". For example,
                // "clip.3gp" gives "3GP", which gives video.
                if ("3GP".equals(fileTypeStr.toUpperCase()) || "3G2".equals(fileTypeStr.toUpperCase())) {
                    type = FileTypes.video;
                } else if ("7Z".equals(fileTypeStr.toUpperCase())) {
                    type = FileTypes.rar;
                } else {
                    try {
                        type = FileTypes.valueOf(fileTypeStr.toLowerCase());
                    } catch (IllegalArgumentException e) {
                    }
                    if (type == null) {
                        type = FileTypes.others;
                    }
                }
            }
        }
        return type;
    }

    /**
     * Matches role against the localized label of each role in turn, so it only works for text
     * produced by getCollaberRoleName under the same locale. Any unmatched text falls through to
     * editor, including the editor label itself and any unknown string. role must not be null,
     * because role.equals would throw.
     */
    public static CollaberRole parseCollaberRole(Context context, String role) {
        CollaberRole collaberRole;
        if (role.equals(context.getString(R.string.viewer))) {
            collaberRole = CollaberRole.viewer;
        } else if (role.equals(context.getString(R.string.previewer))) {
            collaberRole = CollaberRole.previewer;
        } else if (role.equals(context.getString(R.string.uploader))) {
            collaberRole = CollaberRole.uploader;
        } else if (role.equals(context.getString(R.string.previewer_uploader))) {
            collaberRole = CollaberRole.previewer_uploader;
        } else if (role.equals(context.getString(R.string.coowner))) {
            collaberRole = CollaberRole.coowner;
        } else if (role.equals(context.getString(R.string.viewer_uploader))) {
            collaberRole = CollaberRole.viewer_uploader;
        } else if (role.equals(context.getString(R.string.owner))) {
            collaberRole = CollaberRole.owner;
        } else {
            collaberRole = CollaberRole.editor;
        }
        return collaberRole;
    }

    /**
     * Inverse of parseCollaberRole; the two round-trip for every constant handled here. A null
     * role throws when the switch runs, while any constant without its own case gets the editor
     * label.
     */
    public static String getCollaberRoleName(Context context, CollaberRole role) {
        String roleName;
        switch (role) {
            case viewer:
                roleName = context.getString(R.string.viewer);
                break;
            case previewer:
                roleName = context.getString(R.string.previewer);
                break;
            case uploader:
                roleName = context.getString(R.string.uploader);
                break;
            case previewer_uploader:
                roleName = context.getString(R.string.previewer_uploader);
                break;
            case coowner:
                roleName = context.getString(R.string.coowner);
                break;
            case viewer_uploader:
                roleName = context.getString(R.string.viewer_uploader);
                break;
            case owner:
                roleName = context.getString(R.string.owner);
                break;

            case editor:
            default:
                roleName = context.getString(R.string.editor);
                break;

        }
        return roleName;
    }

    /**
     * Keeps, in their original order, the FileItem entries whose preview and extension categories
     * CybezoFileCache treats as image types. Folders and other item kinds are dropped. A null list
     * gives null rather than an empty list; an empty list gives an empty list.
     */
    public static ArrayList<FileItem> filterPreviewableFiles(ArrayList<? extends BaseItem> originList) {
        ArrayList<FileItem> list = null;
        if (originList != null) {
            list = new ArrayList<>();
            for (BaseItem item : originList) {
                if (item instanceof FileItem && CybezoFileCache.isImageType(((FileItem) item).getPreview_category(), ((FileItem) item).getExtension_category())) {
                    list.add((FileItem) item);
                }
            }
        }
        return list;
    }


    /**
     * Same extension parsing as getFileType, but every folder is reported as plain folder with no
     * subtype checks. An unknown extension prints its stack trace and then yields others.
     */
    public static FileTypes getBasicFileType(BaseItem item) {
        FileTypes type = FileTypes.others;
        if (item.isFolder()) {
            type = FileTypes.folder;
        } else if (item.getName() != null) {
            int index = item.getName().lastIndexOf(".");
            if (index > 0) {
                String fileTypeStr = item.getName().substring(index + 1).trim();
                try {
                    type = FileTypes.valueOf(fileTypeStr.toLowerCase());
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }

                if (type == null) {
                    type = FileTypes.others;
                }
            } else {
                type = FileTypes.others;
            }
        }
        return type;
    }

    /**
     * Same as filterPreviewableFiles, except that files flagged as deleted are skipped too. A null
     * input still returns null.
     */
    public static ArrayList<FileItem> filterAvailablePreviewFiles(ArrayList<? extends BaseItem> originList) {
        ArrayList<FileItem> list = null;
        if (originList != null) {
            list = new ArrayList<>();
            for (BaseItem item : originList) {
                if (item instanceof FileItem && !((FileItem) item).is_deleted() && CybezoFileCache.isImageType(((FileItem) item).getPreview_category(), ((FileItem) item).getExtension_category())) {
                    list.add((FileItem) item);
                }
            }
        }
        return list;
    }
}
