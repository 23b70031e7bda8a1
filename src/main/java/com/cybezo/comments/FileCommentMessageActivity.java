/*
 * Hosts a FileCommentListMessage built from the inherited message field. A new intent replaces
 * that message, rebuilds the fragment and marks the message read. While resumed, a comment-add
 * broadcast for the same object typed id refreshes the list.
 */
package com.cybezo.comments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.cybezo.actionbar.ActionBarHelperNew;
import com.cybezo.message.BaseMessageDetailActivity;
import com.cybezo.model.Message;
import com.cybezo.utils.SystemHelper;
import com.cybezo.zsyp.R;

import java.io.Serializable;

public class FileCommentMessageActivity extends BaseMessageDetailActivity {

    @Override
    public boolean isCustomToolbar() {
        // Sets the title and back listener, then reports a custom toolbar.
        ActionBarHelperNew.setTitleAndBackListener(this, getString(R.string.comment), true, backClickListener);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.comment_list);
        // Results reach the fragment only when a FileCommentListMessage is attached, including
        // request code 6, which rebinds the header.
        if(fragment != null && fragment.isAdded() && fragment instanceof FileCommentListMessage) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_detail_info);
        showCommentList();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The message is replaced before the list is rebuilt, so the new fragment shows the new
        // item.
        message = (Message) intent.getExtras().getSerializable("message");
        showCommentList();
        markMessageRead(message);
    }

    private void showCommentList() {
        FileCommentListMessage commentList = new FileCommentListMessage();
        Bundle bundle = new Bundle();
        bundle.putSerializable("message", message);
        // True when the message has any unread entries, for example an unread count of 2.
        bundle.putBoolean("has_unread_msg", message.getUnread_count() > 0);
        commentList.setArguments(bundle);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Replace drops any earlier list fragment, so only the latest message's list stays.
        transaction.replace(R.id.comment_list, commentList);
        transaction.commit();
    }

    private BroadcastReceiver commentAddReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals("com.cybezo.comment.add")) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    Serializable obj = bundle.getSerializable("message");
                    //is the same comment list ?
                    if (obj != null && obj instanceof Message) {
                        final Message message = (Message) obj;
                        String objectTypedId = message.getObject_typed_id();
                        final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.comment_list);
                        // Matches only when the typed id exactly equals that of the message
                        // currently shown.
                        if (!TextUtils.isEmpty(objectTypedId) && objectTypedId.equals(FileCommentMessageActivity.this.message.getObject_typed_id()) &&
                                fragment != null && fragment.isAdded() && fragment instanceof FileCommentListMessage) {
                            //mark as read
                            markMessageRead(message);
                            ((FileCommentListMessage) fragment).refreshAfterSend();
                        }
                    }
                }
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so broadcasts are handled only while in the
        // foreground.
        unregisterReceiver(commentAddReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.cybezo.comment.add");
        // Registered again on every resume, after the matching unregister in onPause.
        SystemHelper.registerAppReceiver(this, commentAddReceiver, filter);
    }

}
