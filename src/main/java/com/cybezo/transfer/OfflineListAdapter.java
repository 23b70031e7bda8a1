/*
 * Fills rows of the offline download list from the adapter's items, swapping in the queue entry
 * with the same index when DownloadQueueManager returns one. Rows are reused through an
 * OfflineTransportStateHolder stored as the view tag.
 */
package com.cybezo.transfer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.model.item.LocalItem;
import com.cybezo.transfer.holder.OfflineTransportStateHolder;
import com.cybezo.zsyp.R;
import com.renvanix.TransportManagerNew;
import com.renvanix.download.DownloadQueueManager;

/**
 * Offline download list adapter; rows show the live queue entry when there is one.
 */
public class OfflineListAdapter extends TransportListAdapter {

    public OfflineListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LocalItem item = items.get(position);
        LocalItem newItem = DownloadQueueManager.findByIndex(item.getIndex());
        // The stored item is used when the lookup returns null.
        if (newItem == null) {
            newItem = item;
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.transform_filelist, null);
            convertView.setTag(new OfflineTransportStateHolder(context, convertView));
        }
        OfflineTransportStateHolder holder = (OfflineTransportStateHolder) convertView.getTag();
        holder.bindItem(newItem);
        // A new listener is set on every bind, so a reused row acts on its current position; a
        // click removes the download task by index, then the item from the list.
        holder.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TransportManagerNew.getInstance(context).removeDownloadTaskByIndex(items.get(position).getIndex());
                removeItem(items.get(position));
            }
        });
        return convertView;
    }
}
