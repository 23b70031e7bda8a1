/*
 * Drives a file viewer's bottom toolbar (review, share, comment and "more" buttons) and the pop-up
 * action menu behind "more", all for one item at a time. bindViews finds the toolbar views and
 * builds the menu ListView in code; setItem then stores the item, updates the icons and comment
 * badge, attaches click handlers and rebuilds the menu rows and header. Taps on the comment,
 * review and share buttons and on menu rows all go to OnViewHolderMenuClickListener with the item
 * and a localized string, and that string is the action key the listener must match. The menu is
 * shown in an OptionDialog that is created on demand and released when it is dismissed.
 */
package com.cybezo.preview.holder;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.cybezo.ModuleConfig;
import com.cybezo.baseutils.TimeUtils;
import com.cybezo.filecache.CybezoFileCache;
import com.cybezo.folderlist.PermissionsManager;
import com.cybezo.framework.BaseActivity;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.permission.Permissions;
import com.cybezo.orm.LibraryService;
import com.cybezo.utils.AppDebug;
import com.cybezo.utils.SettingProvider;
import com.cybezo.utils.SystemHelper;
import com.cybezo.widget.optiondialog.OptionDialog;
import com.cybezo.zsyp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ViewerButtonHolder {

    protected BaseActivity activity;
    protected BaseItem item;
    /**
     * Each map holds a "text" and an "icon" key; the adapter binds both, and the row click handler
     * reads "text" back as the action name. The adapter keeps a reference to this same list, so it
     * is cleared and refilled in place rather than replaced.
     */
    protected ArrayList<Map<String, Object>> menuItems = new ArrayList<>();
    public View sendReviewView;
    public View shareView;
    public View commentView;
    public TextView commentsCountView;
    public View moreView;
    public View headerView;
    public ListView menuListView;
    private SimpleAdapter adapter;
    /**
     * Stays null until the first "more" tap and is set back to null after each dismissal.
     */
    OptionDialog dialog;
    OnViewHolderMenuClickListener menuClickListener;

    public ViewerButtonHolder(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Rows are added in display order and filtered by the item's permissions and cache state. The
     * item must be non-null, because the share and favorite checks use it directly. An item that
     * passes no permission check and is not an image gets only three rows: label, mark and
     * property.
     */
    protected void buildMenuItems() {
        menuItems.clear();
        //share
        if (PermissionsManager.canShare(item.parsePermissions()) && !item.is_share_disabled()) {
            Map<String, Object> map = new HashMap<>();
            map.put("text", activity.getString(R.string.check_my_share));
            map.put("icon", R.drawable.viewer_share);
            menuItems.add(map);
        }
        //版本历史
        if (item != null && PermissionsManager.canPreview(item.parsePermissions())) {
            Map<String, Object> map = new HashMap<>();
            map.put("text", activity.getString(R.string.originversion));
            map.put("icon", R.drawable.viewer_history);
            menuItems.add(map);
        }
        //标签
        Map<String, Object> map_label = new HashMap<>();
        map_label.put("text", activity.getString(R.string.label));
        map_label.put("icon", R.drawable.viewer_label);
        menuItems.add(map_label);
        //标记
        Map<String, Object> map_mark = new HashMap<>();
        // The mark row's text flips with the favorite state, so the listener tells "mark" from
        // "unmark" by the string it receives.
        if (item.isFavorite()) {
            map_mark.put("text", activity.getString(R.string.cancel_marked));
            map_mark.put("icon", R.drawable.viewer_uncollect);
        } else {
            map_mark.put("text", activity.getString(R.string.marked_folder));
            map_mark.put("icon", R.drawable.viewer_collect);
        }
        menuItems.add(map_mark);

        //更新
        if (PermissionsManager.canDownload(item.parsePermissions()) && LibraryService
                .getInstance(activity).isOffline(item.getId())) {
            // Offered only when the item can be downloaded and is already kept offline by
            // LibraryService.
            Map<String, Object> map_update = new HashMap<>();
            map_update.put("text", activity.getString(R.string.update));
            map_update.put("icon", R.drawable.viewer_refresh);
            menuItems.add(map_update);
        }
        //下载
        if (item != null
                && PermissionsManager.canDownload(item.parsePermissions())
                && (CybezoFileCache.isDocumentItem(item) || CybezoFileCache.isImageItem(item))) {
            Map<String, Object> map_upload = new HashMap<>();
            // The same download row toggles its text between cancelling offline storage and saving
            // locally, depending on whether the item is already offline.
            if (LibraryService.getInstance(activity).isOffline(item.getId())) {
                map_upload.put("text", activity.getString(R.string.cancel_offline));
            } else {
                map_upload.put("text", activity.getString(R.string.downloaded_files_tolocal));
            }
            map_upload.put("icon", R.drawable.viewer_download);
            menuItems.add(map_upload);
        }

        // The original-image row appears only for images that have a cached preview but no cached
        // full file.
        boolean isHasCachePreview = CybezoFileCache.hasCachedPreview(item);
        //原图
        if (item != null
                && CybezoFileCache.isImageItem(item)
                && CybezoFileCache.hasCachedPreview(item)
                && !CybezoFileCache.hasCachedFile(item, isHasCachePreview)) {
            Map<String, Object> map_original = new HashMap<>();
            map_original.put("text", activity.getString(R.string.viewer_image_2048));
            map_original.put("icon", R.drawable.image_hd_support);
            menuItems.add(map_original);
        }

        //保存到相册
        if (item != null && CybezoFileCache.isImageItem(item) && PermissionsManager.canDownload(item
                .parsePermissions())) {
            // Saving to the photo album needs both an image item and download permission.
            Map<String, Object> map_save = new HashMap<>();
            map_save.put("text", activity.getString(R.string.save_to_photo));
            map_save.put("icon", R.drawable.savepic);
            menuItems.add(map_save);
        }

        //下载并打开
        if (item != null && PermissionsManager.canDownload(item.parsePermissions())) {
            Map<String, Object> map_upload = new HashMap<>();
            map_upload.put("text", activity.getString(R.string.downloaded_origin_file));
            map_upload.put("icon", R.drawable.viewer_download_open);
            menuItems.add(map_upload);
        }
        //重命名
        if (item != null && PermissionsManager.canEdit(item.parsePermissions())) {
            Map<String, Object> map_rename = new HashMap<>();
            map_rename.put("text", activity.getString(R.string.rename));
            map_rename.put("icon", R.drawable.viewer_rename);
            menuItems.add(map_rename);
        }
        //删除
        if (item != null && PermissionsManager.canDelete(item.parsePermissions())) {
            Map<String, Object> map_delete = new HashMap<>();
            map_delete.put("text", activity.getString(R.string.delete));
            map_delete.put("icon", R.drawable.viewer_delect);
            menuItems.add(map_delete);
        }
        //属性
        Map<String, Object> map_property = new HashMap<>();
        map_property.put("text", activity.getString(R.string.property));
        map_property.put("icon", R.drawable.viewer_property);
        menuItems.add(map_property);
    }

    /**
     * A count of 0 or less hides the badge; 3 shows "3". Nothing happens before bindViews has
     * found the badge view.
     */
    public void setCommentsCount(int commentsCount) {
        if (commentsCountView != null) {
            if (commentsCount > 0) {
                commentsCountView.setText(commentsCount + "");
                commentsCountView.setVisibility(View.VISIBLE);
            } else {
                commentsCountView.setVisibility(View.GONE);

            }
        }
    }

    /**
     * Each call replaces the previous listeners. The handlers read item and menuClickListener when
     * tapped, not when bound, so a listener set later through setMenuClickListener still receives
     * the taps.
     */
    protected void bindClickListeners(final Bundle arguments) {
        if (commentView != null) {
            commentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (menuClickListener != null) {
                        // The localized resource string is the action key, so the listener has to
                        // compare against the same resource.
                        menuClickListener.onMenuItemClick(item, activity.getString(R.string.comment));
                    }
                }
            });
        }
        if (sendReviewView != null) {
            sendReviewView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (menuClickListener != null) {
                        menuClickListener.onMenuItemClick(item, activity.getString(R.string.view));
                    }
                }
            });
        }
        if (shareView != null) {
            shareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (menuClickListener != null) {
                        menuClickListener.onMenuItemClick(item, activity.getString(R.string.share));
                    }
                }
            });
        }
        if (moreView != null) {
            moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is created lazily and dropped in onDialogDismissed, so each showing after
                    // a dismissal builds a fresh dialog around the same menuListView.
                    if (dialog == null) {
                        dialog = new OptionDialog(activity);
                        // The dialog sits at the bottom, closes on back or on an outside touch,
                        // and is lifted 50dp from the bottom edge.
                        dialog.setGravity(Gravity.BOTTOM)
                                .setCancelable(true)
                                .setCanceledOnTouchOutside(true)
                                .setMargins(0, 0, 0, SystemHelper.dpToPx(activity, 50F))
                                .setOnDialogStateChangeListener(new OptionDialog.OnDialogStateChangeListener() {
                                    @Override
                                    public void onDialogShown() {
                                    }

                                    @Override
                                    public void onDialogDismissed() {
                                        // Clearing the field makes the next "more" tap build a new
                                        // dialog, and makes dismissMenu return false until then.
                                        dialog = null;
                                    }

                                    @Override
                                    public void onDialogHidden() {
                                    }
                                });
                    }
                    // The same menuListView is handed to each new dialog, so rows built by
                    // refreshMenu stay visible across showings.
                    dialog.setContentView(menuListView);
                    dialog.show(activity, "");

                }
            });
        }
    }

    /**
     * Must run before setItem. refreshMenu uses menuListView without a null check, and the icon
     * and listener code skips any toolbar view that is still null. An id missing from the layout
     * just leaves that control unwired.
     */
    public void bindViews(View viewContent) {

        sendReviewView = viewContent.findViewById(R.id.SendReview);
        sendReviewView = viewContent.findViewById(R.id.SendReview);
        shareView = viewContent.findViewById(R.id.Share);
        commentView = viewContent.findViewById(R.id.Comment);
        commentsCountView = (TextView) viewContent.findViewById(R.id.comments_count);
        moreView = viewContent.findViewById(R.id.More);
        //====================more action==========================

        menuListView = new ListView(activity);
        // The menu list is made in code instead of inflated, so its background and 0.4dp divider
        // are set here.
        menuListView.setBackgroundResource(R.color.popbg_viewer_item);
        menuListView.setDivider(activity.getResources().getDrawable(R.color.pop_viewer_line));
        menuListView.setDividerHeight(SystemHelper.dpToPx(activity, 0.4F));
    }

    /**
     * Order matters: click listeners capture the new item, then the menu and header are rebuilt
     * from it. A null item skips refreshMenu and bindHeader, which dereference it.
     */
    public void setItem(BaseItem item) {
        this.item = item;
        // The bundle is built only for a non-null item and is passed on to bindClickListeners.
        Bundle args = null;
        if (item != null) {
            args = new Bundle();
            args.putSerializable("single_item", item);
        }
        // For a non-null item, updatePermissionIcons runs last and sets the share icon again, so
        // its choice is the one that stays.
        updateShareIcon(item);
        if (ModuleConfig.commentEnabled && item instanceof FileItem)
            setCommentsCount(((FileItem) item).getComments_count());
        bindClickListeners(args);
        if (item != null) {
            refreshMenu();
            bindHeader(headerView);
        }
        if (item != null)
            updatePermissionIcons(item.parsePermissions());
    }

    /**
     * menuName is the localized text of the toolbar action or of the tapped menu row.
     */
    public interface OnViewHolderMenuClickListener {
        public void onMenuItemClick(BaseItem item, String menuName);
    }

    public void setMenuClickListener(OnViewHolderMenuClickListener menuClickListener) {
        this.menuClickListener = menuClickListener;
    }

    /**
     * The icons only change look; the click handlers still fire either way. The item must be
     * non-null, since the share and comment checks read it. The share and review checks use the
     * permissions passed in, while the comment check reads the item's own permissions. A missing
     * comment permission dims the icon to 0.3 alpha instead of hiding it.
     */
    public void updatePermissionIcons(Permissions[] permissions) {
        if (shareView != null) {
            ImageView shareIcon = (ImageView) shareView.findViewById(R.id.share_img);
            if (PermissionsManager.canShare(permissions) && !item.is_share_disabled()) {
                if (shareIcon != null && item != null)
                    shareIcon.setImageResource(R.drawable.viewer_share);
            } else {
                if (shareIcon != null) {
                    shareIcon.setImageResource(R.drawable.viewer_unshare);
                }
            }

        }

        if (sendReviewView != null) {
            ImageView review = (ImageView) sendReviewView.findViewById(R.id.sendreview_img);
            if (PermissionsManager.canDownload(permissions) && !SettingProvider.getContact(activity)
                    .isPersonal_user()) {
                if (review != null)
                    review.setImageResource(R.drawable.viewer_review);
            } else {
                if (review != null) {
                    review.setImageResource(R.drawable.viewer_unpreview_toolbar_review);
                }
            }

        }

        if (commentView != null) {
            ImageView comment = (ImageView) commentView.findViewById(R.id.comment_img);
            if (PermissionsManager.hasCreateCommentPermission(item.parsePermissions())) {
                if (comment != null) {
                    comment.setAlpha(1.0f);
                }
            } else {
                if (comment != null) {
                    comment.setAlpha(.3f);
                }
            }
        }

    }

    /**
     * Closes the menu if it is open; the result of dismissMenu is not passed on.
     */
    public void handleBack() {
        dismissMenu();
    }

    /**
     * The second text line shows the size and a relative time, using the modified time if present
     * and otherwise the created time. If both are null the line keeps whatever text it had.
     */
    protected void bindHeader(View mHeaderView) {
        if (mHeaderView == null) {
            mHeaderView = LayoutInflater.from(activity).inflate(R.layout.simple_file_header, null);
        }
        TextView Name = (TextView) mHeaderView.findViewById(R.id.album_name);
        AppDebug.debug("initMoreListHeader", "================================>>>>>>>>>> name " + item.getName());
        if (Name != null) {
            Name.setText(item.getName());
        }
        TextView serialNumber = (TextView) mHeaderView.findViewById(R.id.album_date);
        if (serialNumber != null) {
            if (item.getModified_at() != null) {
                serialNumber.setText(SystemHelper.formatFileSize(item.getSize())
                        + " , " + TimeUtils.formatRelativeTime(activity.getResources(), item
                        .getModified_at()));
            } else if (item.getCreated_at() != null) {
                serialNumber.setText(SystemHelper.formatFileSize(item.getSize()) + ", " + TimeUtils
                        .formatRelativeTime(activity.getResources(), item
                                .getCreated_at()));
            }
        }

    }

    /**
     * A positive shared count shows the "shared" icon, and zero shows the plain share icon.
     */
    public void updateShareIcon(BaseItem item) {
        if (shareView != null && item != null) {
            ImageView shareIcon = (ImageView) shareView.findViewById(R.id.share_img);
            if (shareIcon != null) {
                if (item.getShared() > 0) {
                    shareIcon.setImageResource(R.drawable.viewer_shared);
                } else {
                    shareIcon.setImageResource(R.drawable.viewer_share);
                }
            }
        }
    }

    /**
     * Returns true only when an open dialog was closed, so the host can tell whether a back press
     * was used.
     */
    public boolean dismissMenu() {
        boolean isDismissed = false;
        if (dialog != null && dialog.isShown()) {
            isDismissed = true;
            dialog.dismissDialog();

        }
        return isDismissed;
    }

    public BaseItem getItem() {
        return item;
    }

    /**
     * The header is added once, as not selectable, so row clicks only come from menu entries.
     * getChildAt(0) is the first visible child and exists only after layout, so the header is also
     * bound from setItem through the headerView field. The adapter is created once; later calls
     * refill menuItems and notify it.
     */
    public void refreshMenu() {
        buildMenuItems();
        if (menuListView.getHeaderViewsCount() == 0) {
            headerView = LayoutInflater.from(activity).inflate(R.layout.simple_file_header, null);
            menuListView.addHeaderView(headerView, null, false);
        }

        if (menuListView.getChildAt(0) != null) {
            bindHeader(menuListView.getChildAt(0));
        }

        /***popListener**/
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // getItemAtPosition on the parent accounts for the header row, so position 1 maps
                // to the first menu entry.
                Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
                String text = map.get("text").toString();
                if (menuClickListener != null)
                    menuClickListener.onMenuItemClick(item, text);
                // Dismissed after reporting, so the menu closes for every chosen row.
                dismissMenu();
            }
        });

        if (menuListView.getAdapter() == null || adapter == null) {
            adapter = new SimpleAdapter(activity, menuItems,
                    R.layout.viewer_pop_item, new String[]{"icon", "text"}, new int[]{R.id
                    .icon, R.id.settingtext}) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // Positions reaching this adapter are already shifted past the header, so
                    // menuItems.get(position) lines up with the bound row. Rename and delete rows
                    // are drawn at 0.2 alpha while another user holds a lock, but they stay
                    // clickable.
                    View view = super.getView(position, convertView, parent);
                    Map<String, Object> map = menuItems.get(position);
                    String text = (String) map.get("text");
                    if ((activity.getResources().getString(R.string.rename).equals(text)
                            || activity.getResources().getString(R.string.delete).equals
                            (text))
                            && (PermissionsManager.isLockedByOther(activity, item)))
                        view.setAlpha(0.2f);
                    else
                        view.setAlpha(1f);
                    return view;
                }
            };
            menuListView.setAdapter(adapter);
        }
        // Needed on every refresh because the same list object was refilled in place.
        adapter.notifyDataSetChanged();
    }

}
