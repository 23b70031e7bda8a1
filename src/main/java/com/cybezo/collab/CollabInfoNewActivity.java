/*
 * Shows one collaboration invitation taken from a message. bindMessage reads the message's collab
 * bundle and fills the title, group line and date at once. It also starts a background
 * GetCollabInfo task that fetches the invitation's details by collab id. The task hands its result
 * to the UI thread, where it is stored in collabInfo. bindCollabInfo then lays out one of three
 * states from the accepted flag: pending with an accept button, accepted with an open button, or
 * rejected. Pressing accept runs AcceptCollabInfo, which on success sets accepted to 1 and binds
 * again.
 */
package com.cybezo.collab;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.CybezoRedirector;
import com.cybezo.actionbar.ActionBarHelperNew;
import com.cybezo.baseutils.FileIconUtils;
import com.cybezo.baseutils.imagecache.ImageLoaderHelper;
import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.message.BaseMessageDetailActivity;
import com.cybezo.model.DataTypes;
import com.cybezo.model.Message;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkManager;
import com.cybezo.taskpoll.BaseProcessable;
import com.cybezo.taskpoll.TaskBuilder;
import com.cybezo.utils.SystemHelper;
import com.cybezo.utils.Utils;
import com.cybezo.zsyp.R;

public class CollabInfoNewActivity extends BaseMessageDetailActivity {
    View contentView;
    private View loadingView;
    View contentBodyView;
    private View rejectContentView;
    /**
     * One reusable fetch task. onCreate creates it, and loadCollabInfo creates it again if it is
     * still null.
     */
    private CollabInfoNewActivity.GetCollabInfo getCollabInfoTask;
    /**
     * Holds the last fetched invitation details, or null after a failed fetch or a new intent. It
     * is written on the UI thread by both task results and read by bindCollabInfo and
     * AcceptCollabInfo.
     */
    DataTypes.CollabInfo collabInfo;
    private TextView dataView;
    private TextView titleView;
    private TextView groupNameView;
    private TextView wordsView;
    private TextView descView;
    private TextView nameView;
    private ImageView filePreview;
    private Button acceptButton;

    public CollabInfoNewActivity() {
        super();
    }

    /**
     * Only queues the fetch for the message's collab id through TaskBuilder. The views change
     * later, when GetCollabInfo.deliverResult runs.
     */
    private void loadCollabInfo(Message message) {
        if (getCollabInfoTask == null) {
            getCollabInfoTask = new CollabInfoNewActivity.GetCollabInfo(this);
        }
        Bundle args = new Bundle();
        args.putLong("collab_id", message.getMessageContent(Message.CollabItemBundle.class).collab_id);
        TaskBuilder.getInstance().startTask(getCollabInfoTask, args);
    }

    /**
     * Swaps the loading view for the content and picks a layout. A null argument means the fetch
     * failed, so an error line and the reject panel are shown and the button is hidden.
     */
    public void bindCollabInfo(final DataTypes.CollabInfo collabInfo) {
        contentView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        if (collabInfo == null) {
            Message.CollabItemBundle messageBundle = message.getMessageContent(Message.CollabItemBundle.class);
            TextView errorTextView = (TextView) this.findViewById(R.id.collab_error_msg);
            // For example, a sender_name of "  abc " gives the invalid-info text plus " abc". A
            // null or empty name adds nothing.
            errorTextView.setText(getString(R.string.invalid_collabinfo)
                    + (TextUtils.isEmpty(messageBundle.sender_name) ? "" : " " + messageBundle.sender_name.trim()));
            rejectContentView.setVisibility(View.VISIBLE);
            contentBodyView.setVisibility(View.GONE);
            acceptButton.setVisibility(View.GONE);
        } else {
            // The "comes from" line needs a named owner enterprise that differs from the user's
            // enterprise. bindCollabTitle, called at the end when item is non-null, sets the same
            // view again, so its choice is the one left showing.
            if (collabInfo.owner_enterprise_name != null && collabInfo.owner_enterprise_id != collabInfo.user_enterprise_id) {
                groupNameView.setText(this.getString(R.string.come_from_somewhere, collabInfo.owner_enterprise_name));
                groupNameView.setVisibility(View.VISIBLE);
            }
            nameView.setText(this.collabInfo.item.name);
            // 80 dp is converted to pixels for this screen and used as both width and height of
            // the file-type icon.
            int fileIconWidth = SystemHelper.dpToPx(this, 80.0F);
            filePreview.setImageBitmap(ImageLoaderHelper.getInstance(this).getFileIcon(FileIconUtils.getFileType(this.collabInfo.item.convertItem()), fileIconWidth, fileIconWidth));
            Message.CollabItemBundle messageBundle = message.getMessageContent(Message.CollabItemBundle.class);
            // The sender's invitation words are shown only when they are neither null nor empty.
            if (messageBundle.invitation_message != null && !"".equals(messageBundle.invitation_message)) {
                wordsView.setText(messageBundle.invitation_message);
                wordsView.setVisibility(View.VISIBLE);
            } else {
                wordsView.setVisibility(View.GONE);
            }
            // accepted =0 未接受 =1 接受 =2拒绝
            if (collabInfo.accepted == 0) {
                contentBodyView.setVisibility(View.VISIBLE);
                rejectContentView.setVisibility(View.GONE);
                if (collabInfo.item.isFolder()) {
                    acceptButton.setText(getString(R.string.accept_folder));
                } else {
                    acceptButton.setText(getString(R.string.accept_file));
                }
                // Each click starts a new AcceptCollabInfo for this collab id, so every tap sends
                // its own accept request.
                acceptButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Bundle args = new Bundle();
                        args.putLong("collab_id", collabInfo.id);
                        TaskBuilder.getInstance().startTask(new AcceptCollabInfo(CollabInfoNewActivity.this), args);
                    }
                });
                acceptButton.setVisibility(View.VISIBLE);
                descView.setVisibility(View.VISIBLE);
            } else if (collabInfo.accepted == 1) {
                contentBodyView.setVisibility(View.VISIBLE);
                rejectContentView.setVisibility(View.GONE);
                if (collabInfo.item.isFolder()) {
                    acceptButton.setText(getString(R.string.open_folder));
                    acceptButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            CybezoRedirector.startFileBrowser(CollabInfoNewActivity.this, collabInfo.item.convertToFolder(), true);
                        }
                    });
                    acceptButton.setVisibility(View.VISIBLE);
                } else {
                    acceptButton.setText(getString(R.string.open_file));
                    acceptButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            CybezoRedirector.startPreviewBrowser(CollabInfoNewActivity.this, collabInfo.item.convertToFile(), false, null, null);
                        }
                    });
                    acceptButton.setVisibility(View.VISIBLE);
                }
                descView.setVisibility(View.GONE);
            } else if (collabInfo.accepted == 2) {
                rejectContentView.setVisibility(View.VISIBLE);
                contentBodyView.setVisibility(View.GONE);
                descView.setVisibility(View.GONE);
            }
            // The title is rebuilt with the department-folder flag of the fetched item rather than
            // the one in the message bundle.
            if (collabInfo.item != null) {
                this.bindCollabTitle(collabInfo.item.isDepartmentFolder(), messageBundle.collab_type, messageBundle.group_name, messageBundle.sender_name, this.message.getModified_at());
            }
        }
    }

    /**
     * Starts a fetch and fills the header from the message bundle alone, so the title and date
     * show before the details arrive. onResume calls this, so every return to the activity fetches
     * again.
     */
    protected void bindMessage(Message message) {
        Message.CollabItemBundle collabItemBundle = message.getMessageContent(Message.CollabItemBundle.class);
        this.loadCollabInfo(message);
        bindCollabTitle(collabItemBundle.is_department_folder, collabItemBundle.collab_type, collabItemBundle.group_name, collabItemBundle.sender_name, message.getModified_at());
    }

    /**
     * Chooses the title format by collab type. "group" and "department" each add a name line when
     * groupName is non-null; any other type, null included, hides that line. Every format takes
     * the sender name, then the department or collab folder word.
     */
    protected void bindCollabTitle(boolean isDepartmentFolder, String collabType, String groupName, String senderName, long modifyTime) {
        String fileTypeName;
        if (isDepartmentFolder) {
            fileTypeName = this.getString(R.string.folder_type_department);
        } else {
            fileTypeName = this.getString(R.string.folder_type_collab);
        }
        if ("group".equals(collabType)) {
            String title = String.format(this.getResources().getString(R.string.collab_info_title_info_group), senderName, fileTypeName);
            titleView.setText(title);
            if (groupName != null) {
                groupNameView.setText(this.getString(R.string.group_name, groupName));
                groupNameView.setVisibility(View.VISIBLE);
            } else {
                groupNameView.setVisibility(View.GONE);
            }
        } else if ("department".equals(collabType)) {
            String title = String.format(this.getResources().getString(R.string.collab_info_title_info_department), senderName, fileTypeName);
            titleView.setText(title);
            if (groupName != null) {
                groupNameView.setText(this.getString(R.string.department_name, groupName));
                groupNameView.setVisibility(View.VISIBLE);
            } else {
                groupNameView.setVisibility(View.GONE);
            }
        } else {
            String title = String.format(this.getResources().getString(R.string.collab_title_detail_info), senderName, fileTypeName);
            titleView.setText(title);
            groupNameView.setVisibility(View.GONE);
        }
        // The date line is formatted from modifyTime, which callers pass as the message's modified
        // time.
        dataView.setText(Utils.formatTime(modifyTime));
    }

    /**
     * Returns true for a null exception or for any type other than the listed ones. For the listed
     * types the base class decides.
     */
    @Override
    public boolean shouldShowError(NetworkException exception) {
        return exception == null
                || exception.getExceptionType() != NetworkException.NetExcep.exception_know_host
                && exception.getExceptionType() != NetworkException.NetExcep.enterprise_expired
                && exception.getExceptionType() != NetworkException.NetExcep.exception_know_host
                || super.shouldShowError(exception);
    }

    /**
     * Sets the toolbar title and back handler as a side effect, then reports that a custom toolbar
     * is in use.
     */
    @Override
    public boolean isCustomToolbar() {
        ActionBarHelperNew.setTitleAndBackListener(this, getString(R.string.invite_of_collab), true, backClickListener);
        return true;
    }

    /**
     * Views are looked up only when message is non-null after super.onCreate. Loading shows, and
     * the body and reject panels stay hidden until bindCollabInfo runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.collab_info);
        if (this.message != null) {
            contentView = this.findViewById(R.id.content);
            loadingView = this.findViewById(R.id.loading);
            loadingView.setVisibility(View.VISIBLE);
            contentBodyView = this.findViewById(R.id.content_body);
            contentBodyView.setVisibility(View.GONE);
            rejectContentView = this.findViewById(R.id.reject_content);
            rejectContentView.setVisibility(View.GONE);

            getCollabInfoTask = new GetCollabInfo(this);

            titleView = (TextView) this.findViewById(R.id.collab_title);
            dataView = (TextView) findViewById(R.id.collab_data);
            groupNameView = (TextView) this.findViewById(R.id.collab_group_name);
            descView = (TextView) findViewById(R.id.collab_desc);
            wordsView = (TextView) findViewById(R.id.collab_words);

            filePreview = (ImageView) findViewById(R.id.file_preview);
            nameView = (TextView) findViewById(R.id.name);
            acceptButton = (Button) findViewById(R.id.accept);
        }
    }

    /**
     * Replaces the message with the one from the new intent and marks it read. It clears the old
     * details and shows loading again before refetching and rebinding the header.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.message = (Message) intent.getExtras().getSerializable("message");
        markMessageRead(message);
        loadingView.setVisibility(View.VISIBLE);
        collabInfo = null;
        loadCollabInfo(message);
        bindMessage(message);
    }

    /**
     * Rebinds on every resume, which also starts a new fetch.
     */
    @Override
    protected void onResume() {
        super.onResume();
        bindMessage(message);
    }

    /**
     * Background task that fetches the details for the "collab_id" argument and passes them to the
     * activity on the UI thread.
     */
    class GetCollabInfo extends BaseProcessable {
        final CollabInfoNewActivity activity;

        GetCollabInfo(CollabInfoNewActivity activity) {
            this.activity = activity;
        }

        @Override
        protected Object process(Bundle args) {
            // Bundle.getLong returns 0 when the key is missing.
            long id = args.getLong("collab_id");
            Object content = NetworkManager.initInstance(activity).getCollabInfo(id, activity);
            // A null network result becomes false so that the task always returns a non-null
            // value. deliverResult treats anything that is not a CollabInfo as a failure, and
            // collabInfo is set to null.
            if (content == null) {
                content = false;
            }
            return content;
        }

        @Override
        protected void deliverResult(final Object result) {
            // Results for a finishing activity are dropped. Otherwise runOnUiThread makes the
            // binding happen on the UI thread, whatever thread deliverResult is called from.
            if (!activity.isFinishing()) {
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Anything that is not a CollabInfo, such as the false from process,
                        // becomes null and leads to the error layout.
                        activity.collabInfo = result instanceof DataTypes.CollabInfo ? (DataTypes.CollabInfo) result : null;
                        activity.bindCollabInfo(activity.collabInfo);
                    }
                });
            }
        }
    }

    /**
     * Sends the accept request for the "collab_id" argument. process returns the network result,
     * which deliverResult reads as a Boolean.
     */
    class AcceptCollabInfo extends BaseProcessable {
        final CollabInfoNewActivity activity;

        AcceptCollabInfo(CollabInfoNewActivity activity) {
            this.activity = activity;
        }

        @Override
        protected Object process(Bundle args) {
            long id = args.getLong("collab_id");
            return NetworkManager.initInstance(activity).acceptCollab(id, activity);
        }

        @Override
        protected void deliverResult(final Object result) {
            if (!activity.isFinishing()) {
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // On true, the local copy is marked accepted (1) and a toast is shown, so
                        // the rebind turns the button into an open button. On false, the pending
                        // layout is bound again unchanged.
                        if ((Boolean) result) {
                            activity.collabInfo.accepted = 1;
                            MessageBoxFactory.showInfoToast(activity, activity.getString(R.string.collab_invitation_already_answered));
                        }
                        activity.bindCollabInfo(activity.collabInfo);
                        activity.contentView.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    }
}
