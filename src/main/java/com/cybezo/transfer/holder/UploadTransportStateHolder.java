/*
 * Shows the state of an upload row. bindItem maps the item's state string to the waiting,
 * progress, failed or completed look, then sets the name and thumbnail. Unlike the offline holder,
 * any state other than uploading, queued or failed falls through to the completed look. The cancel
 * button confirms through a popup unless the upload has already failed.
 */
package com.cybezo.transfer.holder;

import android.content.Context;
import android.view.View;

import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.popwindowcallback.PopDialogCallBack;
import com.cybezo.model.DataTypes.Transport_State;
import com.cybezo.model.item.LocalItem;
import com.cybezo.zsyp.R;

public class UploadTransportStateHolder extends BaseTransportStateHolder {

    /**
     * Dims the queued row to 30% opacity and makes cancel available. The state text is set but
     * hidden, and the description shows the waiting text.
     */
    public void showWaiting(long id) {
        if (transportLayout != null) {
            transportLayout.setAlpha(0.3f);
        }
        if (cancelButton != null) {
            cancelButton.setVisibility(View.VISIBLE);
        }
        if (stateText != null) {
            stateText.setText(R.string.wait_for_upload);
            stateText.setVisibility(View.GONE);
        }
        if (progressBar != null) {
            progressBar.setProgress(0);
            progressBar.setVisibility(View.GONE);
        }
        if (descText != null) {
            descText.setText(R.string.waiting_for_upload);
            descText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The percent is currentCount*100/count, truncated, so 300 of 1200 gives 25. With a count of
     * zero or less, the bar is neither updated nor shown.
     */
    public void showProgress(long id, long count, long currentCount) {
        if (transportLayout != null) {
            transportLayout.setAlpha(1f);
        }

        if (cancelButton != null) {
            cancelButton.setVisibility(View.VISIBLE);
        }

        if (count > 0) {
            if (progressBar != null) {
                progressBar.setProgress((int) ((currentCount * 100) / (count)));
                progressBar.setVisibility(View.VISIBLE);
            }
        }
        if (stateText != null) {
            stateText.setText(R.string.upload_going);
            stateText.setVisibility(View.GONE);
        }
        if (descText != null) {
            descText.setVisibility(View.GONE);
        }
    }

    /**
     * A failed upload is cancelled at once. Otherwise the listener runs only after the confirm
     * dialog returns a result, and dismissing does nothing. A context that is not a BaseActivity
     * drops the click. This reads currentItem, so bindItem must run first.
     */
    @Override
    public void setCancelListener(final View.OnClickListener l) {
        if (cancelButton != null)
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (Transport_State.upload_fault.name().equals(currentItem.getState())) {
                        l.onClick(cancelButton);
                    } else {
                        if (context != null && context instanceof BaseActivity) {
                            ((BaseActivity) context).showPopDialog(context.getString(R.string.confirm_cancel_file_upload_or_not), context.getString(R.string.ok), context.getString(R.string.cancel), new PopDialogCallBack() {
                                @Override
                                public void onResult(int tag, String result) {
                                    l.onClick(cancelButton);
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                        }
                    }
                }
            });
    }


    /**
     * Also sets the name. Storing the item before resetLayout lets the reset write its
     * description.
     */
    public void showCompleted(LocalItem item) {
        if (transportLayout != null) {
            transportLayout.setAlpha(1f);
        }
        if (cancelButton != null) {
            cancelButton.setVisibility(View.GONE);
        }
        if (progressBar != null) {
            progressBar.setProgress(0);
            progressBar.setVisibility(View.GONE);
        }
        if (stateText != null) {
            stateText.setText(R.string.be_completed);
            stateText.setVisibility(View.VISIBLE);
        }
        if (descText != null) {
            descText.setVisibility(View.VISIBLE);
        }
        currentItem = item;
        nameText.setText(item.getName());
        resetLayout();

    }

    /**
     * Keeps cancel visible on the dimmed failed row. The state text is set but hidden.
     */
    public void showFailed(long id) {
        if (transportLayout != null) {
            transportLayout.setAlpha(0.3f);
        }
        if (cancelButton != null) {
            cancelButton.setVisibility(View.VISIBLE);
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (stateText != null) {
            stateText.setText(R.string.upload_fail);
            stateText.setVisibility(View.GONE);
        }
        if (descText != null) {
            descText.setText(R.string.upload_fail_and_retry);
            descText.setVisibility(View.VISIBLE);
        }
    }

    public void bindItem(LocalItem item) {
        currentItem = item;
        // The description is written again after showProgress has just hidden descText, so only
        // its text changes while it stays hidden.
        if (Transport_State.uploading.name().equals(item.getState())) {
            showProgress(item.getIndex(), item.total, item.currentCount);
            bindDescription(item);
        } else if (Transport_State.upload_ready.name().equals(item.getState()) || Transport_State.upload_waitting.name().equals(item.getState())) {
            showWaiting(item.getIndex());
        } else if (Transport_State.upload_fault.name().equals(item.getState())) {
            showFailed(item.getIndex());
        } else {
            showCompleted(item);
            bindDescription(item);
        }
        nameText.setText(item.getName());
        loadThumbnail(item);
        // Applies the retry text again after the thumbnail load. UploadHosItemTransportStateHolder
        // overwrites this description after calling this method.
        if (Transport_State.upload_fault.name().equals(item.getState())) {
            descText.setText(R.string.upload_fail_and_retry);
            descText.setVisibility(View.VISIBLE);
        }
    }

    public UploadTransportStateHolder(Context context, View rootView) {
        super(context, rootView);
    }
}
