/*
 * Shows the state of an offline download row. bindItem maps the item's state string to one of the
 * show methods, then sets the name, thumbnail and description. The cancel button asks for
 * confirmation through a popup before passing the click on to the caller's listener. States are
 * compared by Transport_State name. An item whose state matches no branch keeps the look the row
 * last had, apart from its name, thumbnail and description.
 */
package com.cybezo.transfer.holder;

import android.content.Context;
import android.view.View;

import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.popwindowcallback.PopDialogCallBack;
import com.cybezo.model.DataTypes.Transport_State;
import com.cybezo.model.item.LocalItem;
import com.cybezo.utils.AppDebug;
import com.cybezo.zsyp.R;

public class OfflineTransportStateHolder extends BaseTransportStateHolder {


    /**
     * Wraps the caller's listener. For upload_fault the click passes straight through. Otherwise a
     * confirm dialog is shown, and the listener runs only from its result callback, while
     * dismissing the dialog does nothing. When context is not a BaseActivity, the click is
     * dropped. currentItem must be bound before the button is clicked.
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
                            ((BaseActivity) context).showPopDialog(context.getString(R.string.confirm_cancel_offline_or_not), context.getString(R.string.ok), context.getString(R.string.cancel), new PopDialogCallBack() {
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

    public void showIdle(long id) {
    }

    public OfflineTransportStateHolder(Context context, View rootView) {
        super(context, rootView);
    }

    public void bindItem(LocalItem item) {
        currentItem = item;
        // Generating and generated states share the downloading progress look.
        if (Transport_State.downloading.name().equals(item.getState()) || Transport_State.generating.name().equals(item.getState()) || Transport_State.generated.name().equals(item.getState())) {
            showProgress(item.getFile_id(), item.total, item.currentCount);
        } else if (Transport_State.download_ready.name().equals(item.getState()) || Transport_State.download_waitting.name().equals(item.getState())) {
            showWaiting(item);
        } else if (Transport_State.download_fault.name().equals(item.getState())) {
            showFailed(item.getFile_id());
        } else if (Transport_State.download_success.name().equals(item.getState())) {
            AppDebug.info("BaseTransportStateHolder", " =======================================>>>>>>>> UPDATE ITEM INFO " + item.toString());
            showCompleted(item);
        }
        nameText.setText(item.getName());
        loadThumbnail(item);
        // This runs after the state method. For a row that has not failed, the size-and-time text
        // replaces any description the state method set but keeps the visibility it chose. For
        // example, a waiting row shows the size text, while a downloading row keeps it hidden.
        if (Transport_State.download_fault.name().equals(item.getState())) {
            descText.setText(R.string.offline_fail_and_retry);
            descText.setVisibility(View.VISIBLE);
        } else {
            bindDescription(item);
        }
    }

    /**
     * Dims the row to 30% opacity. The state text is set but kept hidden.
     */
    public void showWaiting(LocalItem item) {
        if (transportLayout != null) {
            transportLayout.setAlpha(0.3f);
        }
        if (cancelButton != null) {
            cancelButton.setVisibility(View.VISIBLE);
        }
        if (stateText != null) {
            stateText.setText(R.string.wait_for_offline);
            stateText.setVisibility(View.GONE);
        }
        if (progressBar != null) {
            progressBar.setProgress(0);
            progressBar.setVisibility(View.GONE);
        }
        if (descText != null) {
            descText.setText(R.string.waiting_for_offline);
            descText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The percent is currentCount*100/count with integer truncation, so 512 of 2048 gives 25 and 1
     * of 3 gives 33. With a count of zero or less, the bar is left untouched, which also avoids
     * dividing by zero.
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
            stateText.setText(R.string.offline_going);
            stateText.setVisibility(View.GONE);
        }
        if (descText != null) {
            descText.setVisibility(View.GONE);
        }

    }

    /**
     * Stores the item before resetLayout so that the reset writes this item's description.
     * resetLayout also repeats the opacity and cancel settings made here.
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
        resetLayout();

    }

    /**
     * Dims the row but leaves the cancel button visible, so it stays reachable on a failed row.
     */
    public void showFailed(long id) {
        if (transportLayout != null) {
            transportLayout.setAlpha(0.3f);
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (cancelButton != null) {
            cancelButton.setVisibility(View.VISIBLE);
        }
        if (stateText != null) {
            stateText.setVisibility(View.GONE);
            stateText.setText(R.string.offline_fail);
        }
        if (descText != null) {
            descText.setText(R.string.offline_fail_and_retry);
            descText.setVisibility(View.VISIBLE);
        }
    }
}
