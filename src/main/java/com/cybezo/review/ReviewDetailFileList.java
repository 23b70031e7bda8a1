/*
 * Lists the files attached to a review and opens a chosen one in the review browser, with access
 * decided by the viewer's role and the review state. onCreate reads the review bundle and id from
 * the launching intent, and the current contact from settings, before the base setup runs, so the
 * role and state checks already have their data. getFileItems narrows the base list to previewable
 * files. For image files that list goes to the browser with the chosen file. Errors show in one
 * alert box, which each new error replaces.
 */
package com.cybezo.review;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.cybezo.CybezoRedirector;
import com.cybezo.baseutils.FileIconUtils;
import com.cybezo.dialog.BaseMessageBox;
import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.filecache.CybezoFileCache;
import com.cybezo.folderlist.SimpleFileListActivity;
import com.cybezo.model.Contact;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.FileItem;
import com.cybezo.utils.SettingProvider;
import com.cybezo.zsyp.R;

import java.util.ArrayList;

public class ReviewDetailFileList extends SimpleFileListActivity {
    private DataTypes.ReviewInfoBundle reviewInfo;
    private long reviewId;
    private Contact contact;

    @Override
    protected void openFile(FileItem fileItem) {

        // A null or deleted item only shows the "file deleted" alert and is never opened.
        if (fileItem == null || fileItem.is_deleted()) {
            showError(getString(R.string.file_been_deleted));
            return;
        }
        fileItem.setParent_folder_id(fileItem.getId());
        // The inviter can always open files. Anyone else gets no reaction once the review is
        // expired or complete. A missing review bundle counts as both, so without it non-inviters
        // can open nothing.
        if (!isInviter() && (isExpired() || isComplete())) {
            return;
        }
        // Image items get the filtered previewable list as the extra argument. Every other type
        // gets null.
        CybezoRedirector.startSimpleBrowserForReview(this, fileItem, CybezoFileCache.isImageItem(fileItem) ? getFileItems() : null, reviewId);

    }

    /**
     * Holds the alert currently on screen, if any. The dismiss listener sets it back to null.
     */
    BaseMessageBox messageBox;

    /**
     * 显示异常信息
     */
    protected void showError(final String errorStr) {
        // Posted to the UI thread so that background callers can use it. Once the activity is
        // finishing, nothing is shown.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing())
                    return;
                // Any earlier alert is closed first, so at most one error alert is up at a time.
                if (messageBox != null) {
                    messageBox.dismiss();
                }
                messageBox = MessageBoxFactory.createAlertBoxWithListener(getString(R.string.tips), getString(R.string.ok), MessageBoxFactory.ALERT_TYPE.ERROR, errorStr, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (messageBox != null) {
                            messageBox.dismiss();
                        }
                    }
                });
                // Clearing the field on dismiss keeps a later call from dismissing a box that is
                // already gone.
                messageBox.setDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        messageBox = null;
                    }
                });
                messageBox.show(getSupportFragmentManager(), "exception_dialog");
            }
        });


    }

    @Override
    protected SimpleFileListActivity.SimpleFileListAdapter createAdapter() {
        // The flag uses the same condition as the gate in openFile: true for the inviter, or while
        // the review is neither expired nor complete. Keep the two in step.
        return new SimpleFileListActivity.SimpleFileListAdapter(this, isInviter() || (!isExpired() && !isComplete()));
    }

    @Override
    public ArrayList<FileItem> getFileItems() {
        return FileIconUtils.filterPreviewableFiles(super.getFileItems());
    }

    public boolean isInviter() {
        // Compares the logged-in contact's id with the inviter's id. It is false whenever the
        // contact or the bundle is missing.
        return contact != null && reviewInfo != null && contact.getId() == reviewInfo.inviter.getId();
    }

    public boolean isExpired() {
        return reviewInfo == null || reviewInfo.is_expired;
    }

    public boolean isComplete() {
        return reviewInfo == null || reviewInfo.is_complete;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These fields are set before super.onCreate, so any list setup in the base onCreate can
        // already use isInviter, isExpired and isComplete.
        reviewInfo = (DataTypes.ReviewInfoBundle) getIntent().getSerializableExtra("review_detail");
        // A missing "review_id" extra falls back to 0.
        reviewId = getIntent().getLongExtra("review_id", 0);
        contact = SettingProvider.getContact(this);
        super.onCreate(savedInstanceState);
    }
}
