/*
 * Upload row variant that reuses the parent's state handling and then replaces the description. A
 * failed upload shows the folder label followed by the item's path, and a queued one shows the
 * waiting text. Anything else shows the size-and-time text.
 */
package com.cybezo.transfer.holder;

import android.content.Context;
import android.view.View;

import com.cybezo.model.DataTypes.Transport_State;
import com.cybezo.model.item.LocalItem;
import com.cybezo.zsyp.R;

public class UploadHosItemTransportStateHolder extends UploadTransportStateHolder {

    @Override
    public void bindItem(LocalItem item) {
        // The parent sets currentItem, so the path read below comes from this item.
        super.bindItem(item);
        if (Transport_State.upload_fault.name().equals(item.getState())) {
            descText.setText(context.getString(R.string.file_location_folder) + currentItem.getPath());
            descText.setVisibility(View.VISIBLE);
        } else if (Transport_State.upload_ready.name().equals(item.getState()) || Transport_State.upload_waitting.name().equals(item.getState())) {
            descText.setText(R.string.waiting_for_upload);
            descText.setVisibility(View.VISIBLE);
        } else {
            bindDescription(item);
        }
    }

    public UploadHosItemTransportStateHolder(Context context, View rootView) {
        super(context, rootView);
    }
}
