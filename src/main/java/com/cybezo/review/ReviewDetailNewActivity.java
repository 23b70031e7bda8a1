/*
 * Shows a review's detail screen by hosting a ReviewCommentList fragment for the current message
 * in R.id.comment_list. The fragment reports review info back through a listener, and that
 * listener rebuilds the toolbar. The inviter gets an edit action that starts review editing with
 * the numeric object id. Others get only a title and back button. While the activity is resumed, a
 * receiver watches for comment-added broadcasts and refreshes the fragment when one is about the
 * same object. An access-denied network error swaps in an alert whose OK button closes the
 * activity.
 */
package com.cybezo.review;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.cybezo.CybezoRedirector;
import com.cybezo.actionbar.ActionBarHelperNew;
import com.cybezo.dialog.BaseMessageBox;
import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.message.BaseMessageDetailActivity;
import com.cybezo.model.DataTypes;
import com.cybezo.model.Message;
import com.cybezo.network.NetworkException;
import com.cybezo.utils.SystemHelper;
import com.cybezo.zsyp.R;

import java.io.Serializable;

public class ReviewDetailNewActivity extends BaseMessageDetailActivity {
    protected ReviewCommentList commentList;

    /**
     * Registered in onResume and unregistered in onPause, so broadcasts arrive only while the
     * activity is in the foreground.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent data) {
            if (data != null && data.getAction().equals("com.cybezo.comment.add")) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    Serializable msg = bundle.getSerializable("message");
                    // The broadcast message counts only if it is a Message whose non-empty object
                    // typed id equals the current message's, and the fragment is attached. It is
                    // then marked read before the list refreshes.
                    if (msg != null && msg instanceof Message && !TextUtils.isEmpty(((Message) msg).getObject_typed_id())
                            && ((Message) msg).getObject_typed_id().equals(message.getObject_typed_id())
                            && commentList != null && commentList.isAdded()) {
                        markMessageRead((Message) msg);
                        commentList.refreshAfterSend();
                    }
                }


            }
        }
    };


    /**
     * Parses the text after the last underscore. For example, "review_42" gives 42. With no
     * underscore, lastIndexOf returns -1 and the whole id is parsed. Text that is not a number
     * throws NumberFormatException.
     */
    final long getObjectIdNumber() {
        return Long.parseLong(message.getObject_typed_id().substring(message.getObject_typed_id().lastIndexOf("_") + 1));
    }

    @Override
    public boolean handleException(NetworkException e) {
        // Only resource_access_denied is consumed here, returning true after the invalid-review
        // alert. Every other exception goes to the base handler.
        if (NetworkException.NetExcep.resource_access_denied.equals(e.getExceptionType())) {
            showReviewInvalid();
            return true;
        }
        return super.handleException(e);
    }

    protected void loadCommentList() {
        if (message != null) {
            // The fragment is created again when the message changes, such as from onNewIntent;
            // otherwise it is reused with its original arguments.
            if (commentList == null || commentList.getArguments() == null
                    || commentList.getArguments().getSerializable("message") != message) {
                // The argument check above compares with != (object identity, not equals), so a
                // new Message instance always gets a new fragment.
                this.commentList = new ReviewCommentList();
                Bundle bundle = new Bundle();
                bundle.putSerializable("message", message);
                // Tells the fragment whether the message had unread comments when it was opened.
                bundle.putBoolean("has_unread_msg", message.getUnread_count() > 0);
                this.commentList.setArguments(bundle);
            }

            // The listener is attached again on every call, including to a reused fragment, so the
            // toolbar follows the latest callback.
            commentList.setReviewInfoUpdateListener(new ReviewCommentList.OnReviewInfoUpdateListener() {
                @Override
                public void onReviewInfoUpdated(final DataTypes.ReviewInfoBundle obj, boolean isInviter, boolean isLocked, boolean dataModify) {
                    // Only the inviter gets the edit action, and only while the review is not
                    // complete.
                    if (isInviter) {
                        ActionBarHelperNew.setTitleAndSubtitle(ReviewDetailNewActivity.this, getString(R.string.review_detail), getString(R.string.edit), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CybezoRedirector.startEditReview(ReviewDetailNewActivity.this, getObjectIdNumber(), obj);
                            }
                        }, true, backClickListener);
                        // A locked review hides the close button. Otherwise the close button is
                        // shown.
                        if (isLocked) {
                            ActionBarHelperNew.setCloseVisible(ReviewDetailNewActivity.this, false);
                        } else
                            ActionBarHelperNew.setCloseVisible(ReviewDetailNewActivity.this, true);
                    } else {
                        ActionBarHelperNew.setTitleAndBackListener(ReviewDetailNewActivity.this, getString(R.string.review_detail), true, backClickListener);
                    }
                }
            });
            // replace swaps out whatever fragment is in the container, so repeated loads never
            // stack fragments.
            this.getSupportFragmentManager().beginTransaction().replace(R.id.comment_list, commentList).commit();
        }
    }

    protected BaseMessageBox messageBox;

    protected void showReviewInvalid() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The fragment's title is hidden before the alert appears.
                if (commentList != null && commentList.isAdded()) {
                    commentList.hideTitle();
                }
                // A visible alert makes this call return at once, so repeated access errors show
                // only one dialog. A box that exists but is not visible is dismissed and replaced.
                if (messageBox != null) {
                    if (!messageBox.isVisible())
                        messageBox.dismiss();
                    else
                        return;
                }
                messageBox = MessageBoxFactory.createAlertBoxWithListener(getString(R.string.tips), getString(R.string.ok), MessageBoxFactory.ALERT_TYPE.ERROR, getString(R.string.review_invalid), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirming the alert also finishes the activity, because the review can
                        // no longer be shown.
                        messageBox.dismiss();
                        ReviewDetailNewActivity.this.finish();
                    }
                });
                messageBox.show(getSupportFragmentManager(), "confirm");
            }
        });
    }

    @Override
    public boolean isCustomToolbar() {
        // Sets the default title and back handler as a side effect. onReviewInfoUpdated may later
        // replace them.
        ActionBarHelperNew.setTitleAndBackListener(this, getString(R.string.review_detail), true, backClickListener);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (commentList != null) {
            // Results are forwarded to the fragment by hand after the activity's own handling.
            commentList.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before loadCommentList, because the fragment transaction targets
        // R.id.comment_list inside it.
        setContentView(R.layout.reviewdetail_new);
        loadCommentList();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The message from the new intent replaces the current one. loadCommentList then sees a
        // different instance and builds a new fragment before the message is marked read.
        message = (Message) intent.getExtras().getSerializable("message");
        loadCommentList();
        markMessageRead(message);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume.
        unregisterReceiver(receiver);
    }


    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.cybezo.comment.add");
        SystemHelper.registerAppReceiver(this, receiver, filter);
    }
}
