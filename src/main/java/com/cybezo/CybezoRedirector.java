/*
 * Holds static helpers that each build an explicit intent for one screen, fill it with extras
 * under fixed string keys and start it from an Activity, Fragment or Context, sometimes with a
 * request code and a transition animation. The class keeps no state, so what ties the helpers
 * together is the shared extra keys and request codes, which the receiving screens and the
 * callers' result handlers must match exactly. Sign-in is the main chained path:
 * startLoginWithIntentAnimated copies an incoming share or view intent into the login screen's
 * intent, startLogin signs in on a worker task, and on success handleIncomingIntent reads that
 * saved intent back to open an upload screen, the main screen or the demo guide. The three message
 * broadcasts share one action string and differ only in the "actionCode" extra.
 */
package com.cybezo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.cybezo.baseutils.update.NewVersionDialog;
import com.cybezo.baseutils.update.TwoStepVerifyActivity;
import com.cybezo.collab.CollabInfoNewActivity;
import com.cybezo.collab.CollaberDetailActivity;
import com.cybezo.collab.CollaberRolesInfoActivity;
import com.cybezo.collab.InviterInsideCollaberActivity;
import com.cybezo.collab.InviterOutsideCollabActivity;
import com.cybezo.collab.SendCollabActivity;
import com.cybezo.collab.SendCollabActivityNoScroller;
import com.cybezo.comments.FileCommentListActivity;
import com.cybezo.comments.FileCommentMessageActivity;
import com.cybezo.contacts.addcontact.AddCollaberActivity;
import com.cybezo.contacts.addcontact.AddContactsActivity;
import com.cybezo.contacts.addcontact.AddReviewerActivity;
import com.cybezo.contacts.addcontact.CollabFolderAtContact;
import com.cybezo.contacts.addcontact.ReviewDetailAtMember;
import com.cybezo.contacts.admin.ContactDeleteActivity;
import com.cybezo.contacts.admin.ContactManagerDetail;
import com.cybezo.contacts.departmentlist.ContactDepartmentListActivity;
import com.cybezo.contacts.detail.ContactDetailActivity;
import com.cybezo.contacts.detail.GroupMemberListActivity;
import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.extension.ExternsionUploadActivity;
import com.cybezo.extension.ExtersionUploadFileListActivity;
import com.cybezo.filecache.CybezoFileCache;
import com.cybezo.filepicker.FilePickerActivity;
import com.cybezo.folderlist.dirselector.CopyMoveSelectActivity;
import com.cybezo.folderlist.dirselector.MessageSaveItemSelectActivity;
import com.cybezo.folderlist.dirselector.UploadDirectorSelectorActivity;
import com.cybezo.folderlist.filemenuibar.business.ImageSaveToPhoto;
import com.cybezo.folderlist.folderbrowser.FileBrowserActivity;
import com.cybezo.folderlist.originversion.FileOriginVersionActivity;
import com.cybezo.folderlist.tag.TagListActivity;
import com.cybezo.framework.BaseActivity;
import com.cybezo.getui.DemoRegisterDialog;
import com.cybezo.login.DemoUserGuid;
import com.cybezo.login.EnvSelectActivity;
import com.cybezo.login.UserLoginActivity;
import com.cybezo.login.WebPageLoadActivity;
import com.cybezo.login.product.CybezoSoftPool;
import com.cybezo.model.Collaber;
import com.cybezo.model.Contact;
import com.cybezo.model.DataTypes;
import com.cybezo.model.Group;
import com.cybezo.model.Message;
import com.cybezo.model.UpdateResponse;
import com.cybezo.model.User;
import com.cybezo.model.UserInfo;
import com.cybezo.model.collabrole.CollaberRole;
import com.cybezo.model.department.Department;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.item.JSONItem;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkManager;
import com.cybezo.preview.CommentMessageBrowserActivity;
import com.cybezo.preview.OfflineTabBrowserActivity;
import com.cybezo.preview.PreviewBrowserActivity;
import com.cybezo.preview.SimpleBrowserActivity;
import com.cybezo.register.UserInviterCreateActivity;
import com.cybezo.register.UserInviterSendActivity;
import com.cybezo.review.EditReviewActivity;
import com.cybezo.review.RequestReviewActivity;
import com.cybezo.review.RequestReviewFileList;
import com.cybezo.review.ReviewDetailFileList;
import com.cybezo.review.ReviewDetailNewActivity;
import com.cybezo.security.lock.LockAutoTimeChooseActivity;
import com.cybezo.security.lock.LockModeChooseActivity;
import com.cybezo.security.lock.LockSetNumberPwdActivity;
import com.cybezo.security.lock.LockSetPatternPwdActivity;
import com.cybezo.security.lock.LockSettingActivity;
import com.cybezo.settings.ClearCacheActivity;
import com.cybezo.settings.SettingLanguageActivity;
import com.cybezo.settings.SettingViewerActivity;
import com.cybezo.settings.UserDetailActivity;
import com.cybezo.settings.about.AboutActivity;
import com.cybezo.share.SendShareContactActivity;
import com.cybezo.share.ShareInfoActivity;
import com.cybezo.share.ShareLinkActivity;
import com.cybezo.share.SharePermissionsSettingActivity;
import com.cybezo.share.ShareTaskActivity;
import com.cybezo.taskpoll.BaseProcessable;
import com.cybezo.taskpoll.TaskBuilder;
import com.cybezo.transfer.TransportListActivityNew;
import com.cybezo.utils.SettingProvider;
import com.cybezo.utils.SystemHelper;
import com.cybezo.zsyp.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Has no fields and no instance members, so every helper is called through the class name and
 * nothing carries over from one call to the next.
 */
public class CybezoRedirector {

    /**
     * Starts through the fragment rather than its activity, so the result under request code 7
     * comes back to this fragment's onActivityResult; startEditPhone opens the same screen under
     * the same code and differs only in the "to_page" value.
     */
    public static void startEditEmail(Fragment fragment, UserInfo user) {
        Intent intent = new Intent(fragment.getActivity(), WebPageLoadActivity.class);
        intent.putExtra("to_page", "edit_email");
        intent.putExtra("user", user);
        fragment.startActivityForResult(intent, 7);
    }

    /**
     * Returns under request code 20, while startSendCollabDefault opens the same two screens under
     * 19, so the caller's result handler can tell the two entry points apart by the code alone.
     */
    public static void startSendCollabForResult(Activity activity, BaseItem item) {
        // Assigned on both branches below, so the null initial value never reaches putExtra.
        Intent intent = null;
        // these firmware builds get the layout without a scroller
        if ("G750-T01 V100R001CHNC00B152".equals(Build.DISPLAY) || "4.1.026.P0.140708.5891Q".equals(Build.DISPLAY)) {
            intent = new Intent(activity, SendCollabActivityNoScroller.class);
        } else
            intent = new Intent(activity, SendCollabActivity.class);
        intent.putExtra("ItemInfo", item);
        activity.startActivityForResult(intent, 20);
    }

    /**
     * Calls SystemHelper.checkDevice before choosing the screen; apart from that call and request
     * code 19 it builds the same intent as startSendCollabForResult.
     */
    public static void startSendCollabDefault(Activity activity, BaseItem item) {
        SystemHelper.checkDevice();
        Intent intent = null;
        // these firmware builds get the layout without a scroller
        if ("G750-T01 V100R001CHNC00B152".equals(Build.DISPLAY) || "4.1.026.P0.140708.5891Q".equals(Build.DISPLAY)) {
            intent = new Intent(activity, SendCollabActivityNoScroller.class);
        } else
            intent = new Intent(activity, SendCollabActivity.class);
        intent.putExtra("ItemInfo", item);
        activity.startActivityForResult(intent, 19);
    }

    /**
     * Passes both the collaber being viewed and the viewer's own collaber record, so the detail
     * screen has both to work with; request code 17 is also the code startInsideCollaberInviter
     * uses.
     */
    public static void startCollaberDetail(Activity activity, Collaber collaber, Collaber current, BaseItem currentItem, boolean isOutCollab) {
        Intent intent = new Intent(activity, CollaberDetailActivity.class);
        intent.putExtra("collaber_info", collaber);
        intent.putExtra("ItemInfo", currentItem);
        intent.putExtra("collaber_current", current);
        intent.putExtra("is_outside", isOutCollab);
        activity.startActivityForResult(intent, 17);
    }

    /**
     * Sends the collaber's final_role as "collaber_roles" and sets need_update_role_on_back to
     * true, an extra that startCollaberRolesOutside never sets; this entry returns under request
     * code 15, the other under 16.
     */
    public static void startCollaberRolesInfo(Activity activity, Collaber collaber, BaseItem item, Collaber current, boolean isOutCollab) {
        Intent intent = new Intent(activity, CollaberRolesInfoActivity.class);
        intent.putExtra("collaber_roles", collaber.final_role);
        intent.putExtra("need_update_role_on_back", true);
        intent.putExtra("ItemInfo", item);
        intent.putExtra("collaber_info", collaber);
        intent.putExtra("is_outside", isOutCollab);
        intent.putExtra("collaber_current", current);
        activity.startActivityForResult(intent, 15);
    }

    /**
     * Putting the item into a Bundle and then merging it with putExtras gives the receiver the
     * same "ItemInfo" extra that a direct putExtra would; the result comes back under request code
     * 32.
     */
    public static void startFileCommentList(Activity activity, BaseItem item) {
        Intent intent = new Intent(activity, FileCommentListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("ItemInfo", item);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, 32);
    }

    /**
     * Starts without a request code, so nothing comes back to the caller when the share info
     * screen closes.
     */
    public static void startShareInfo(Activity activity, Message message) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("message", message);
        Intent intent = new Intent(activity, ShareInfoActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * Both the item and its shared link go in under "ItemInfo" and "SharedLink", the same keys the
     * share link and share task screens read; the result arrives under request code 9.
     */
    public static void startSendShareContact(Activity activity, BaseItem item, DataTypes.SharedLink link) {
        Intent intent = new Intent(activity, SendShareContactActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("ItemInfo", item);
        bundle.putSerializable("SharedLink", link);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, 9);
    }

    /**
     * Built the same way as startShareInfo, with the message under "message", but opens the
     * collaboration info screen.
     */
    public static void startCollabInfoNew(Activity activity, Message message) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("message", message);
        Intent intent = new Intent(activity, CollabInfoNewActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity Context, and
     * FLAG_ACTIVITY_CLEAR_TOP drops any screens stacked above an existing About screen instead of
     * adding a second copy.
     */
    public static void startAbout(Context context) {
        Intent intent = new Intent(context, AboutActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Starts with no extras and no request code, so the inviter screen gets no data from here.
     */
    public static void startInviterCreate(Activity activity) {
        Intent intent = new Intent(activity, UserInviterCreateActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Sets no task flag, so the context is expected to be an Activity; a non-activity context can
     * be refused by the platform without FLAG_ACTIVITY_NEW_TASK.
     */
    public static void startLanguageSetting(Context context) {
        Intent intent = new Intent(context, SettingLanguageActivity.class);
        context.startActivity(intent);
    }

    /**
     * overridePendingTransition only takes effect when called right after startActivity, which is
     * why the fade follows it here instead of the default slide.
     */
    public static void startImageSaveToPhoto(Activity activity, BaseItem item) {
        Intent intent = new Intent(activity, ImageSaveToPhoto.class);
        intent.putExtra("ItemInfo", item);
        activity.startActivity(intent);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Shares request code 11 with startShareLink, startSharePermissions and
     * startShareTaskWithLink, so one result handler branch serves all of them.
     */
    public static void startShareLinkWithLink(Activity activity, BaseItem item, DataTypes.SharedLink link) {
        Intent intent = new Intent(activity, ShareLinkActivity.class);
        intent.putExtra("ItemInfo", item);
        intent.putExtra("SharedLink", link);
        activity.startActivityForResult(intent, 11);
    }

    /**
     * Omits "SharedLink", so the share link screen receives only the item; compare
     * startShareLinkWithLink.
     */
    public static void startShareLink(Activity activity, BaseItem item) {
        Intent intent = new Intent(activity, ShareLinkActivity.class);
        intent.putExtra("ItemInfo", item);
        activity.startActivityForResult(intent, 11);
    }

    /**
     * The expand flag goes in under "need_expand_item", the same key the main screen starters set
     * to true.
     */
    public static void startFileBrowser(Activity activity, FolderItem rootItem, boolean expand) {
        Intent intent = new Intent(activity, FileBrowserActivity.class);
        intent.putExtra("root_item", rootItem);
        intent.putExtra("need_expand_item", expand);
        activity.startActivity(intent);
    }

    /**
     * One flag drives three extras: need_expand_item and isNormal take its value and
     * has_access_already its negation; for example isNormal false gives need_expand_item false,
     * isNormal false and has_access_already true.
     */
    public static void startFileBrowserNormal(Activity activity, FolderItem rootItem, boolean isNormal) {
        Intent intent = new Intent(activity, FileBrowserActivity.class);
        intent.putExtra("root_item", rootItem);
        intent.putExtra("need_expand_item", isNormal);
        intent.putExtra("isNormal", isNormal);
        intent.putExtra("has_access_already", !isNormal);
        activity.startActivity(intent);
    }

    /**
     * Unlike the other file browser starters, the caller picks the request code, so it must match
     * the code its own onActivityResult checks.
     */
    public static void startFileBrowserForResult(Activity activity, FolderItem rootItem, boolean expand, int requestCode) {
        Intent intent = new Intent(activity, FileBrowserActivity.class);
        intent.putExtra("root_item", rootItem);
        intent.putExtra("need_expand_item", expand);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Passes the list of paths and the rename map as serializable extras under "upload_path" and
     * "rename_maps"; the result returns under request code 24.
     */
    public static void startExtensionUploadList(Activity activity, ArrayList<String> fileList, HashMap<String, String> relist) {
        Intent intent = new Intent(activity, ExtersionUploadFileListActivity.class);
        intent.putExtra("upload_path", fileList);
        intent.putExtra("rename_maps", relist);
        activity.startActivityForResult(intent, 24);
    }

    /**
     * Starts the demo guide with no flags and no extras; openHomeOrDemoGuide calls it for demo
     * users who have not yet seen the guide.
     */
    public static void startDemoUserGuide(Context context) {
        context.startActivity(new Intent(context, DemoUserGuid.class));
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this open the dialog-style screen from a service or other
     * non-activity context.
     */
    public static void startDemoRegisterDialog(Context context) {
        Intent intent = new Intent(context, DemoRegisterDialog.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing verify screen in the task forward instead
     * of stacking a new one, and FLAG_ACTIVITY_SINGLE_TOP reuses it when it is already on top.
     */
    public static void startTwoStepVerify(Activity activity, boolean isin24Use) {
        Intent intent = new Intent(activity, TwoStepVerifyActivity.class);
        intent.putExtra("isIn24Use", isin24Use);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivity(intent);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * The cast only gives null a type for the call; with null items startMainWithItems adds no
     * "ItemLists" extra, so main opens without a preset item list.
     */
    public static void openMain(Context context) {
        startMainWithItems(context, (ArrayList<BaseItem>) null);
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TASK together with NEW_TASK empties the whole task first, so the main
     * screen becomes its only activity; startMainWithItems clears only screens above an existing
     * main.
     */
    public static void openMainClearTask(Context context) {
        Intent dirs = new Intent(context, MainActivity.class);
        dirs.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        dirs.putExtra("need_expand_item", true);
        context.startActivity(dirs);
    }

    /**
     * CLEAR_TOP keeps an existing main screen and removes what is above it, and need_expand_item
     * is set to true on every call.
     */
    public static void startMainWithItems(Context context, ArrayList<BaseItem> items) {
        Intent dirs = new Intent(context, MainActivity.class);
        dirs.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A null list is skipped here, so the receiver sees no "ItemLists" key at all rather than
        // a null value.
        if (items != null)
            dirs.putExtra("ItemLists", items);
        dirs.putExtra("need_expand_item", true);
        context.startActivity(dirs);
    }

    /**
     * Unlike startMainWithItems, the list is put under "ItemLists" even when it is null.
     */
    public static void startMainWithFolders(Activity activity, ArrayList<FolderItem> items) {
        Intent dirs = new Intent(activity, MainActivity.class);
        dirs.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        dirs.putExtra("ItemLists", items);
        dirs.putExtra("need_expand_item", true);
        activity.startActivity(dirs);
    }

    /**
     * Reuses request code 11, the code of the share link screens, so permission changes come back
     * through the same result branch.
     */
    public static void startSharePermissions(Activity activity, DataTypes.SharedLink link, BaseItem item) {
        Intent intent = new Intent(activity, SharePermissionsSettingActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("ItemInfo", item);
        bundle.putSerializable("SharedLink", link);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, 11);
    }

    /**
     * Wraps the single item in a one-element list, because the selector reads a list under
     * "ItemLists" just as the copy and move selector does.
     */
    public static void startMessageSaveItemSelect(Activity activity, BaseItem item) {
        Intent intent = new Intent(activity, MessageSaveItemSelectActivity.class);
        ArrayList<BaseItem> items = new ArrayList<>();
        items.add(item);
        intent.putExtra("ItemLists", items);
        activity.startActivity(intent);
    }

    /**
     * With a null bundle only the item is sent and no owner extra exists; otherwise the owner is
     * read out of the bundle and sent beside it, and the result returns under request code 17.
     */
    public static void startInsideCollaberInviter(Activity activity, BaseItem item, DataTypes.FolderCollaberBundle collaberBundle) {
        Intent intent = new Intent(activity, InviterInsideCollaberActivity.class);
        intent.putExtra("ItemInfo", item);
        if (collaberBundle != null) {
            intent.putExtra("item_collab_info", collaberBundle);
            intent.putExtra("collaber_owner", collaberBundle.getCollaberOwner());
        }
        activity.startActivityForResult(intent, 17);
    }

    /**
     * Returns under request code 27 once the user has picked where the items go.
     */
    public static void startCopyMoveSelect(Activity activity, ArrayList<BaseItem> items) {
        Intent intent = new Intent(activity, CopyMoveSelectActivity.class);
        intent.putExtra("ItemLists", items);
        activity.startActivityForResult(intent, 27);
    }

    /**
     * Builds the same extras as startInsideCollaberInviter but opens the outside inviter and
     * returns under request code 18.
     */
    public static void startOutsideCollabInviter(Activity activity, BaseItem item, DataTypes.FolderCollaberBundle collaberBundle) {
        Intent intent = new Intent(activity, InviterOutsideCollabActivity.class);
        intent.putExtra("ItemInfo", item);
        if (collaberBundle != null) {
            intent.putExtra("item_collab_info", collaberBundle);
            intent.putExtra("collaber_owner", collaberBundle.getCollaberOwner());
        }
        activity.startActivityForResult(intent, 18);
    }

    /**
     * The version is turned into an item by convertItem for "ItemInfo" and is also passed whole as
     * "FileOriginVersion"; getFormLibrary is false, and like every browser starter here it uses
     * request code 6.
     */
    public static void startFileVersionBrowser(Activity activity, DataTypes.FileVersion version) {
        Intent intent = new Intent(activity, SimpleBrowserActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("ItemInfo", version.convertItem());
        bundle.putSerializable("FileOriginVersion", version);
        bundle.putBoolean("getFormLibrary", false);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, 6);
    }

    /**
     * Adds the review id as a long beside the file and its sibling list, and fixes getFormLibrary
     * at false.
     */
    public static void startSimpleBrowserForReview(Activity activity, FileItem file, ArrayList<FileItem> list, long review_id) {
        Intent intent = new Intent(activity, SimpleBrowserActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("ItemInfo", file);
        bundle.putSerializable("ItemLists", list);
        bundle.putLong("review_id", review_id);
        bundle.putBoolean("getFormLibrary", false);

        intent.putExtras(bundle);
        activity.startActivityForResult(intent, 6);
    }

    /**
     * inPreviw chooses the preview screen over the simple browser; the list is added only when it
     * has at least one entry, so a null or empty list leaves "ItemLists" absent rather than empty.
     */
    public static void startItemBrowser(Activity activity, BaseItem file, ArrayList<FileItem> list, boolean inPreviw) {
        Intent intent = null;
        Bundle bundle = new Bundle();
        if (inPreviw) {
            intent = new Intent(activity, PreviewBrowserActivity.class);
        } else intent = new Intent(activity, SimpleBrowserActivity.class);
        bundle.putSerializable("ItemInfo", file);
        if (list != null && list.size() > 0) {
            bundle.putSerializable("ItemLists", list);
        }
        bundle.putBoolean("getFormLibrary", false);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, 6);

    }

    /**
     * When getFormLibrary is true the sibling list is dropped, so the receiver gets no
     * "ItemLists"; folder_type goes on the intent directly and the bundle is merged in afterwards,
     * and since their keys differ both survive.
     */
    public static void startSimpleBrowser(Activity activity, FileItem file, boolean getFormLibrary, ArrayList<FileItem> list, String folder_type) {
        Intent intent = new Intent(activity, SimpleBrowserActivity.class);

        Bundle bundle = new Bundle();
        bundle.putSerializable("ItemInfo", file);
        bundle.putBoolean("getFormLibrary", getFormLibrary);
        if (!getFormLibrary)
            bundle.putSerializable("ItemLists", list);
        intent.putExtra("folder_type", folder_type);

        intent.putExtras(bundle);
        activity.startActivityForResult(intent, 6);
    }

    /**
     * Builds the same extras as startSimpleBrowser, including the rule that the list is dropped
     * when getFormLibrary is true, but opens the preview screen.
     */
    public static void startPreviewBrowser(Activity activity, FileItem file, boolean getFormLibrary, ArrayList<FileItem> list, String folder_type) {
        Intent intent = new Intent(activity, PreviewBrowserActivity.class);

        Bundle bundle = new Bundle();
        bundle.putSerializable("ItemInfo", file);
        bundle.putBoolean("getFormLibrary", getFormLibrary);
        if (!getFormLibrary)
            bundle.putSerializable("ItemLists", list);
        intent.putExtra("folder_type", folder_type);

        intent.putExtras(bundle);
        activity.startActivityForResult(intent, 6);
    }

    /**
     * getFormLibrary is decided here by CybezoFileCache.isCached instead of by the caller: a
     * cached file sends true, any other sends false.
     */
    public static void startOfflineBrowser(Activity activity, FileItem file, String folder_type) {
        Intent intent = new Intent(activity, OfflineTabBrowserActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("ItemInfo", file);
        bundle.putBoolean("getFormLibrary", CybezoFileCache.isCached(file));
        bundle.putString("folder_type", folder_type);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, 6);
    }

    /**
     * Starts with no request code, so the caller is not told when the version list closes.
     */
    public static void startFileOriginVersion(Activity activity, FileItem item) {
        Intent intent = new Intent(activity, FileOriginVersionActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("ItemInfo", item);
        intent.putExtras(bundle);
        activity.startActivity(intent);

    }

    /**
     * Starts from a plain Context with no task flag, so an Activity context is expected here.
     */
    public static void startTagList(Context context, BaseItem item) {
        Intent intent = new Intent(context,TagListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("ItemInfo", item);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Sends the folder path as a list beside the file and fixes getFormLibrary at false, returning
     * under request code 6.
     */
    public static void startCommentMessageBrowser(Activity activity, FileItem item,ArrayList<FolderItem> path) {
        Intent intent = new Intent(activity, CommentMessageBrowserActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("ItemInfo", item);
        bundle.putBoolean("getFormLibrary", false);
        bundle.putSerializable("path", path);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, 6);
    }

    /**
     * Signs in with a typed account and password on a worker thread, then goes on as the login
     * screen's launching intent says and closes that screen. An empty account or password is
     * reported without asking the server, since an empty password would ask for a demo sign-in.
     * Failures go to the activity's exception handler. The account belongs to the given pool.
     */
    public static void startLogin(final FragmentActivity activity, CybezoSoftPool pool, final String login, final String password,
                                  final boolean fadeIn) {
        // The cast throws a ClassCastException unless the activity is a BaseActivity; it is needed
        // because the error handler and the login call below both take a BaseActivity.
        final BaseActivity baseActivity = (BaseActivity) activity;
        // Both empty checks run before the loading dialog is shown, so a rejected entry never
        // leaves a dialog on screen.
        if (TextUtils.isEmpty(login)) {
            baseActivity.handleException(new NetworkException(NetworkException.NetExcep.user_email_not_empty));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            baseActivity.handleException(new NetworkException(NetworkException.NetExcep.user_password_not_empty));
            return;
        }
        // The loading dialog goes up before the task starts and is dismissed only in deliverResult
        // below.
        MessageBoxFactory.showLoading(activity, activity.getString(R.string.loading));
        TaskBuilder.getInstance().startTask(new BaseProcessable() {
            @Override
            protected Object process(Bundle bundle) {
                // NetworkManager.initInstance receives the activity and the login call also gets
                // baseActivity; whatever the call returns becomes the result handed to
                // deliverResult.
                return NetworkManager.initInstance(activity).login(login, password, baseActivity);
            }

            @Override
            protected void deliverResult(Object result) {
                // Boolean.TRUE.equals treats null, false and any other object as failure, and the
                // isFinishing check stops the code from routing or animating for a screen that is
                // already closing.
                if (Boolean.TRUE.equals(result) && !activity.isFinishing()) {
                    MessageBoxFactory.dismissProgressDialog();
                    // Reads the login screen's own intent, which startLoginWithIntentAnimated
                    // filled with the action, data and streams of the intent that led to login, so
                    // a share made before signing in is routed after it.
                    handleIncomingIntent(activity, activity.getIntent());
                    // Finishing follows the start made by handleIncomingIntent, and the transition
                    // override right after chooses a fade or a slide for that change of screen.
                    activity.supportFinishAfterTransition();
                    if (fadeIn) activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    else activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                }
            }
        });
    }

    /**
     * "to_page" chooses which page the web screen loads; here it is "login", and startWebRegister,
     * startEditEmail and startEditPhone send other values to the same screen.
     */
    public static void startWebLogin(Context context) {
        Intent intent = new Intent(context, WebPageLoadActivity.class);
        intent.putExtra("to_page", "login");
        context.startActivity(intent);
    }

    public static void startWebRegister(Context context) {
        Intent intent = new Intent(context, WebPageLoadActivity.class);
        intent.putExtra("to_page", "register");
        context.startActivity(intent);
    }

    /**
     * Passes false, so the login screen slides in instead of fading.
     */
    public static void startLoginWithIntent(Activity activity, Intent data) {
        startLoginWithIntentAnimated(activity, data, false);
    }

    /**
     * CLEAR_TOP with NEW_TASK reuses an existing login screen instead of stacking another one; of
     * the incoming intent only its streams, data URI and action are copied, not its other extras.
     */
    public static void startLoginWithIntentAnimated(Activity activity, Intent data, boolean fadeIn) {
        Intent intent = new Intent(activity, UserLoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (data != null) {
            // Streams are copied only when present, so an intent without EXTRA_STREAM gives the
            // login screen no stream key.
            if (data.hasExtra(Intent.EXTRA_STREAM)) {
                // SEND_MULTIPLE carries a list of streams, which the single-stream read drops.
                if (Intent.ACTION_SEND_MULTIPLE.equals(data.getAction()))
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, data.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
                else
                    intent.putExtra(Intent.EXTRA_STREAM, (Parcelable) data.getParcelableExtra(Intent.EXTRA_STREAM));
            }
            // Copying the data URI keeps ACTION_VIEW working after login, since
            // handleIncomingIntent reads it with getData.
            if (data.getData() != null)
                intent.setData(data.getData());

            // Without the action copied, handleIncomingIntent would treat the intent as having
            // none and open the home screen instead of the upload screen.
            if (data.getAction() != null)
                intent.setAction(data.getAction());
        }
        // The transition override must come right after startActivity to apply to this switch.
        activity.startActivity(intent);
        if (fadeIn) activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        else
            activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    /**
     * NEW_TASK with CLEAR_TASK removes every screen in the task, so the login screen is left alone
     * and back cannot return to the pages shown before it.
     */
    public static void startLoginClearTask(Context context) {
        Intent intent = new Intent(context, UserLoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Starts with no extras and no flags, so an Activity context is expected.
     */
    public static void startEnvSelect(Context context) {
        Intent intent = new Intent(context, EnvSelectActivity.class);
        context.startActivity(intent);
    }

    /**
     * Delegates with is_outide set to false, so the roles screen treats the collaber as an inside
     * one.
     */
    public static void startCollaberRoles(Activity activity, CollaberRole role, Collaber collaber) {
        startCollaberRolesOutside(activity, role, collaber, false);
    }

    /**
     * Sends role.name() as "collaber_roles", a string like the final_role that
     * startCollaberRolesInfo sends, but without an item or need_update_role_on_back; the result
     * returns under request code 16.
     */
    public static void startCollaberRolesOutside(Activity activity, CollaberRole role, Collaber collaber, boolean is_outide) {
        Intent intent = new Intent(activity, CollaberRolesInfoActivity.class);
        intent.putExtra("collaber_roles", role.name());
        intent.putExtra("collaber_current", collaber);
        intent.putExtra("is_outside", is_outide);
        activity.startActivityForResult(intent, 16);
    }

    /**
     * Starts with no extras and no request code, so the caller is not told when the cache screen
     * closes.
     */
    public static void startClearCache(Activity activity) {
        Intent intent = new Intent(activity, ClearCacheActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Delegates with a null link, so neither the link nor hide_bottom_button is added.
     */
    public static void startShareTask(Activity activity, BaseItem item) {
        startShareTaskWithLink(activity, item, null);
    }

    /**
     * A link is forwarded together with hide_bottom_button set to true; with no link both extras
     * are left out, and the result returns under request code 11 with a fade.
     */
    public static void startShareTaskWithLink(Activity activity, BaseItem item, DataTypes.SharedLink link) {
        Intent intent = new Intent(activity, ShareTaskActivity.class);
        intent.putExtra("ItemInfo", item);

        if (link != null) {
            intent.putExtra("SharedLink", link);
            intent.putExtra("hide_bottom_button", true);
        }

        activity.startActivityForResult(intent, 11);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * A Contact opens its detail with folder id -1 and a Group opens its member list; any other
     * User subtype, or null, fails both instanceof checks and nothing starts.
     */
    public static void openUserDetail(Activity activity, User user) {
        if (user instanceof Contact) {
            startContactDetail(activity, (Contact) user, -1);
        } else if (user instanceof Group) {
            startGroupMemberList(activity, (Group) user);
        }
    }

    /**
     * The group goes in under "groupinfo"; startGroupMemberListFrom adds a "from" key as well.
     */
    public static void startGroupMemberList(Activity activity, Group group) {
        Intent intent = new Intent(activity, GroupMemberListActivity.class);
        intent.putExtra("groupinfo", group);
        activity.startActivity(intent);
    }

    /**
     * The key string passed as "from" is forwarded to the member list as given.
     */
    public static void startGroupMemberListFrom(Activity activity, Group group, String key) {
        Intent intent = new Intent(activity, GroupMemberListActivity.class);
        intent.putExtra("groupinfo", group);
        intent.putExtra("from", key);
        activity.startActivity(intent);
    }

    /**
     * The folder id goes in under "FolderID"; openUserDetail passes -1 for it.
     */
    public static void startContactDetail(Activity activity, Contact contact, long dstFolderId) {
        Intent intent = new Intent(activity, ContactDetailActivity.class);
        intent.putExtra("contact", contact);
        intent.putExtra("FolderID", dstFolderId);
        activity.startActivity(intent);
    }

    /**
     * The folder list is sent under "ItemLists", and the chosen directory returns under request
     * code 23.
     */
    public static void startUploadDirectorySelect(Activity activity, ArrayList<FolderItem> items) {
        Intent intent = new Intent(activity, UploadDirectorSelectorActivity.class);
        intent.putExtra("ItemLists", items);
        activity.startActivityForResult(intent, 23);
    }

    /**
     * Builds the same item extra as startShareTask, but returns under request code 21 instead of
     * 11, so the caller can handle this case apart.
     */
    public static void startShareTaskForResult(Activity activity, BaseItem item) {
        Intent intent = new Intent(activity, ShareTaskActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("ItemInfo", item);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, 21);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Starts with no request code, so nothing comes back when the review detail closes.
     */
    public static void startReviewDetailNew(Activity activity, Message message) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("message", message);
        Intent intent = new Intent(activity, ReviewDetailNewActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * Sends the BaseItems wrapper whole under "ItemLists", the key startRequestReview also fills.
     */
    public static void startRequestReviewFileList(Activity activity, DataTypes.BaseItems baseItems) {
        Intent intent = new Intent(activity, RequestReviewFileList.class);
        intent.putExtra("ItemLists", baseItems);
        activity.startActivity(intent);
    }

    /**
     * Sends the file list, the review detail and the review id under separate keys, with no
     * request code.
     */
    public static void startReviewDetailFileList(Activity activity, DataTypes.ReviewInfoBundle reviewInfoBundle, long review_id, DataTypes.BaseItems baseItems) {
        Intent intent = new Intent(activity, ReviewDetailFileList.class);
        intent.putExtra("ItemLists", baseItems);
        intent.putExtra("review_detail", reviewInfoBundle);
        intent.putExtra("review_id", review_id);
        activity.startActivity(intent);
    }

    /**
     * Only the upload case asks for a result, under request code 2 to the fragment; for downloads
     * the screen is started plainly and nothing returns.
     */
    public static void startTransportList(Fragment fragment, boolean is_upload) {
        Intent intent = new Intent(fragment.getActivity(), TransportListActivityNew.class);
        if (is_upload)
            fragment.startActivityForResult(intent, 2);
        else
            fragment.startActivity(intent);
    }

    /**
     * Each file is copied into a new JSONItem through updateItem, and children_count is set to the
     * number of files; for example two files give a count of 2 and two JSON items, and no files
     * give 0 and an empty list.
     */
    public static void startRequestReview(Context context, FileItem... files) {
        Intent intent = new Intent(context, RequestReviewActivity.class);
        Bundle bundle = new Bundle();
        DataTypes.BaseItems baseItems = new DataTypes.BaseItems();
        baseItems.children_count = files.length;
        baseItems.items = new ArrayList<>();
        for (FileItem fileItem : files) {
            JSONItem jsonItem = new JSONItem();
            jsonItem.updateItem(fileItem);
            baseItems.items.add(jsonItem);
        }
        bundle.putSerializable("ItemLists", baseItems);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * The review id and its info bundle go in under "review_id" and "review_info", and the edited
     * review returns under request code 8.
     */
    public static void startEditReview(Activity activity, long review_id, DataTypes.ReviewInfoBundle bundle) {
        Intent intent = new Intent(activity, EditReviewActivity.class);
        Bundle data_bundle = new Bundle();
        data_bundle.putLong("review_id", review_id);
        data_bundle.putSerializable("review_info", bundle);
        intent.putExtras(data_bundle);
        activity.startActivityForResult(intent, 8);
    }

    /**
     * Allows picking several files, turns off folder creation and sets mode 0; the result returns
     * to the fragment under request code 13.
     */
    public static void startFilePicker(Fragment fragment) {
        Intent intent = new Intent(fragment.getActivity(), FilePickerActivity.class);

        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        intent.putExtra("nononsense.intent.ALLOW_CREATE_DIR", false);
        intent.putExtra("nononsense.intent.MODE", 0);
        fragment.startActivityForResult(intent, 13);
        // overridePendingTransition(0, 0) removes the opening animation; the null check skips it
        // when the fragment is no longer attached to an activity.
        if (fragment.getActivity() != null) {
            fragment.getActivity().overridePendingTransition(0, 0);
        }

    }

    /**
     * The company name is read from the stored contact and sent under "complay_name", the exact
     * key the send screen reads.
     */
    public static void startInviterSend(Activity activity, DataTypes.InviteLinkResponse response) {
        Intent sendIntent = new Intent(activity, UserInviterSendActivity.class);
        sendIntent.putExtra("invite_link", response);
        UserInfo currentContact = SettingProvider.getContact(activity);
        sendIntent.putExtra("complay_name", currentContact.getCompany_name());
        activity.startActivity(sendIntent);
    }

    /**
     * Adds the chosen time as the string "timeSelected"; the other extras match startInviterSend.
     */
    public static void startInviterSendWithTime(Activity activity, DataTypes.InviteLinkResponse response, String timeSelected) {
        Intent sendIntent = new Intent(activity, UserInviterSendActivity.class);
        sendIntent.putExtra("invite_link", response);
        sendIntent.putExtra("timeSelected", timeSelected);
        UserInfo currentContact = SettingProvider.getContact(activity);
        sendIntent.putExtra("complay_name", currentContact.getCompany_name());
        activity.startActivity(sendIntent);
    }

    /**
     * Sends review_model 0; startSettingViewerModelOne opens the same screen with 1.
     */
    public static void startSettingViewer(Fragment fragment) {
        Intent intent = new Intent(fragment.getActivity(), SettingViewerActivity.class);
        intent.putExtra("review_model", 0);
        fragment.startActivity(intent);
    }

    /**
     * Differs from startSettingViewer only in sending review_model 1.
     */
    public static void startSettingViewerModelOne(Fragment fragment) {
        Intent intent = new Intent(fragment.getActivity(), SettingViewerActivity.class);
        intent.putExtra("review_model", 1);
        fragment.startActivity(intent);
    }

    /**
     * Starts with no extras and no flags, so an Activity context is expected.
     */
    public static void startLockSetting(Context context) {
        Intent intent = new Intent(context, LockSettingActivity.class);
        context.startActivity(intent);
    }

    /**
     * Sends lock_mode_modify_password false and asks for no result; startLockModifyPassword sends
     * true and asks for one.
     */
    public static void startLockModeChoose(Context context) {
        Intent intent = new Intent(context, LockModeChooseActivity.class);
        intent.putExtra("lock_mode_modify_password", false);
        context.startActivity(intent);
    }

    /**
     * Returns under request code 31 so the caller knows when the password change flow ends.
     */
    public static void startLockModifyPassword(Activity activity) {
        Intent intent = new Intent(activity, LockModeChooseActivity.class);
        intent.putExtra("lock_mode_modify_password", true);
        activity.startActivityForResult(intent, 31);
    }

    /**
     * Starts with no extras and no request code.
     */
    public static void startLockAutoTimeChoose(Context context) {
        Intent intent = new Intent(context, LockAutoTimeChooseActivity.class);
        context.startActivity(intent);
    }

    /**
     * Number and pattern setup both return under request code 30, so one result branch handles
     * either kind of password.
     */
    public static void startLockSetNumberPwd(Activity activity) {
        Intent intent = new Intent(activity, LockSetNumberPwdActivity.class);
        activity.startActivityForResult(intent, 30);
    }

    public static void startLockSetPatternPwd(Activity activity) {
        Intent intent = new Intent(activity, LockSetPatternPwdActivity.class);
        activity.startActivityForResult(intent, 30);
    }

    /**
     * Shares request code 25 with startContactDelete, startDepartmentListForResult and
     * startContactManagerDetail.
     */
    public static void startContactManager(Activity activity, Contact contact) {
        Intent intent = new Intent(activity, ContactManagerDetail.class);
        intent.putExtra("contact", contact);
        activity.startActivityForResult(intent, 25);
    }

    /**
     * The contact goes in under "contact", like the manager detail screen, and the result returns
     * under request code 25.
     */
    public static void startContactDelete(Activity activity, Contact contact) {
        Intent intent = new Intent(activity, ContactDeleteActivity.class);
        intent.putExtra("contact", contact);
        activity.startActivityForResult(intent, 25);
    }

    /**
     * Each selection list is added only when it has entries, while disableids is added whenever it
     * is non-null, even when empty; the caller's bundle is merged after the flags, so its keys
     * override them, and a non-empty content is written last, so it overrides any "pageContent" in
     * that bundle.
     */
    private static Intent buildContactSelectIntent(FragmentActivity fragmentActivity, Bundle b, ArrayList<Contact> contactsList,
                                                   ArrayList<Group> groupsList, ArrayList<Department> departmentList,
                                                   ArrayList<Long> disableids, String content, Class classs, boolean isContains, boolean groupContain, boolean is_outside_collaber) {
        Intent intent = new Intent(fragmentActivity, classs);
        if (contactsList != null && contactsList.size() > 0)
            intent.putExtra("Select_ContactsList", contactsList);
        if (groupsList != null && groupsList.size() > 0)
            intent.putExtra("Select_GroupsList", groupsList);
        if (departmentList != null && departmentList.size() > 0)
            intent.putExtra("Select_DepartmentsList", departmentList);
        if (disableids != null)
            intent.putExtra("dissableed_contact_list", disableids);

        // isContains becomes shouldSelectGroup and groupContain becomes shouldSelectDepartment, so
        // callers pass the group choice first and the department choice second.
        intent.putExtra("shouldSelectGroup", isContains);
        intent.putExtra("shouldSelectDepartment", groupContain);
        intent.putExtra("is_outside", is_outside_collaber);
        if (b != null)
            intent.putExtras(b);
        if (!TextUtils.isEmpty(content))
            intent.putExtra("pageContent", content);
        return intent;
    }

    /**
     * Whether departments can be picked comes from the stored contact's department visibility,
     * while groups can always be picked here.
     */
    public static void startAddContactsAll(Fragment fragment, ArrayList<Contact> contactsList,
                                           ArrayList<Group> groupsList, ArrayList<Department> departmentList, ArrayList<Long> disableids) {
        UserInfo contact = SettingProvider.getContact(fragment.getActivity());
        Intent intent = buildContactSelectIntent(fragment.getActivity(), null, contactsList, groupsList, departmentList, disableids, "containMember", AddContactsActivity.class, true, contact.isDepartment_visible(), false);
        fragment.startActivityForResult(intent, 3);
    }

    /**
     * The dstFolderId argument is stored as "department_id" and needCreate as "need_search", and
     * the class is set after the extras, which is equally valid.
     */
    public static void startDepartmentList(Context context, long dstFolderId, boolean needCreate) {
        Intent intent = new Intent();
        intent.putExtra("department_id", dstFolderId);
        intent.putExtra("need_search", needCreate);
        intent.setClass(context, ContactDepartmentListActivity.class);
        context.startActivity(intent);
    }

    /**
     * Builds the same intent as startDepartmentList but starts it through the fragment, so the
     * result under request code 25 returns to that fragment.
     */
    public static void startDepartmentListForResult(Fragment fragment, long dstFolderId, boolean needCreate) {
        Intent intent = new Intent();
        intent.putExtra("department_id", dstFolderId);
        intent.putExtra("need_search", needCreate);
        intent.setClass(fragment.getActivity(), ContactDepartmentListActivity.class);
        fragment.startActivityForResult(intent, 25);
    }

    /**
     * Passes only the contact list; groups, departments and disabled ids are null, so none of
     * those keys are added.
     */
    public static void startAddContacts(Fragment fragment, ArrayList<Contact> contactsList) {
        UserInfo contact = SettingProvider.getContact(fragment.getActivity());
        Intent intent = buildContactSelectIntent(fragment.getActivity(), null, contactsList, null, null, null, "containMember", AddContactsActivity.class, true, contact.isDepartment_visible(), false);
        fragment.startActivityForResult(intent, 3);
    }

    /**
     * Starts through the activity, not the fragment, so the result under request code 3 goes to
     * the activity's onActivityResult rather than this fragment's.
     */
    public static void startAddDepartments(Fragment fragment, ArrayList<Department> departmentList, ArrayList<Long> disableids) {
        FragmentActivity activity = fragment.getActivity();
        Intent intent = buildContactSelectIntent(activity, null, null, null, departmentList, disableids, "containDepartment", AddContactsActivity.class, false, false, false);
        activity.startActivityForResult(intent, 3);
    }

    /**
     * Like startAddDepartments, the result returns to the activity under request code 3, and only
     * the group list and disabled ids are passed.
     */
    public static void startAddGroupContacts(Fragment fragment, ArrayList<Group> groupsList, ArrayList<Long> disableids) {
        FragmentActivity activity = fragment.getActivity();
        Intent intent = buildContactSelectIntent(activity, null, null, groupsList, null, disableids, "containGroup", AddContactsActivity.class, false, false, false);
        activity.startActivityForResult(intent, 3);
    }

    /**
     * The caller's args are merged into the intent and the page content is "containDepartment";
     * the same bundle-merging rules as buildContactSelectIntent apply.
     */
    public static void startCollabFolderForDepartment(Fragment fragment, Bundle args, boolean isOutCollab) {
        FragmentActivity activity = fragment.getActivity();
        Intent intent = buildContactSelectIntent(activity, args, null, null, null, null, "containDepartment", CollabFolderAtContact.class, false, false, isOutCollab);
        activity.startActivityForResult(intent, 3);
    }

    /**
     * Same as startCollabFolderForDepartment except the page content is "containGroup".
     */
    public static void startCollabFolderForGroup(Fragment fragment, Bundle args, boolean isOutCollab) {
        FragmentActivity activity = fragment.getActivity();
        Intent intent = buildContactSelectIntent(activity, args, null, null, null, null, "containGroup", CollabFolderAtContact.class, false, false, isOutCollab);
        activity.startActivityForResult(intent, 3);
    }

    /**
     * Turns on both group and department selection without checking department visibility, unlike
     * the fragment-based starters.
     */
    public static void startCollabFolderAtContact(FragmentActivity activity, Bundle args, boolean is_outside) {
        Intent intent = buildContactSelectIntent(activity, args, null, null, null, null, "containMember", CollabFolderAtContact.class, true, true, is_outside);
        activity.startActivityForResult(intent, 3);
    }

    /**
     * Builds the same selection as startAddContactsAll but opens the collaborator screen.
     */
    public static void startAddCollaber(Fragment fragment, ArrayList<Contact> contactsList,
                                        ArrayList<Group> groupsList, ArrayList<Department> departmentList, ArrayList<Long> disableids) {
        UserInfo contact = SettingProvider.getContact(fragment.getActivity());
        Intent intent = buildContactSelectIntent(fragment.getActivity(), null, contactsList, groupsList, departmentList, disableids, "containMember", AddCollaberActivity.class, true, contact.isDepartment_visible(), false);
        fragment.startActivityForResult(intent, 3);
    }

    /**
     * Builds the intent by hand, so no "pageContent" or "is_outside" key is set, and both
     * selection flags are false.
     */
    public static void startAddReviewer(Fragment fragment, ArrayList<Contact> contactsList) {
        Intent intent = new Intent(fragment.getActivity(), AddReviewerActivity.class);
        if (contactsList != null && contactsList.size() > 0)
            intent.putExtra("Select_ContactsList", contactsList);
        intent.putExtra("shouldSelectGroup", false);
        intent.putExtra("shouldSelectDepartment", false);
        fragment.startActivityForResult(intent, 3);
    }


    /**
     * The caller's args pass through to the member picker, with group and department selection
     * turned off.
     */
    public static void startReviewDetailAtMember(FragmentActivity context, Bundle args) {
        Intent intent = buildContactSelectIntent(context, args, null, null, null, null, "containMember", ReviewDetailAtMember.class, false, false, false);
        context.startActivityForResult(intent, 3);
    }

    /**
     * Departments can be picked when they are visible to the user or the space is big; for example
     * visibility false with isBigSpace true still gives true.
     */
    public static void startCollabFolderSelectMember(Fragment fragment, Bundle args, boolean isBigSpace) {
        UserInfo contact = SettingProvider.getContact(fragment.getActivity());
        Intent intent = buildContactSelectIntent(fragment.getActivity(), args, null, null, null, null, "containMember", CollabFolderAtContact.class,
                true, contact.isDepartment_visible() || isBigSpace, false);
        fragment.startActivityForResult(intent, 3);
    }

    /**
     * Same screen and extra as startContactManager, but the result under request code 25 returns
     * to the fragment.
     */
    public static void startContactManagerDetail(Fragment fragment, Contact contact) {
        Intent intent = new Intent(fragment.getActivity(), ContactManagerDetail.class);
        intent.putExtra("contact", contact);
        fragment.startActivityForResult(intent, 25);
    }

    /**
     * need_result chooses between a result under request code 7, returned to the fragment, and a
     * plain start with no result.
     */
    public static void startUserDetail(Fragment fragment, Contact u, boolean need_result) {
        Intent intent = new Intent(fragment.getActivity(), UserDetailActivity.class);
        intent.putExtra("user", u);
        if (need_result)
            fragment.startActivityForResult(intent, 7);
        else fragment.startActivity(intent);
    }

    /**
     * Opens the web page screen on its phone editing page; the result returns to the fragment
     * under request code 7.
     */
    public static void startEditPhone(Fragment fragment, UserInfo user) {
        Intent intent = new Intent(fragment.getActivity(), WebPageLoadActivity.class);
        intent.putExtra("to_page", "edit_phone");
        intent.putExtra("user", user);
        fragment.startActivityForResult(intent, 7);
    }

    /**
     * The message goes in under "message", as in the other message screen starters, and no result
     * is asked for.
     */
    public static void startFileCommentMessage(Activity activity, Message message) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("message", message);
        Intent intent = new Intent(activity, FileCommentMessageActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * A missing intent or action opens home or the demo guide; SEND, SEND_MULTIPLE and VIEW go to
     * the upload screen under different keys, and any other action also falls back to home.
     */
    public static void handleIncomingIntent(Context context, Intent data) {
        if (data == null || data.getAction() == null) {
            openHomeOrDemoGuide(context);
            return;
        }

        String action = data.getAction();
        if (Intent.ACTION_SEND.equals(action)) {
            // A SEND with no stream starts nothing at all, so the caller's screen may close with
            // nothing shown.
            Uri uri = data.getParcelableExtra(Intent.EXTRA_STREAM);
            if (uri != null)
                startExtensionUploadShareUri(context, uri);
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
            // SEND_MULTIPLE reads a list of streams; a null list, like a null single stream,
            // starts nothing.
            ArrayList<Uri> uris = data.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (uris != null)
                startExtensionUploadShareUris(context, uris);
        } else if (Intent.ACTION_VIEW.equals(action)) {
            // A VIEW intent with no data URI starts nothing, since neither branch below runs.
            Uri view_uri = data.getData();
            if (view_uri != null) {
                // the app's own schemes just open the home screen
                if (view_uri.toString().startsWith("fangcloud://") || view_uri.toString().startsWith("cybezoEnterprise://"))
                    openHomeOrDemoGuide(context);
                else
                    startExtensionUploadViewUri(context, data.getData());
            }
        } else {
            // Actions other than the three handled above open home or the guide instead of being
            // ignored.
            openHomeOrDemoGuide(context);
        }
    }

    /**
     * A demo user who has not yet been guided is shown the demo guide, and everyone else opens the
     * main screen.
     */
    private static void openHomeOrDemoGuide(Context context) {
        UserInfo contact = SettingProvider.getContact(context);
        if (contact.isIs_demo_user() && !SettingProvider.isGuidDemoUser(context))
            startDemoUserGuide(context);
        else openMain(context);
    }

    /**
     * The upload screen tells the three entry points apart by key: "share_multiple_uri" here,
     * "view_single_url" and "share_single_uri" below.
     */
    public static void startExtensionUploadShareUris(Context context, ArrayList<Uri> uris) {
        Intent intent = new Intent(context, ExternsionUploadActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("share_multiple_uri", uris);
        context.startActivity(intent);
    }

    /**
     * The view URI goes in under "view_single_url"; NEW_TASK lets handleIncomingIntent call this
     * from any Context.
     */
    public static void startExtensionUploadViewUri(Context context, Uri uri) {
        Intent intent = new Intent(context, ExternsionUploadActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("view_single_url", uri);
        context.startActivity(intent);
    }

    /**
     * The single shared URI goes in under "share_single_uri"; CLEAR_TOP reuses an existing upload
     * screen.
     */
    public static void startExtensionUploadShareUri(Context context, final Uri uri) {
        Intent intent = new Intent(context, ExternsionUploadActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("share_single_uri", uri);
        context.startActivity(intent);
    }

    /**
     * Returns early on a null context; the count is boxed to an Integer for putSerializable, and
     * "actionCode" tells listeners this broadcast carries a count and not a message.
     */
    public static void broadcastUnreadCount(Context context, int count) {
        if (context == null) return;
        Intent intent = new Intent();
        intent.setAction("com.cybezo.message.changed");
        Bundle bundle = new Bundle();
        bundle.putString("actionCode", "action_update_num");
        bundle.putSerializable("unreadCount", count);
        intent.putExtras(bundle);
        context.sendBroadcast(intent);
    }

    /**
     * Uses the same action as the other two broadcasts, with "action_add" as its code; unlike
     * broadcastUnreadCount it has no null check on the context.
     */
    public static void broadcastMessageAdded(Context context, Message message) {
        Intent intent = new Intent();
        intent.setAction("com.cybezo.message.changed");
        Bundle bundle = new Bundle();
        bundle.putString("actionCode", "action_add");
        bundle.putSerializable("message", message);
        intent.putExtras(bundle);
        context.sendBroadcast(intent);
    }

    /**
     * Receivers tell removal from addition only by "action_remove" in "actionCode", as the action
     * string is the same.
     */
    public static void broadcastMessageRemoved(Context context, Message message) {
        Intent intent = new Intent();
        intent.setAction("com.cybezo.message.changed");
        Bundle bundle = new Bundle();
        bundle.putString("actionCode", "action_remove");
        bundle.putSerializable("message", message);
        intent.putExtras(bundle);
        context.sendBroadcast(intent);
    }

    /**
     * Sets no "canBeCanceled" extra, so the dialog uses whatever default it applies when that key
     * is missing.
     */
    public static void showNewVersionDialog(Context context, UpdateResponse response) {
        Intent intent = new Intent(context, NewVersionDialog.class);
        intent.putExtra("updateResponse", response);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Adds "canBeCanceled" to the extras of showNewVersionDialog so the caller decides whether the
     * dialog can be dismissed.
     */
    public static void showNewVersionDialogCancelable(Context context, UpdateResponse response, boolean canBeCanceled) {
        Intent intent = new Intent(context, NewVersionDialog.class);
        intent.putExtra("updateResponse", response);
        intent.putExtra("canBeCanceled", canBeCanceled);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
}
