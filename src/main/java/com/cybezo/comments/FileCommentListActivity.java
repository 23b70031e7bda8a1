/*
 * Hosts a FileCommentList in R.id.comment_list and passes its own intent extras to it as
 * arguments. Activity results are forwarded to the fragment, and back returns the fragment's
 * FileItem as "updated_items". While resumed, it listens for comment-add broadcasts and refreshes
 * the list when one matches the file.
 */
package com.cybezo.comments;

import android.app.Activity;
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
import com.cybezo.model.item.FileItem;
import com.cybezo.utils.SystemHelper;
import com.cybezo.zsyp.R;

import java.io.Serializable;
import java.util.ArrayList;

public class FileCommentListActivity extends BaseMessageDetailActivity {

    /**
     * Read from the intent's "ItemInfo" and used only to match incoming broadcasts.
     */
    FileItem fileItem;

    @Override
    public boolean isCustomToolbar() {
        // Sets the title and back listener as a side effect, then reports that a custom toolbar is
        // used.
        ActionBarHelperNew.setTitleAndBackListener(this, getString(R.string.comment), true, backClickListener);
        return true;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result on to the fragment only when a FileCommentList is attached.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.comment_list);
        if(fragment != null && fragment.isAdded() && fragment instanceof FileCommentList) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // With the list attached, back finishes with RESULT_OK and a one-item list holding the
        // fragment's FileItem, which carries the updated comment count.
        FileCommentList commentList = (FileCommentList) getSupportFragmentManager().findFragmentById(R.id.comment_list);
        if (commentList != null) {
            ArrayList<FileItem> updatedItems = new ArrayList<FileItem>();
            updatedItems.add(commentList.getFileItem());
            Intent data = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("updated_items", updatedItems);
            data.putExtras(bundle);
            setResult(Activity.RESULT_OK, data);
            supportFinishAfterTransition();
        } else {
            // Without the fragment, the default back behaviour applies.
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        // Assumes the intent carries extras; the same bundle becomes the fragment's arguments
        // below.
        fileItem = (FileItem) bundle.getSerializable("ItemInfo");
        setContentView(R.layout.layout_file_comment_list);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        FileCommentList commentList = new FileCommentList();
        // The fragment reads "ItemInfo" from these arguments, so both sides see the same file.
        commentList.setArguments(bundle);
        transaction.replace(R.id.comment_list, commentList);
        transaction.commit();
    }

    private BroadcastReceiver commentAddReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only "com.cybezo.comment.add" broadcasts are handled; anything else is ignored.
            if (intent != null && intent.getAction().equals("com.cybezo.comment.add")) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    Serializable obj = bundle.getSerializable("message");
                    //is the same comment list ?
                    if (obj != null && obj instanceof Message) {
                        final Message message = (Message) obj;
                        String objectTypedId = message.getObject_typed_id();
                        final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.comment_list);
                        // This is a substring test: the file id only needs to appear somewhere in
                        // the message's typed id.
                        if (!TextUtils.isEmpty(objectTypedId) && fileItem != null && objectTypedId.contains(fileItem.getId().toString()) &&
                                fragment != null && fragment.isAdded() && fragment instanceof FileCommentList) {
                            //mark as read
                            markMessageRead(message);
                            ((FileCommentList) fragment).refreshAfterSend();
                        }
                    }
                }
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver is active only while the
        // activity is in the foreground.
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
