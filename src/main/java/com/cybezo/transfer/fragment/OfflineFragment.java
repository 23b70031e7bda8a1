/*
 * Shows the download transfer list, filled from TransportManagerNew.getDownloadItems, and repaints
 * rows as download events arrive. The listener is registered in onStart and removed in onStop, so
 * rows update only while the fragment is started. Each event finds its row by item index among the
 * rows on screen, and does nothing for an item that is scrolled out of view. A long-press delete
 * removes the download task on a background task, then drops the row and reloads. Clicking a
 * failed download resumes it when the network and Wi-Fi checks allow.
 */
package com.cybezo.transfer.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.model.DataTypes;
import com.cybezo.model.item.LocalItem;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkException.NetExcep;
import com.cybezo.orm.LibraryService;
import com.cybezo.taskpoll.BaseProcessable;
import com.cybezo.taskpoll.TaskBuilder;
import com.cybezo.transfer.OfflineListAdapter;
import com.cybezo.transfer.TransportListAdapter;
import com.cybezo.transfer.holder.OfflineTransportStateHolder;
import com.cybezo.utils.SystemHelper;
import com.cybezo.zsyp.R;
import com.renvanix.TransportManagerNew;
import com.renvanix.download.DownloadProgressListener;
import com.renvanix.download.DownloadQueueManager;
import com.renvanix.download.SimpleOnDownloadStateChangedListener;

import java.util.List;

public class OfflineFragment extends TransportFragment {
	
	/**
	 * Each callback either repaints the holder of one on-screen row or reloads the whole list.
	 */
	protected SimpleOnDownloadStateChangedListener downloadListener = new SimpleOnDownloadStateChangedListener() {

		@Override
		public void onSuccess(long index, long filesize) {
			OfflineTransportStateHolder holder = findHolderByIndex(index);
			if (holder != null){
				holder.showCompleted(holder.currentItem);
			}
			//如果已无等待下载，则重新加载显示项目
			if (DownloadQueueManager.countUnfinished() == 0){
				reloadList();
			}
		}
		
		@Override
		public void onUpdate(long index, long uploaded, long presize, long size) {
			OfflineTransportStateHolder holder = findHolderByIndex(index);
			if (holder != null){
				holder.showProgress(uploaded, presize, size);
			}
		}
		
		@Override
		public void onGenerateFault(DataTypes.Representation rep, long index, long curr) {
			OfflineTransportStateHolder holder = findHolderByIndex(index);
			if (holder != null){
				holder.showFailed(curr);
			}
		}
		
		@Override
		public void onFault(long index, long curr) {
			OfflineTransportStateHolder holder = findHolderByIndex(index);
			if (holder != null){
				holder.showFailed(curr);
			}
		}
		
		@Override
		public void onStart(long index, long curr) {
			OfflineTransportStateHolder holder = findHolderByIndex(index);
			if (holder != null){
				holder.showWaiting(holder.currentItem);
			}
		}
		
		@Override
		public void onCancel(long index, long deleted) {
			// A cancellation changes which items exist, so the whole list is refetched instead of
			// patching one row.
			reloadList();
		}
		
		@Override
		public void onGenerated(long index, long fileIds) {
			OfflineTransportStateHolder holder = findHolderByIndex(index);
			if (holder != null){
				holder.showIdle(fileIds);
			}
		}
	};
	
	/**
	 * Walks positions from the first to the last visible one and maps each to a child offset,
	 * because the ListView keeps child views only for rows on screen. For example, first visible 5
	 * and last visible 8 give children 0 to 3. Returns null when the index is not on screen.
	 */
	public OfflineTransportStateHolder findHolderByIndex(long index){
		for (int i = listView.getFirstVisiblePosition(); i <= listView.getLastVisiblePosition(); i++) {
			View convertView = listView.getChildAt(i - listView.getFirstVisiblePosition());
			if (convertView == null) continue;
			// The holder is kept in the row's tag.
			OfflineTransportStateHolder holderNew = (OfflineTransportStateHolder)convertView.getTag();
			// The long index is boxed for equals, so a match needs getIndex to yield an equal
			// Long.
			if (holderNew != null && holderNew.currentItem.getIndex().equals(index)){
				return holderNew;
			}
		}
		return null;
	}
	
	@Override
	public List<LocalItem> loadItems() {
		return TransportManagerNew.getDownloadItems(getActivity());
	}

	@Override
	protected TransportListAdapter createAdapter() {
		return new OfflineListAdapter(getActivity());
	}

	@Override
	public void openItem(int position) {
		final LocalItem item = adapter.getLocalItem(position);
		Bundle bundle = new Bundle();
		bundle.putSerializable("LocalContentItem", item);
		TaskBuilder.getInstance().startTask(new RemoveLocalDownloadTask(this){
			@Override
			protected void deliverResult(Object args) {
				Activity activity = getActivity();
				// RemoveLocalDownloadTask.process returns true in every case, so the removal is
				// skipped only when the fragment has no activity.
				if((Boolean)args && activity != null) {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							// The item is read from the adapter again by position when the result
							// is delivered.
							adapter.removeItem(adapter.getLocalItem(position));
							reloadList();
						}
					});
				}
			}
		}, bundle);
	}

	@Override
	protected void showEmptyView(View blankView) {
		TextView commentTv = (TextView) blankView.findViewById(R.id.comment_text);
        commentTv.setText(R.string.has_no_offline_task);
        ImageView blankImg = (ImageView) blankView.findViewById(R.id.blank_img);
        blankImg.setImageResource(R.drawable.blank_download);
	}

	@Override
	public void handleItemClick(LocalItem item) {
		// Only items in the download_fault state react to a click. With no network, a host
		// exception is reported. When checkWifiOnlyLimit returns true, it has already shown its
		// dialog, and the resume is skipped.
		if (DataTypes.Transport_State.download_fault.name().equals(item.getState())){
			if (SystemHelper.isNetworkAvailable(getActivity())){
				if (!checkWifiOnlyLimit(item, true)){
					TransportManagerNew.getInstance(getActivity()).resumeDownload(item);
				}
			}else{
				handleException(new NetworkException(NetExcep.exception_know_host));
			}
		}
	}

	@Override
	protected String getPageName() {
		return OfflineFragment.class.toString();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with the removal in onStop, so the listener registry stops calling into the
		// fragment once it is stopped.
		DownloadProgressListener.addListener(downloadListener);
	}

	@Override
	public void onStop() {
		super.onStop();
		DownloadProgressListener.removeListener(downloadListener);
	}

	/**
	 * Background step for deleting a download: it reads the item stored under "LocalContentItem",
	 * removes its download task by index, and queries LibraryService for that index. Its own
	 * deliverResult is empty, so callers override it.
	 */
	static class RemoveLocalDownloadTask extends BaseProcessable{
		final OfflineFragment fragment;
		RemoveLocalDownloadTask(OfflineFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		protected Object process(Bundle args) {
			if (args.containsKey("LocalContentItem")){
				LocalItem localItem = (LocalItem)args.getSerializable("LocalContentItem");
				if(localItem != null) {
					TransportManagerNew.getInstance(fragment.getActivity()).removeDownloadTaskByIndex(localItem.getIndex());	
					LibraryService.getInstance(fragment.getActivity()).isInTransmissionList(localItem.getIndex());
				}
			}
			// True is returned whether or not the bundle held an item.
			return true;
		}

		@Override
		protected void deliverResult(Object args) {

		}

	}
}
