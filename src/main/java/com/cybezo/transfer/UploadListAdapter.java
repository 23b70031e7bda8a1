/*
 * Builds each row of the upload transfer list from the live upload queue entry, so the row shows
 * current upload state, and wires the row's cancel control to drop both the upload task and the
 * row.
 */
package com.cybezo.transfer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.model.item.LocalItem;
import com.cybezo.transfer.holder.UploadHosItemTransportStateHolder;
import com.cybezo.zsyp.R;
import com.renvanix.TransportManagerNew;
import com.renvanix.upload.UploadQueueManager;

/**上传列表适配器
 */
public class UploadListAdapter extends TransportListAdapter {

	public UploadListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LocalItem item = items.get(position);
		// The item is looked up by index in the upload queue; when the queue no longer holds it,
		// the adapter's stored snapshot is shown instead.
		LocalItem newItem = UploadQueueManager.findItemByIndex(item.getIndex());
		if (newItem == null){
			newItem = item;
		}
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.transform_filelist, null);
			UploadHosItemTransportStateHolder holder = new UploadHosItemTransportStateHolder(context, convertView);
			convertView.setTag(holder);
		}
		UploadHosItemTransportStateHolder holder = (UploadHosItemTransportStateHolder) convertView.getTag();
		holder.bindItem(newItem);
		// The listener is replaced on every bind, so a recycled row cancels the item at the
		// position it was last bound to.
		holder.setCancelListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//取消上传
				TransportManagerNew.getInstance(context).removeUploadTask(items.get(position).getIndex());
				removeItem(items.get(position));
			}
		});
		return convertView;
	}

}
