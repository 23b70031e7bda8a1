/*
 * Shows and edits the comments of one file inside the comment-list fragment. onCreate reads the
 * FileItem from the "ItemInfo" argument and looks up its parent folder in the local store. Each
 * time comments are loaded or one is removed, the new count is written to the item and to that
 * store. Text and voice both go out through CreateCommentTask with the file attached, and the list
 * refreshes after each send. Mention input is set up after comments load, only for collaboration
 * files. Access, not-found and permission errors show a dialog whose button leaves the page.
 */
package com.cybezo.comments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.CybezoRedirector;
import com.cybezo.baseutils.CybezoTextUtils;
import com.cybezo.contacts.addcontact.common.AddMemberFragment;
import com.cybezo.dialog.BaseMessageBox;
import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.folderlist.PermissionsManager;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.popwindowcallback.SimplePopDialogCallBack;
import com.cybezo.model.Contact;
import com.cybezo.model.DataTypes.CreateReviewResponse;
import com.cybezo.model.Review;
import com.cybezo.model.User;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkManager;
import com.cybezo.orm.LibraryService;
import com.cybezo.task.CreateCommentTask;
import com.cybezo.taskpoll.TaskBuilder;
import com.cybezo.utils.SettingProvider;
import com.cybezo.zsyp.R;

import java.util.ArrayList;

public class FileCommentList extends CommentList {

    /**
     * Set from the "ItemInfo" argument in onCreate. Several methods check it for null, but
     * loadCommentData and both send methods use it directly.
     */
    protected FileItem fileItem;

    /**
     * Parent folder of fileItem, cached by getFolderItem; it stays null when the file has no
     * parent folder id.
     */
    protected FolderItem folderItem;

    /**
     * Created only by initInputViews for collaboration files; while null, tapping a review inserts
     * no mention and sendComment adds no resolved text.
     */
    protected AtTextWatcher atWatcher;


    /**
     * Keeps the in-memory item and the local store in step; the hosting activity returns this same
     * item on back, so callers see the new count.
     */
    private void updateCommentsCount(int count) {
        fileItem.setComments_count(count);
        LibraryService.getInstance(baseActivity).updateFolderValue(fileItem.getId(), count);
    }

    /**
     * Loads the folder at most once: after the first non-null result, later calls return the cache
     * and ignore folderId.
     */
    protected FolderItem getFolderItem(Long folderId) {
        if (folderItem == null && folderId != null) {
            folderItem = LibraryService.getInstance(baseActivity).getFolderById(folderId);
        }
        return folderItem;
    }

    @Override
    protected void initInputViews() {
        // Mentions are enabled when the parent folder is a collaboration folder or the comment
        // bundle marks the file as one.
        if ((fileItem != null && folderItem != null && folderItem.isCollaberFolder()) || (commentBundle != null && commentBundle.isCollaberFile())) {
            // This runs after every comments load, so the null check stops the watcher and the
            // length limit from being attached twice.
            if (atWatcher == null) {
                atWatcher = new AtTextWatcher((BaseActivity) getActivity(), inputEdit) {
                    @Override
                    public void launchContactPicker(Bundle data) {
                        if (data == null) {
                            data = new Bundle();
                        }
                        // Tags the picker request with the item as "file_" plus its id, for
                        // example "file_42".
                        data.putString("item_typed_id", "file_" + fileItem.getId());
                        // The last argument tells the picker whether the parent folder is an
                        // external collaboration folder; it is false when the folder is unknown.
                        CybezoRedirector.startCollabFolderSelectMember(FileCommentList.this, data, folderItem != null && folderItem.isExternalCollabFolder());
                    }
                };
                inputEdit.addTextChangedListener(atWatcher);
                // Comment text is capped at 1000 characters, and the warning shows that same
                // limit.
                CybezoTextUtils.limitLength(inputEdit, 1000, baseActivity.getString(R.string.comment_words_limit, 1000));
            }
        }
    }

    @Override
    public void onItemAction(int position) {
        // Tapping a review inserts its author as a mention, but only when mentions are enabled.
        Review review = adapter.getReviewAt(position);
        // provide at function
        if (atWatcher != null && review != null) {
            insertAtUser(atWatcher, review.user);
        }
    }

    @Override
    public void animateRemoveReview(int position, Review review) {
        // The count is taken before the base class removes the row: with 5 comments shown it
        // becomes 4, and an empty list stays 0.
        updateCommentsCount(isCommentsEmpty() ? 0 : (adapter.getCount() - 1));
        super.animateRemoveReview(position, review);
    }

    @Override
    protected void onCommentsLoaded(Object result) {
        super.onCommentsLoaded(result);
        // Runs after the base class has handled the result, so the mention setup is decided again
        // on every load.
        initInputViews();
    }

    /**
     * Error alert whose OK button calls onBackPressed and leaves the page; both steps are skipped
     * once the activity is gone or finishing.
     */
    protected void showErrorDialog(String message) {
        BaseMessageBox dialogFragment = MessageBoxFactory.createAlertBoxFull(getString(R.string.tips)
                , getString(R.string.ok), null, MessageBoxFactory.ALERT_TYPE.ERROR, message, false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(getActivity() != null && !getActivity().isFinishing()) {
                            getActivity().onBackPressed();
                        }
                    }
                }, null);
        if(getActivity() != null && !getActivity().isFinishing()) {
            dialogFragment.show(getActivity().getSupportFragmentManager(), "confirm");
        }
    }

    @Override
    protected void setComments(Review[] reviews) {
        super.setComments(reviews);
        // The emptiness check runs after the base class stores the reviews; for example, 3 reviews
        // store a count of 3.
        updateCommentsCount(isCommentsEmpty() ? 0 : reviews.length);
    }

    @Override
    public boolean handleException(NetworkException exception) {
        // Only these three error types are handled here and reported as handled; a null exception
        // and any other type go to the base class.
        if (exception != null) {
            if (exception.getExceptionType() == NetworkException.NetExcep.resource_access_denied) {
                showErrorDialog(getString(R.string.no_access_to_file_of_comment));
                return true;
            } else if (exception.getExceptionType() == NetworkException.NetExcep.resource_not_found) {
                showErrorDialog(getString(R.string.invalid_item_info));
                return true;
            } else if (exception.getExceptionType() == NetworkException.NetExcep.action_permission_denied) {
                showErrorDialog(getString(R.string.no_permission_view_comment));
                return true;
            }
        }
        return super.handleException(exception);
    }

    @Override
    protected void sendComment(Bundle data) {
        showSending();
        data.putSerializable("ItemInfo", fileItem);
        // The watcher's resolved text replaces "content" only when non-empty; otherwise any
        // "content" already in the bundle is sent unchanged.
        String text = null;
        if (atWatcher != null) {
            text = atWatcher.getResolvedText();
        }
        if (!TextUtils.isEmpty(text)) {
            data.putString("content", text);
        }
        // Errors from this task go to onRequestError and are reported handled, so they never reach
        // the fragment's own handleException dialogs.
        TaskBuilder.getInstance().startTask(new CreateCommentTask((BaseActivity) getActivity()) {
            @Override
            protected void onCommentCreated(CreateReviewResponse result) {
                refreshAfterSend();
                // The list refreshes first, then any receivers or groups filtered out of the new
                // comment are reported.
                if (result.hasAccessException()) {
                    showNoPermissionDialog(result.filtered_out_message_receivers, result.filtered_out_message_groups);
                }
            }

            @Override
            public boolean handleException(NetworkException e) {
                onRequestError(e);
                return true;
            }
        }, data);
    }

    @Override
    protected void onViewsBound() {
        // The input bar shows only if the file's permissions allow creating comments; with no file
        // it stays hidden.
        if (fileItem != null && PermissionsManager.hasCreateCommentPermission(fileItem.parsePermissions())) {
            inputLayout.setVisibility(View.VISIBLE);
        } else {
            inputLayout.setVisibility(View.GONE);
        }
    }


    @Override
    public void onDeleteItem(final int position) {
        // Asks for confirmation first; the delete request is sent only when the dialog returns 1,
        // and the id travels in args.
        final Review review = adapter.getReviewAt(position);
        if (review != null) {
            final Bundle args = new Bundle();
            args.putLong("id", review.id);
            (((BaseActivity) getActivity())).showPopDialog(getString(R.string.confirm_delete_review_comment_or_not),
                    baseActivity.getString(R.string.ok), baseActivity.getString(R.string.cancel), new SimplePopDialogCallBack(args) {
                        @Override
                        public void onResult(int result, String content) {
                            if (result == 1) {
                                sendDeleteRequest(args, position, review);
                            }
                        }
                    });
        }
    }

    @Override
    protected void sendVoice(Bundle data) {
        // Same flow as sendComment, but the bundle gets no mention text.
        showSending();
        data.putSerializable("ItemInfo", fileItem);
        TaskBuilder.getInstance().startTask(new CreateCommentTask((BaseActivity) getActivity()) {
            @Override
            protected void onCommentCreated(CreateReviewResponse result) {
                refreshAfterSend();
                if (result.hasAccessException()) {
                    showNoPermissionDialog(result.filtered_out_message_receivers, result.filtered_out_message_groups);
                }
            }

            @Override
            public boolean handleException(NetworkException e) {
                onRequestError(e);
                return true;
            }
        }, data);
    }

    @Override
    protected View createHeaderView() {
        // No extra header here; the empty view only shows the "no comments" text.
        return getEmptyView(null, getString(R.string.empty_comment));
    }

    @Override
    protected Object loadCommentData(Bundle bundle) {
        return NetworkManager.initInstance(baseActivity).getComments(fileItem.getId(), this);
    }

    @Override
    public CommentListAdapter createAdapter() {
        return new CommentListAdapter(baseActivity, handler) {
            @Override
            protected void onContactSelected(Contact contact) {
                // A file without a parent folder passes -1 as the folder id.
                long folderId = fileItem != null && fileItem.getParent_folder_id() != null ? fileItem.getParent_folder_id() : -1;
                CybezoRedirector.startContactDetail(baseActivity, contact, folderId);
            }

            @Override
            public int getItemViewType(int position) {
                // The row layout depends on both the review and whether the current user owns the
                // file.
                return CommentUtil.getCommentKind(baseActivity, getReviewAt(position), isCurrentUserOwner());
            }
        };
    }

    @Override
    public void resetState() {
    }

    @Override
    protected String getPageName() {
        return "FileCommentList";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 3 with RESULT_OK, the selected users are merged and inserted as
        // mentions. The watcher is re-enabled after any such result, even with no users picked.
        if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            if (data != null && data.getExtras() != null) {
                ArrayList<User> users = AddMemberFragment.mergeSelectedUsers(data, null);
                if (users != null && users.size() > 0) {
                    insertAtUsers(users, atWatcher);
                }
            }
            if (atWatcher != null) {
                atWatcher.setSuppressed(false);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fileItem = (FileItem) getArguments().getSerializable("ItemInfo");
        if (fileItem != null) {
            folderItem = getFolderItem(fileItem.getParent_folder_id());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public FileItem getFileItem() {
        return fileItem;
    }

    /**
     * Ownership compares the file's user id with the stored contact's id. With no stored contact
     * it falls back to the folder's owned-collaboration flag.
     */
    protected boolean isCurrentUserOwner() {
        boolean isOwner = false;
        if (fileItem != null) {
            Contact contact = SettingProvider.getContact(getActivity());
            if (contact != null) {
                isOwner = fileItem.getUser_id().equals(contact.getId());
            } else {
                isOwner = folderItem.getIs_owned_collab_folder();
            }
        }
        return isOwner;
    }
}
