/*
 * Shows the upload transfer list, filled from TransportManagerNew.getUploadItems, and repaints
 * rows as upload events arrive between onStart and onStop. Rows whose item is already in the
 * upload_success state are left alone by progress, start and fault events. A long-press delete and
 * a click on an upload whose file is gone both run RemoveLocalUploadTask. That task removes the
 * upload task off the UI thread, after which the row is dropped and the list reloaded. Clicking a
 * failed upload resumes it when the file exists and the network and Wi-Fi checks allow.
 */
package com.cybezo.transfer.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.dialog.ToastType;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.LocalItem;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkException.NetExcep;
import com.cybezo.orm.LibraryService;
import com.cybezo.taskpoll.BaseProcessable;
import com.cybezo.taskpoll.TaskBuilder;
import com.cybezo.transfer.TransportListAdapter;
import com.cybezo.transfer.UploadListAdapter;
import com.cybezo.transfer.holder.UploadHosItemTransportStateHolder;
import com.cybezo.transfer.holder.UploadTransportStateHolder;
import com.cybezo.utils.SystemHelper;
import com.cybezo.zsyp.R;
import com.renvanix.TransportManagerNew;
import com.renvanix.upload.OnUploadStateChangedListener;
import com.renvanix.upload.UploadProgressListener;
import com.renvanix.upload.UploadQueueManager;

import java.util.List;

public class UploadFragment extends TransportFragment {

	private OnUploadStateChangedListener uploadListener = new OnUploadStateChangedListener() {

		@Override
		public void onUpdate(long index, long progress, long size) {
			UploadTransportStateHolder holder = findHolderByIndex(index);
			if (holder != null && !DataTypes.Transport_State.upload_success.name().equals(holder.currentItem.getState())){
				holder.showProgress(index, progress, size);
			}
		}

		@Override
		public void onStart(long index, String path) {
			UploadTransportStateHolder holder = findHolderByIndex(index);
			if (holder != null && !DataTypes.Transport_State.upload_success.name().equals(holder.currentItem.getState())){
				holder.showWaiting(index);
			}
		}

		@Override
		public void onSuccess(LocalItem item) {
			// The success callback carries the full item, which repaints the row and can replace
			// the stored list entry.
			UploadTransportStateHolder holder = findHolderByIndex(item.getIndex());
			if (holder != null){
				holder.showCompleted(item);
			}
			// When the last upload finishes, the whole list is refetched; otherwise only this item
			// is replaced in place, keeping the list's stored state current.
			if (UploadQueueManager.getUnfinishedCount() == 0){
				reloadList();
			}else{
				replaceItem(item);
			}
		}

		@Override
		public void onFault(long index, String desp) {
			UploadTransportStateHolder holder = findHolderByIndex(index);
			if (holder != null  && !DataTypes.Transport_State.upload_success.name().equals(holder.currentItem.getState())){
				holder.showFailed(index);
			}
		}

		@Override
		public void onCancel(long index, String path) {
			reloadList();
		}
	};

	/**
	 * Removes the item's upload task on a background task. When the task reports true, the item is
	 * dropped from the adapter and the list reloaded on the UI thread. The bundle carries both the
	 * path and the item, but process reads only the item.
	 */
	private void retryUpload(LocalItem item){
		Bundle bundle = new Bundle();
		bundle.putString("path", item.getPath());
		bundle.putSerializable("LocalContentItem", item);
		TaskBuilder.getInstance().startTask(new RemoveLocalUploadTask(this){
			@Override
			protected void deliverResult(Object args) {
				final Activity activity = getActivity();
				// This method always puts the item in the bundle, which is the case where process
				// returns true.
				if((Boolean)args && activity != null) {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							adapter.removeItem(item);
							reloadList();
						}
					});
				}
			}
		}, bundle);
	}
	
	/**
	 * Unlike the download page, it scans every current child of the ListView. Rows already in
	 * upload_success are skipped, so a finished row is never returned even when its index matches.
	 */
	public UploadTransportStateHolder findHolderByIndex(long index){
		for (int i = 0; i < listView.getChildCount(); i++) {
			View convertView = listView.getChildAt(i);
			if (convertView == null) continue;
			// The cast assumes every row's tag holds an UploadHosItemTransportStateHolder.
			UploadHosItemTransportStateHolder holderNew = (UploadHosItemTransportStateHolder)convertView.getTag();
			if (holderNew != null && !DataTypes.Transport_State.upload_success.name().equals(holderNew.currentItem.getState()) && holderNew.currentItem.getIndex().equals(index)){
				return holderNew;
			}
		}
		return null;
	}

	@Override
	public List<LocalItem> loadItems() {
		return TransportManagerNew.getUploadItems(getActivity());
	}

	@Override
	public void openItem(int position) {
		// Before the first load has created an adapter, a long-press delete does nothing.
		if (adapter != null){
			final LocalItem item = adapter.getLocalItem(position);
			retryUpload(item);
		}
	}

	@Override
	protected void showEmptyView(View blankView) {
		TextView commentTv = (TextView) blankView.findViewById(R.id.comment_text);
		commentTv.setText(R.string.has_no_upload_task);
        ImageView blankImg = (ImageView) blankView.findViewById(R.id.blank_img);
        blankImg.setImageResource(R.drawable.blank_upload);
	}
	
	@Override
	public void handleItemClick(LocalItem item) {
		// Only failed uploads react to a click. If the source file is gone, the item is removed
		// and an error toast is shown. Otherwise, network and Wi-Fi checks gate resumeUpload, with
		// isDownload passed as false.
		if (DataTypes.Transport_State.upload_fault.name().equals(item.getState())){
			//判断文件是否存在
			if (SystemHelper.fileExists(item.getPath())){
				if (SystemHelper.isNetworkAvailable(getActivity())){
					//检查是否开启Wifi_Only
					if (!checkWifiOnlyLimit(item, false)){
						TransportManagerNew.getInstance(getActivity()).resumeUpload(item);
					}
				}else{
					handleException(new NetworkException(NetExcep.exception_know_host));
				}
			}else{
				retryUpload(item);
				MessageBoxFactory.showToastOfType(getActivity(), getString(R.string.upload_exception_original_not_exist), ToastType.error);
			}
		}
	}

	@Override
	protected TransportListAdapter createAdapter() {
		return new UploadListAdapter(getActivity());
	}

	@Override
	protected String getPageName() {
		return UploadFragment.class.toString();
	}

	@Override
	public void onStart() {
		super.onStart();
		UploadProgressListener.addListener(uploadListener);
	}

	@Override
	public void onStop() {
		super.onStop();
		UploadProgressListener.removeListener(uploadListener);
	}

	/**
	 * Background removal for an upload entry: it takes the item from the bundle, removes its
	 * upload task by index, and queries LibraryService for that index. Once process has run, the
	 * item is kept on the instance.
	 */
	static class RemoveLocalUploadTask extends BaseProcessable{
		final UploadFragment fragment;
		protected LocalItem item = null;
		RemoveLocalUploadTask(UploadFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		protected Object process(Bundle args) {
			// Returns false when the bundle lacks the item, so retryUpload's delivery skips the
			// row removal.
			if (args.containsKey("LocalContentItem")){
				item = (LocalItem)args.getSerializable("LocalContentItem");
				TransportManagerNew.getInstance(fragment.getActivity()).removeUploadTask(item.getIndex());
				LibraryService.getInstance(fragment.getActivity()).isInTransmissionList(item.getIndex());
				return true;
			}else{
				return false;
			}
		}

		@Override
		protected void deliverResult(Object args) {
		}

	}
}
