package com.cybezo.review;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.CybezoRedirector;
import com.cybezo.baseutils.CybezoTextUtils;
import com.cybezo.comments.AtTextWatcher;
import com.cybezo.comments.CommentList;
import com.cybezo.comments.CommentListAdapter;
import com.cybezo.dialog.BaseMessageBox;
import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.dialog.MessageBoxFactory.ALERT_TYPE;
import com.cybezo.filecache.CybezoFileCache;
import com.cybezo.framework.BaseActivity;
import com.cybezo.model.Contact;
import com.cybezo.model.DataTypes;
import com.cybezo.model.Group;
import com.cybezo.model.Message;
import com.cybezo.model.Review;
import com.cybezo.model.User;
import com.cybezo.model.item.FileItem;
import com.cybezo.network.NetworkManager;
import com.cybezo.task.CreateReviewCommentTask;
import com.cybezo.taskpoll.TaskBuilder;
import com.cybezo.utils.SettingProvider;
import com.cybezo.zsyp.R;

import java.util.ArrayList;

/**
 * Comment list for a review thread. The review info stays null until the GetReviewInfo task fills
 * it, and while null the review counts as both expired and complete, so input is locked.
 */
public class ReviewCommentList extends CommentList {
    ReviewCommentList$RequestReviewHolder requestReviewHolder;
    protected Message message;
    protected View headerView;
    private Contact currentContact;
    DataTypes.ReviewInfoBundle reviewInfo;
    BaseMessageBox messageBox;
    private ReviewCommentList$OnReviewInfoUpdateListener reviewInfoUpdateListener;
    AtTextWatcher atTextWatcher;
    private CreateReviewCommentTask createReviewTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "message" argument is required; getReviewId reads its typed id, so a missing
        // argument fails on first use.
        this.message = (Message) getArguments().getSerializable("message");
        this.currentContact = SettingProvider.getContact(this.baseActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated before super.onCreateView, because the superclass may call createHeaderView,
        // which wraps this view.
        this.headerView = inflater.inflate(R.layout.review_detail_header, null);
        View contentView = super.onCreateView(inflater, container,
                savedInstanceState);
        this.requestReviewHolder = new ReviewCommentList$RequestReviewHolder(this, this.baseActivity, this.headerView);
        // Kept hidden until review info arrives; GetReviewInfo$1 makes it visible.
        this.headerView.setVisibility(View.INVISIBLE);
        return contentView;
    }

    private void openFile(FileItem item, ArrayList<FileItem> files) {
        if (item != null && !item.is_deleted()) {
            // the sibling list is only passed on when the file is already cached
            CybezoRedirector.startSimpleBrowserForReview(baseActivity, item, !CybezoFileCache.isCached(item) ? null : files, getReviewId());
        } else {
            showErrorDialog(baseActivity.getString(R.string.file_been_deleted));
        }
    }

    /**
     * Static entry point that lets the header's file click listener reach the private openFile.
     */
    static void dispatchOpenFile(ReviewCommentList list, FileItem item, ArrayList<FileItem> files) {
        list.openFile(item, files);
    }

    /**
     * A null reviewInfo counts as expired, so nothing is editable before the info loads.
     */
    final boolean isReviewExpired() {
        return reviewInfo == null || reviewInfo.is_expired;
    }

    /**
     * A null reviewInfo counts as complete, for the same reason as isReviewExpired.
     */
    final boolean isReviewComplete() {
        return reviewInfo == null || reviewInfo.is_complete;
    }

    /**
     * Pushes the inviter, expired and complete flags to the adapter and the listener after
     * reviewInfo changes.
     */
    public void refreshReviewState() {
        if (this.adapter != null
                && this.adapter instanceof ReviewCommentAdapter) {
            ((ReviewCommentAdapter) this.adapter).setFlags(isCurrentUserInviter(), this.isReviewExpired(), this.isReviewComplete());
        }
        if (reviewInfoUpdateListener != null) {
            reviewInfoUpdateListener.onReviewInfoUpdated(reviewInfo, isCurrentUserInviter(), isReviewComplete(), isReviewExpired());
        }
    }

    /**
     * Takes the digits after the last underscore of the typed id, so "review_42" gives 42. It
     * throws NumberFormatException if that tail is not a long.
     */
    final long getReviewId() {
        return Long.parseLong(this.message.getObject_typed_id().substring(
                this.message.getObject_typed_id().lastIndexOf("_") + 1));
    }

    @Override
    protected void initInputViews() {
        atTextWatcher = new ReviewCommentList$3(this, baseActivity, inputEdit);
        inputEdit.addTextChangedListener(atTextWatcher);
        // Input is capped at 1000 characters, and the same number is passed to the limit message.
        CybezoTextUtils.limitLength(inputEdit, 1000, getString(R.string.comment_words_limit, 1000));
    }

    public void setAtWatcherEnabled() {
        if (atTextWatcher != null) {
            atTextWatcher.setSuppressed(false);
        }
    }

    public boolean isCurrentUserInviter() {
        // Compares ids by value. It is false until both the contact and the review info are
        // loaded.
        return currentContact != null && reviewInfo != null && currentContact.getId() == reviewInfo.inviter.getId();
    }

    @Override
    public void onItemAction(int position) {
        if (this.adapter != null) {
            Review review = this.adapter.getReviewAt(position);
            insertAtUser(atTextWatcher, review.user);
        }
    }

    @Override
    public void onDeleteItem(int position) {
        if (this.adapter != null) {
            Review review = this.adapter.getReviewAt(position);
            Bundle args = new Bundle();
            args.putLong("id", review.id);
            ((BaseActivity) getActivity()).showPopDialog(getString(R.string.confirm_delete_review_comment_or_not),
                    this.baseActivity.getString(R.string.ok), this.baseActivity
                            .getString(R.string.cancel), new ReviewCommentList$1(this, args, position, review));
        }
    }

    @Override
    protected void sendDeleteRequest(Bundle args, int position,
                                     Review review) {
        // The task's args carry the comment "id" set in onDeleteItem.
        TaskBuilder.getInstance().startTask(new ReviewCommentList$2(this, (BaseActivity) getActivity(), position, review), args);
    }

    public void loadReviewInfo(Message message) {
        if (baseActivity != null && !baseActivity.isFinishing()) {
            Bundle args = new Bundle();
            args.putLong("review_id", this.getReviewId());
            long review_info_id = message.getReviewID();
            // A non-positive review id means the request cannot be made, so an error box is shown
            // instead.
            if (review_info_id > 0) {
                args.putLong("review_info_id", review_info_id);
                TaskBuilder.getInstance().startTask(new ReviewCommentList$GetReviewInfo(this), args);
            } else {
                MessageBoxFactory.createAlertBox(baseActivity.getString(R.string.tips),
                        baseActivity.getString(R.string.ok),
                        ALERT_TYPE.ERROR, baseActivity.getString(R.string.exception_invalid_request_data))
                        .show(baseActivity.getSupportFragmentManager(), "invalidReview");
            }
        }
    }

    public void setReviewInfoUpdateListener(ReviewCommentList$OnReviewInfoUpdateListener reviewInfoUpdateListener) {
        this.reviewInfoUpdateListener = reviewInfoUpdateListener;
    }

    protected void showErrorDialog(String errMsg) {
        // Marshalled to the UI thread, so callers on worker threads may use it.
        this.runOnUiThread2(new ReviewCommentList$6(this, errMsg));
    }

    @Override
    protected void sendComment(Bundle args) {
        showSending();
        String resultContent = null;
        if (this.atTextWatcher != null) {
            resultContent = this.atTextWatcher.getResolvedText();
        }
        // The content key is left out when the resolved text is null or empty.
        if (resultContent != null && !"".equals(resultContent)) {
            args.putString("content", resultContent);
        }
        args.putSerializable("review_id", this.getReviewId());
        TaskBuilder.getInstance().startTask(new ReviewCommentList$4(this, baseActivity), args);
    }

    @Override
    protected void sendVoice(Bundle args) {
        showSending();
        args.putSerializable("review_id", this.getReviewId());
        // The voice task is built once and reused for every voice send.
        if (createReviewTask == null) {
            createReviewTask = new ReviewCommentList$5(this, baseActivity);
        }
        TaskBuilder.getInstance().startTask(createReviewTask, args);
        // atTextWatcher is not null-checked here; initInputViews must have run first.
        atTextWatcher.reset();
    }

    @Override
    protected void onViewsBound() {
        // Hides the input bar while the review is not open, which includes before the info loads.
        if (this.isReviewExpired() || this.isReviewComplete()) {
            this.hideInputBar();
        } else {
            this.showInputBar();
        }

    }

    @Override
    protected View createHeaderView() {
        return this.getEmptyView(this.headerView,
                baseActivity.getString(R.string.empty_review));
    }

    @Override
    protected Object loadCommentData(Bundle args) {
        return NetworkManager.initInstance((Context) baseActivity).getReviewComments(
                this.getReviewId(), this);
    }

    @Override
    public CommentListAdapter createAdapter() {
        return new ReviewCommentAdapter(baseActivity, this.getReviewId(),
                this.isCurrentUserInviter(), this.isReviewExpired(), this.isReviewComplete(), this.handler);
    }

    @Override
    protected String getPageName() {
        return "ReviewCommentListPage";
    }

    @Override
    public void resetState() {
        this.loadReviewInfo(message);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 8 reloads the review info. Request code 3 is the contact picker result,
        // whose groups and contacts are inserted as mentions.
        if (requestCode == 8) {
            if (this.message != null)
                this.loadReviewInfo(message);
        } else if (requestCode == 3) {
            // -1 is Activity.RESULT_OK.
            if (resultCode == -1 && data != null && data.getExtras() != null) {
                ArrayList<User> ars = new ArrayList<User>();
                if (data.hasExtra("Select_GroupsList")) {
                    ArrayList<Group> mGroups = (ArrayList<Group>) data
                            .getSerializableExtra("Select_GroupsList");
                    if (mGroups != null) {
                        ars.addAll(mGroups);
                    }
                }
                if (data.hasExtra("Select_ContactsList")) {
                    ArrayList<Contact> mContacts = (ArrayList<Contact>) data
                            .getSerializableExtra("Select_ContactsList");
                    if (mContacts != null) {
                        ars.addAll(mContacts);
                    }
                }
                if (ars != null && ars.size() > 0) {
                    insertAtUsers(ars, atTextWatcher);
                }
            }
        }

        // Re-enables the @ watcher after any result, and rebinds the header so it shows current
        // info.
        setAtWatcherEnabled();
        if (this.reviewInfo != null) {
            requestReviewHolder.bindReviewInfo(reviewInfo);
        }
    }

    public void hideTitle() {
        listView.setVisibility(View.GONE);
    }
}
