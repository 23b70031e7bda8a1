/*
 * Shows the comment thread of one review, under a header that describes the review (its name,
 * inviter, reviewers, deadline and up to two files), and lets the user post text or voice
 * comments, mention people and delete comments. The review id is parsed from the Message argument
 * read in onCreate. loadReviewInfo starts GetReviewInfo, whose process step stores the fetched
 * data in reviewInfo; its deliverResult then posts ReviewInfoLoadedRunnable, which sets the input
 * bar, binds and reveals the header, and pushes the state flags to the adapter and the listener.
 * Until reviewInfo is set, the review counts as expired and complete and the user never counts as
 * inviter, so input stays hidden and files stay locked.
 */
package com.cybezo.review;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cybezo.CybezoRedirector;
import com.cybezo.baseutils.CybezoTextUtils;
import com.cybezo.baseutils.FileIconUtils;
import com.cybezo.comments.AtTextWatcher;
import com.cybezo.comments.CommentList;
import com.cybezo.comments.CommentListAdapter;
import com.cybezo.contacts.widget.ClipContactView;
import com.cybezo.dialog.BaseMessageBox;
import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.dialog.MessageBoxFactory.ALERT_TYPE;
import com.cybezo.filecache.CybezoFileCache;
import com.cybezo.folderlist.common.FileInfoHolder;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.popwindowcallback.SimplePopDialogCallBack;
import com.cybezo.model.Contact;
import com.cybezo.model.DataTypes;
import com.cybezo.model.Group;
import com.cybezo.model.Message;
import com.cybezo.model.Review;
import com.cybezo.model.User;
import com.cybezo.model.item.FileItem;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkManager;
import com.cybezo.review.holder.ReviewDetailFileInfoHolder;
import com.cybezo.task.CreateReviewCommentTask;
import com.cybezo.task.DeleteReviewCommentTask;
import com.cybezo.taskpoll.BaseProcessable;
import com.cybezo.taskpoll.TaskBuilder;
import com.cybezo.utils.SettingProvider;
import com.cybezo.utils.Utils;
import com.cybezo.zsyp.R;

import java.util.ArrayList;

/**
 * Comment list for one review; the header holder, the mention watcher and the tasks reach back
 * into this fragment through their list/owner fields.
 */
public class ReviewCommentList extends CommentList {
    RequestReviewHolder requestReviewHolder;
    /**
     * Source of the review id (see getReviewId) and of the review-info id used by loadReviewInfo.
     */
    protected Message message;
    protected View headerView;
    /**
     * Signed-in contact read in onCreate; its id is compared with the inviter's id to decide
     * inviter rights.
     */
    private Contact currentContact;
    /**
     * Null until GetReviewInfo.process assigns it, and set back to null if a later fetch returns
     * null; every state check treats null as expired and complete.
     */
    DataTypes.ReviewInfoBundle reviewInfo;
    /**
     * The error box currently on screen, if any; ShowErrorBoxRunnable replaces it and
     * ErrorBoxDismissListener clears it.
     */
    BaseMessageBox messageBox;
    private OnReviewInfoUpdateListener reviewInfoUpdateListener;
    AtTextWatcher atTextWatcher;
    /**
     * Created on the first voice send and reused by later ones, while text sends build a new
     * TextCommentTask each time.
     */
    private CreateReviewCommentTask createReviewTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.message = (Message) getArguments().getSerializable("message");
        this.currentContact = SettingProvider.getContact(this.baseActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // createHeaderView returns this field, so it has to be inflated before anything calls that
        // method.
        this.headerView = inflater.inflate(R.layout.review_detail_header, null);
        View contentView = super.onCreateView(inflater, container,
                savedInstanceState);
        this.requestReviewHolder = new RequestReviewHolder(this, this.baseActivity, this.headerView);
        // Kept hidden until review info arrives; GetReviewInfo.ReviewInfoLoadedRunnable makes it
        // visible.
        this.headerView.setVisibility(View.INVISIBLE);
        return contentView;
    }

    private void openFile(FileItem item, ArrayList<FileItem> files) {
        if (item != null && !item.is_deleted()) {
            // the sibling list is only passed on when the file is already cached
            CybezoRedirector.startSimpleBrowserForReview(baseActivity, item, !CybezoFileCache.isCached(item) ? null : files, getReviewId());
        } else {
            // A null item and an item flagged deleted both end here with the same message.
            showErrorDialog(baseActivity.getString(R.string.file_been_deleted));
        }
    }

    /**
     * Entry point used by FileClickListener to reach the private openFile.
     */
    static void dispatchOpenFile(ReviewCommentList list, FileItem item, ArrayList<FileItem> files) {
        list.openFile(item, files);
    }

    final boolean isReviewExpired() {
        // Null info counts as expired, so callers can ask before the fetch finishes without a null
        // check of their own.
        return reviewInfo == null || reviewInfo.is_expired;
    }

    final boolean isReviewComplete() {
        return reviewInfo == null || reviewInfo.is_complete;
    }

    /**
     * Re-applies inviter/expired/complete to an existing adapter, whose flags were fixed when
     * createAdapter ran, then informs the listener with the same values.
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

    final long getReviewId() {
        // Takes the digits after the last underscore, so an id such as "review_42" yields 42; with
        // no underscore lastIndexOf gives -1 and the whole string is parsed, and a non-numeric
        // tail throws NumberFormatException.
        return Long.parseLong(this.message.getObject_typed_id().substring(
                this.message.getObject_typed_id().lastIndexOf("_") + 1));
    }

    @Override
    protected void initInputViews() {
        // Mentions typed into the input box go through CommentMentionWatcher, whose resolved text
        // sendComment reads.
        atTextWatcher = new CommentMentionWatcher(this, baseActivity, inputEdit);
        inputEdit.addTextChangedListener(atTextWatcher);
        // Caps comment input at 1000 characters and passes the limit message with the same number.
        CybezoTextUtils.limitLength(inputEdit, 1000, getString(R.string.comment_words_limit, 1000));
    }

    public void setAtWatcherEnabled() {
        if (atTextWatcher != null) {
            atTextWatcher.setSuppressed(false);
        }
    }

    public boolean isCurrentUserInviter() {
        // False before the info is loaded, so inviter-only file access also waits for the fetch.
        return currentContact != null && reviewInfo != null && currentContact.getId() == reviewInfo.inviter.getId();
    }

    @Override
    public void onItemAction(int position) {
        if (this.adapter != null) {
            Review review = this.adapter.getReviewAt(position);
            // The item action on a comment starts a mention of that comment's author in the input
            // box.
            insertAtUser(atTextWatcher, review.user);
        }
    }

    @Override
    public void onDeleteItem(int position) {
        if (this.adapter != null) {
            Review review = this.adapter.getReviewAt(position);
            Bundle args = new Bundle();
            // The comment id under "id" is carried through the confirm callback into the delete
            // task's arguments.
            args.putLong("id", review.id);
            ((BaseActivity) getActivity()).showPopDialog(getString(R.string.confirm_delete_review_comment_or_not),
                    this.baseActivity.getString(R.string.ok), this.baseActivity
                            .getString(R.string.cancel), new DeleteCommentConfirmCallback(this, args, position, review));
        }
    }

    @Override
    protected void sendDeleteRequest(Bundle args, int position,
                                     Review review) {
        // The position and Review are kept in the task so the row can be animated away once the
        // server answers.
        TaskBuilder.getInstance().startTask(new DeleteCommentTask(this, (BaseActivity) getActivity(), position, review), args);
    }

    public void loadReviewInfo(Message message) {
        // Nothing is requested once the host activity is gone or finishing.
        if (baseActivity != null && !baseActivity.isFinishing()) {
            Bundle args = new Bundle();
            args.putLong("review_id", this.getReviewId());
            // The info id comes from the message passed in, while the review id always comes from
            // this.message.
            long review_info_id = message.getReviewID();
            // A missing or non-positive info id cannot be fetched, so an error alert is shown in
            // place of the request.
            if (review_info_id > 0) {
                args.putLong("review_info_id", review_info_id);
                TaskBuilder.getInstance().startTask(new GetReviewInfo(this), args);
            } else {
                MessageBoxFactory.createAlertBox(baseActivity.getString(R.string.tips),
                        baseActivity.getString(R.string.ok),
                        ALERT_TYPE.ERROR, baseActivity.getString(R.string.exception_invalid_request_data))
                        .show(baseActivity.getSupportFragmentManager(), "invalidReview");
            }
        }
    }

    public void setReviewInfoUpdateListener(OnReviewInfoUpdateListener reviewInfoUpdateListener) {
        this.reviewInfoUpdateListener = reviewInfoUpdateListener;
    }

    protected void showErrorDialog(String errMsg) {
        // Posted with runOnUiThread, so it may be called from task code without being on the UI
        // thread first.
        this.runOnUiThread(new ShowErrorBoxRunnable(this, errMsg));
    }

    @Override
    protected void sendComment(Bundle args) {
        // showSending runs before the task starts; each task's onFailure dismisses the progress
        // dialog.
        showSending();
        String resultContent = null;
        if (this.atTextWatcher != null) {
            resultContent = this.atTextWatcher.getResolvedText();
        }
        // Only a non-empty resolved text replaces the "content" already in args; otherwise args go
        // out unchanged.
        if (resultContent != null && !"".equals(resultContent)) {
            args.putString("content", resultContent);
        }
        // putSerializable boxes the long into a Long under the same "review_id" key that
        // loadReviewInfo writes with putLong.
        args.putSerializable("review_id", this.getReviewId());
        TaskBuilder.getInstance().startTask(new TextCommentTask(this, baseActivity), args);
    }

    @Override
    protected void sendVoice(Bundle args) {
        showSending();
        args.putSerializable("review_id", this.getReviewId());
        if (createReviewTask == null) {
            createReviewTask = new VoiceCommentTask(this, baseActivity);
        }
        // A voice send clears any mention state straight after the task starts, whereas a text
        // send clears it only once the comment is created.
        TaskBuilder.getInstance().startTask(createReviewTask, args);
        atTextWatcher.reset();
    }

    @Override
    protected void onViewsBound() {
        // Before the info arrives both checks return true, so the bar stays hidden until
        // ReviewInfoLoadedRunnable calls this again.
        if (this.isReviewExpired() || this.isReviewComplete()) {
            this.hideInputBar();
        } else {
            this.showInputBar();
        }

    }

    @Override
    protected View createHeaderView() {
        // The header inflated in onCreateView is handed to getEmptyView together with the
        // empty-review text.
        return this.getEmptyView(this.headerView,
                baseActivity.getString(R.string.empty_review));
    }

    @Override
    protected Object loadCommentData(Bundle args) {
        return NetworkManager.initInstance(baseActivity).getReviewComments(
                this.getReviewId(), this);
    }

    @Override
    public CommentListAdapter createAdapter() {
        // The flags are captured here once; refreshReviewState updates them on this same adapter
        // later.
        return new ReviewCommentAdapter(baseActivity, this.getReviewId(),
                this.isCurrentUserInviter(), this.isReviewExpired(), this.isReviewComplete(), this.handler);
    }

    @Override
    protected String getPageName() {
        return "ReviewCommentListPage";
    }

    @Override
    public void resetState() {
        // Resetting only fetches the review info again; the header and flags update when that
        // fetch delivers.
        this.loadReviewInfo(message);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 8 triggers a reload of the review info, and code 3 carries people picked
        // for mentions.
        if (requestCode == 8) {
            if (this.message != null)
                this.loadReviewInfo(message);
        } else if (requestCode == 3) {
            if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
                // Groups and contacts are collected into one list of User, groups first, then
                // turned into mentions.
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

        // Runs for every result, whatever the request code, re-enabling the mention watcher and
        // re-binding the header when info exists.
        setAtWatcherEnabled();
        if (this.reviewInfo != null) {
            requestReviewHolder.bindReviewInfo(reviewInfo);
        }
    }

    public void hideTitle() {
        // Hides the whole comment list view, not only a title.
        listView.setVisibility(View.GONE);
    }

    /**
     * Confirm handler for deleting one comment; it holds the row position and Review until the
     * user answers.
     */
    static class DeleteCommentConfirmCallback extends SimplePopDialogCallBack {
        final ReviewCommentList list;

        final int position;

        final Review review;

        DeleteCommentConfirmCallback(ReviewCommentList list, Bundle args, int position, Review review) {
            super(args);
            this.list = list;
            this.position = position;
            this.review = review;
        }

        @Override
        public void onResult(int which, String tag) {
            // Only which == 1 starts the delete; any other answer drops the request.
            if (which == 1) {
                // this.args is the bundle handed to the superclass, the one holding the comment
                // id.
                this.list.sendDeleteRequest(this.args, position, review);
            }
        }
    }

    /**
     * Delete request that removes the row with an animation on success, or when the server no
     * longer knows the id.
     */
    static class DeleteCommentTask extends DeleteReviewCommentTask {
        final ReviewCommentList list;

        final int position;

        final Review review;

        DeleteCommentTask(ReviewCommentList list, BaseActivity activity, int position,
                Review review) {
            super(activity);
            this.list = list;
            this.position = position;
            this.review = review;
        }

        @Override
        public boolean handleException(NetworkException e) {
            // An unknown-id error means the comment is gone on the server, so the message is
            // replaced and the row is removed anyway.
            if (NetworkException.NetExcep.bad_resource_id.equals(e
                    .getExceptionType())) {
                e.setMessage(this.list
                        .getString(R.string.review_comment_not_exist));
                this.list.animateRemoveReview(position, review);
            }
            // The error is reported to the list in every case, including the unknown-id case
            // handled above.
            this.list.onRequestError(e);
            return false;
        }

        @Override
        protected void deliverResult(Object result) {
            // Only a true result removes the row; a false result leaves the list as it was.
            if (((Boolean) result)
                    .booleanValue()) {
                this.list.animateRemoveReview(position, review);
            }
        }
    }

    /**
     * Mention watcher that opens the member picker of this review.
     */
    static class CommentMentionWatcher extends AtTextWatcher {
        final ReviewCommentList list;

        CommentMentionWatcher(ReviewCommentList list, BaseActivity activity, TextView textView) {
            super(activity, textView);
            this.list = list;
        }

        @Override
        public void launchContactPicker(Bundle bundle) {
            // A null bundle is replaced so the review id and filter flag can still be added.
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putLong("review_id", this.list
                    .getReviewId());
            // Asks the picker to exclude inactive members.
            bundle.putBoolean("exclude_inactive", true);
            CybezoRedirector.startReviewDetailAtMember(this.list.getActivity(),
                    bundle);
        }
    }

    /**
     * Creates a text comment and clears mention state once the server accepts it.
     */
    static class TextCommentTask extends CreateReviewCommentTask {
        final ReviewCommentList list;

        TextCommentTask(ReviewCommentList list, BaseActivity activity) {
            super(activity);
            this.list = list;
        }

        @Override
        public boolean handleException(NetworkException e) {
            this.list.onRequestError(e);
            // Returns true after the error has been handled by onRequestError.
            return true;
        }

        @Override
        protected void onFailure() {
            MessageBoxFactory.dismissProgressDialog();
        }

        @Override
        protected void onCommentCreated(DataTypes.CreateReviewResponse result) {
            // The list is refreshed first; the permission dialog below is shown on top of the
            // refreshed list.
            this.list.refreshAfterSend();
            if (this.list.atTextWatcher != null) {
                this.list.atTextWatcher.reset();
            }
            // The comment was created, but some mentioned receivers or groups lacked access; they
            // are listed in a dialog.
            if (result.hasAccessException()) {
                this.list.showNoPermissionDialog(
                        result.filtered_out_message_receivers,
                        result.filtered_out_message_groups);
            }
        }
    }

    /**
     * Creates a voice comment; unlike TextCommentTask it leaves mention state alone here, because
     * sendVoice already reset it.
     */
    static class VoiceCommentTask extends CreateReviewCommentTask {
        final ReviewCommentList list;

        VoiceCommentTask(ReviewCommentList list, BaseActivity activity) {
            super(activity);
            this.list = list;
        }

        @Override
        protected void onFailure() {
            MessageBoxFactory.dismissProgressDialog();
        }

        @Override
        protected void onCommentCreated(DataTypes.CreateReviewResponse result) {
            this.list.refreshAfterSend();
            if (result.hasAccessException()) {
                this.list.showNoPermissionDialog(
                        result.filtered_out_message_receivers,
                        result.filtered_out_message_groups);
            }
        }

        @Override
        public boolean handleException(NetworkException e) {
            // The error goes to the list, and true is returned, as in TextCommentTask.
            this.list.onRequestError(e);
            return true;
        }
    }

    /**
     * Shows one error box at a time, dismissing the previous one and keeping the new one in
     * list.messageBox.
     */
    static class ShowErrorBoxRunnable implements Runnable {
        final ReviewCommentList list;

        final String errMsg;

        ShowErrorBoxRunnable(ReviewCommentList list, String errMsg) {
            this.list = list;
            this.errMsg = errMsg;
        }

        @Override
        public void run() {
            // Skips the dialog when the fragment is detached or its activity is finishing.
            if ( (this.list.getActivity() != null)
                    && (!this.list.getActivity().isFinishing())) {
                if (this.list.messageBox != null) {
                    this.list.messageBox.dismiss();
                }
                this.list.messageBox = MessageBoxFactory.createAlertBoxWithListener(
                        this.list.getString(R.string.tips), this.list.getString(R.string.ok),
                        ALERT_TYPE.ERROR, errMsg,
                        new ErrorBoxOkListener(this));
                // The dismiss listener clears the field however the box closes, so the next error
                // never dismisses a stale box.
                this.list.messageBox.setDismissListener(
                        new ErrorBoxDismissListener(this));
                this.list.messageBox.show(this.list.getActivity().getSupportFragmentManager(),
                        "exception_dialog");
            }
        }

        /**
         * OK button handler; dismissal also fires ErrorBoxDismissListener, which nulls the field.
         */
        static class ErrorBoxOkListener implements View.OnClickListener {
            final ShowErrorBoxRunnable runnable;

            ErrorBoxOkListener(ShowErrorBoxRunnable runnable) {
                this.runnable = runnable;
            }

            @Override
            public void onClick(View view) {
                if (this.runnable.list.messageBox != null) {
                    this.runnable.list.messageBox.dismiss();
                }
            }
        }

        static class ErrorBoxDismissListener implements DialogInterface.OnDismissListener {
            final ShowErrorBoxRunnable runnable;

            ErrorBoxDismissListener(ShowErrorBoxRunnable runnable) {
                this.runnable = runnable;
            }

            @Override
            public void onDismiss(DialogInterface dialog) {
                this.runnable.list.messageBox = null;
            }
        }
    }

    /**
     * Fetch of the review info; process stores the result in owner.reviewInfo and deliverResult
     * posts the UI update.
     */
    static class GetReviewInfo extends BaseProcessable {
        final ReviewCommentList owner;

        GetReviewInfo(ReviewCommentList owner) {
            super();
            this.owner = owner;
        }

        @Override
        protected Object process(Bundle bundle) {
            // The result is written straight into the owner, so a null return also wipes any info
            // loaded earlier.
            owner.reviewInfo = NetworkManager.initInstance(this.owner.baseActivity)
                    .getReviewInfo(bundle.getLong("review_id")
                    , bundle.getLong("review_info_id"), this.owner.baseActivity);

            // The Boolean is not read by deliverResult; the posted runnable checks
            // owner.reviewInfo itself.
            return owner.reviewInfo != null;
        }

        @Override
        protected void deliverResult(Object result) {
            // No UI work is posted once the activity is finishing.
            if (!owner.baseActivity.isFinishing()) {
                owner.runOnUiThread(new ReviewInfoLoadedRunnable(this));
            }
        }

        static class ReviewInfoLoadedRunnable implements Runnable {
            final GetReviewInfo task;

            ReviewInfoLoadedRunnable(GetReviewInfo task) {
                this.task = task;
            }

            @Override
            public void run() {
                // With no info, nothing changes and the header stays invisible.
                if (this.task.owner.reviewInfo != null) {
                    // Order: input bar by state, header content, header made visible, then adapter
                    // flags and listener.
                    this.task.owner.onViewsBound();
                    this.task.owner.requestReviewHolder
                            .bindReviewInfo(this.task.owner.reviewInfo);
                    this.task.owner.headerView.setVisibility(View.VISIBLE);
                    this.task.owner.refreshReviewState();
                }
            }
        }
    }

    /**
     * Callback receiving the review info and the three state flags each time refreshReviewState
     * runs.
     */
    public interface OnReviewInfoUpdateListener {

         void onReviewInfoUpdated(DataTypes.ReviewInfoBundle reviewInfo, boolean isCurrentUserInviter, boolean isReviewComplete, boolean isReviewExpired);
    }

    /**
     * Holds the header views and fills them from a ReviewInfoBundle; it also handles the reviewer
     * list's expand/collapse.
     */
    static class RequestReviewHolder implements ClipContactView.ExpandedListener {
        final ReviewCommentList owner;

        private ClipContactView reviewerView;

        private TextView diedLineView;

        private TextView reviewNameView;

        private TextView inviterView;

        private RelativeLayout inviterLayout;

        private LinearLayout fileItemList;

        /**
         * Label shown only while the reviewer list is expanded; tapping it collapses the list
         * again.
         */
        TextView collapseView;

        private TextView fileCountView;

        private View fileCountLayout;

        public RequestReviewHolder(ReviewCommentList owner, Context context,
                View view) {
            this.owner = owner;
            fileCountView = ((TextView) view.findViewById(R.id.file_count));
            reviewerView = ((ClipContactView) view.findViewById(R.id.reviewer));
            // The holder hears the reviewer view's expand events through onExpand and onExpanded.
            reviewerView.setExpandedListener(this);
            diedLineView = ((TextView) view.findViewById(R.id.died_line));
            inviterView = ((TextView) view.findViewById(R.id.inviter));
            inviterLayout = ((RelativeLayout) view.findViewById(R.id.inviter_layout));
            reviewNameView = ((TextView) view.findViewById(R.id.review_name));
            fileItemList = ((LinearLayout) view.findViewById(R.id.file_item_list));
            fileCountLayout = view.findViewById(R.id.lin_file_count);
            collapseView = ((TextView) view.findViewById(R.id.tv_clopse));
            // The collapse label rebinds the collapsed reviewer list through
            // CollapseClickListener.
            collapseView.setOnClickListener(new CollapseClickListener(this, owner));
        }

        @Override
        public void onExpanded() {
            // The full reviewer list is now shown, so the collapse label appears.
            if (collapseView != null) {
                collapseView.setVisibility(View.VISIBLE);
            }
        }

        public void showFileItems(DataTypes.BaseItems items) {
            // At most two files are drawn, e.g. 5 files give two rows with one divider between
            // them plus a label reading 5; 1 file gives one row and no label; items.items must
            // hold at least this many entries.
            int item_count = items.children_count > 2 ? 2 : items.children_count;
            fileItemList.removeAllViews();
            for (int i = 0; i < item_count; i++) {
                View convertView = LayoutInflater.from(this.owner.baseActivity)
                        .inflate(R.layout.file_item, null);
                ReviewDetailFileInfoHolder holder = new ReviewDetailFileInfoHolder(
                        this.owner.baseActivity, convertView);
                // The holder is stored as the row's tag so FileClickListener can read the bound
                // file back.
                convertView.setTag(holder);
                holder.bind(items.items.get(i)
                        .convertToFile(),this.owner.getReviewId());
                LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                itemParam.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
                itemParam.leftMargin = 0;
                convertView.setPadding(0, 0, 0, 0);
                // Inviters may open files at any time; others only while the review is neither
                // expired nor complete, otherwise the arrow is hidden and a tap shows a toast.
                if (this.owner.isCurrentUserInviter() || (!this.owner.isReviewExpired() && !this.owner.isReviewComplete())) {
                    convertView
                            .setOnClickListener(new FileClickListener(this,
                                    items));
                    convertView.findViewById(R.id.album_arrow).setVisibility(View.VISIBLE);
                } else {
                    convertView
                            .setOnClickListener(new LockedFileClickListener(this));
                    convertView.findViewById(R.id.album_arrow).setVisibility(View.GONE);
                }
                fileItemList.addView(convertView, itemParam);
                // A one-pixel divider goes after every row except the last.
                if (i < item_count - 1) {
                    TextView v = new TextView(owner.baseActivity);
                    v.setBackgroundColor(owner.baseActivity.getResources().getColor(R.color.divider_color));
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                    fileItemList.addView(v, params);
                }
                fileItemList.invalidate();
            }
            // The "all files" label shows the full count and opens the complete list.
            if (items.children_count > 2) {
                fileCountView.setText(owner.baseActivity.getString(R.string.check_num_of_all_files, items.children_count));
                fileCountLayout.setOnClickListener(new MoreFilesClickListener(this,
                        items));
                fileCountLayout.setVisibility(View.VISIBLE);
            } else {
                fileCountLayout.setVisibility(View.GONE);
            }
        }

        public void bindReviewInfo(DataTypes.ReviewInfoBundle bundle) {
            inviterView.setText(bundle.inviter.getName());
            reviewNameView.setText(bundle.name);
            bindReviewers(bundle.reviewers);
            // Deadline text precedence: complete, then expired, then "not set" for a due time of
            // zero or less, else the formatted due time.
            if (this.owner.isReviewComplete()) {
                diedLineView.setText(R.string.has_been_over);
            } else if (owner.isReviewExpired()) {
                diedLineView.setText(R.string.has_ended);
            } else if (bundle.due_time <= 0) {
                diedLineView
                        .setText(owner.baseActivity.getString(R.string.diedline)
                                + owner.baseActivity.getString(R.string.colon)
                                + this.owner.baseActivity.getString(R.string.notset));
            } else if (!owner.isReviewExpired()
                    && !owner.isReviewComplete()) {
                diedLineView.setText(this.owner.baseActivity.getString(R.string.diedline)
                        + owner.baseActivity.getString(R.string.colon)
                        + Utils
                                .formatTime(bundle.due_time));
            }
            // children_count is the full file count, so showFileItems can cap the rows at two
            // while the label shows the real total.
            DataTypes.BaseItems items = new DataTypes.BaseItems();
            items.children_count = bundle.items.size();
            items.items = bundle.items;
            showFileItems(items);
            // The listener keeps this bundle; both callers pass owner.reviewInfo, so it is the
            // same object.
            inviterLayout.setOnClickListener(new InviterClickListener(this,
                    bundle));
        }

        public void bindReviewers(Contact[] reviewers) {
            // true asks for the clipped list, opposite to the false passed by onExpand, and the
            // collapse label is then hidden.
            reviewerView.setContacts(
                    owner.baseActivity.getString(R.string.review_member),
                    reviewers, true);
            onCollapsed();
        }

        /**
         * The "more" label asks for the whole list; setContacts then reports onExpanded.
         */
        @Override
        public void onExpand() {
            // No info or no reviewers means nothing to expand.
            if (owner.reviewInfo != null && owner.reviewInfo.reviewers != null) {
                reviewerView.setContacts(owner.baseActivity.getString(R.string.review_member), owner.reviewInfo.reviewers, false);
            }
        }

        public void onCollapsed() {
            if (collapseView != null) {
                collapseView.setVisibility(View.GONE);
            }
        }

        /**
         * Returns the reviewer list to its clipped form and hides the label itself.
         */
        static class CollapseClickListener implements View.OnClickListener {
            final RequestReviewHolder headerHolder;

            final ReviewCommentList list;

            CollapseClickListener(RequestReviewHolder headerHolder, ReviewCommentList list) {
                this.headerHolder = headerHolder;
                this.list = list;
            }

            @Override
            public void onClick(View view) {
                if ((this.headerHolder.owner.reviewInfo != null)
                        && (this.headerHolder.owner.reviewInfo.reviewers != null)) {
                    this.headerHolder
                            .bindReviewers(this.headerHolder.owner.reviewInfo.reviewers);
                }
                // Hidden even when there was no info to rebind.
                this.headerHolder.collapseView.setVisibility(View.GONE);
            }
        }

        static class InviterClickListener implements View.OnClickListener {
            final RequestReviewHolder headerHolder;

            final DataTypes.ReviewInfoBundle bundle;

            InviterClickListener(RequestReviewHolder headerHolder, DataTypes.ReviewInfoBundle bundle) {
                this.headerHolder = headerHolder;
                this.bundle = bundle;
            }

            @Override
            public void onClick(View v) {
                // Marks the inviter active on the shared bundle object before opening their
                // details.
                this.bundle.inviter.setIs_active(true);
                CybezoRedirector.openUserDetail(this.headerHolder.owner.baseActivity, bundle.inviter);
            }
        }

        static class FileClickListener implements View.OnClickListener {
            final RequestReviewHolder headerHolder;

            final DataTypes.BaseItems items;

            FileClickListener(RequestReviewHolder headerHolder, DataTypes.BaseItems items) {
                this.headerHolder = headerHolder;
                this.items = items;
            }

            @Override
            public void onClick(View view) {
                // The tag is the ReviewDetailFileInfoHolder set in showFileItems; its currentItem
                // is the tapped file.
                FileInfoHolder holder = (FileInfoHolder) view.getTag();
                // The sibling list comes from all review files, not just the two rows shown,
                // filtered to those that can be previewed.
                ReviewCommentList.dispatchOpenFile(this.headerHolder.owner,
                        holder.currentItem, FileIconUtils
                                .filterAvailablePreviewFiles(this.items.getItems()));
            }
        }

        /**
         * Click handler for files locked because the review is over; it only explains why.
         */
        static class LockedFileClickListener implements View.OnClickListener {
            final RequestReviewHolder headerHolder;

            LockedFileClickListener(RequestReviewHolder headerHolder) {
                this.headerHolder = headerHolder;
            }

            @Override
            public void onClick(View view) {
                // Expired is checked before complete; if neither holds any more, the tap does
                // nothing.
                if (this.headerHolder.owner.isReviewExpired()) {
                    MessageBoxFactory.showInfoToast(
                            this.headerHolder.owner.baseActivity,
                            this.headerHolder.owner.baseActivity
                                    .getString(R.string.review_ended_cant_preview));
                } else if (this.headerHolder.owner.isReviewComplete()) {
                    MessageBoxFactory.showInfoToast(
                            this.headerHolder.owner.baseActivity,
                            this.headerHolder.owner.baseActivity
                                    .getString(R.string.review_be_over_cant_preview));
                }
            }
        }

        static class MoreFilesClickListener implements View.OnClickListener {
            final RequestReviewHolder headerHolder;

            final DataTypes.BaseItems items;

            MoreFilesClickListener(RequestReviewHolder headerHolder, DataTypes.BaseItems items) {
                this.headerHolder = headerHolder;
                this.items = items;
            }

            @Override
            public void onClick(View view) {
                // The full list page needs the loaded info, so the tap is ignored until it exists.
                if (this.headerHolder.owner.reviewInfo != null) {
                    CybezoRedirector.startReviewDetailFileList(
                            this.headerHolder.owner.baseActivity,
                            this.headerHolder.owner.reviewInfo, this.headerHolder.owner
                                    .getReviewId(), this.items);
                }
            }
        }
    }
}
