/*
 * Shared base for the transfer list pages. It builds the list layout, loads items on a background
 * task, and switches between the list, an empty page and a loading indicator. Subclasses supply
 * the item source, the adapter, the empty-page content, click handling and the action run after a
 * long-press delete. loadItems runs inside GetTransportListTask, whose result is applied on the UI
 * thread, where the adapter is created on the first delivery. Until that delivery, adapter is null
 * and replaceItem does nothing.
 */
package com.cybezo.transfer.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;

import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.BaseFragment;
import com.cybezo.framework.popwindowcallback.PopDialogCallBack;
import com.cybezo.model.item.LocalItem;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkException.NetExcep;
import com.cybezo.taskpoll.BaseProcessable;
import com.cybezo.taskpoll.TaskBuilder;
import com.cybezo.transfer.TransportListAdapter;
import com.cybezo.transfer.holder.BaseTransportStateHolder;
import com.cybezo.utils.SystemHelper;
import com.cybezo.widget.view.CustomRefreshLayout;
import com.cybezo.zsyp.R;

import java.util.List;

public abstract class TransportFragment extends BaseFragment {
	protected TransportListAdapter adapter;
	protected CustomRefreshLayout refreshLayout;
	protected ListView listView;
	/**
	 * One task instance, bound to this fragment, is reused by every reload.
	 */
	protected GetTransportListTask listTask = new GetTransportListTask(this);
	protected View loadingView, blankView;
	
	protected List<LocalItem> items;
	
	/**
	 * Recolors the row at an adapter position only if that row is on screen and tagged with a
	 * transport holder. For example, position 12 with first visible 10 touches child 2. Off-screen
	 * positions give a null child and are skipped.
	 */
	private void updateItemState(int position, int resID){
		View convertView = listView.getChildAt(position - listView.getFirstVisiblePosition());
		if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof BaseTransportStateHolder) {
			BaseTransportStateHolder holder = (BaseTransportStateHolder)convertView.getTag();
			holder.setBackgroundRes(resID);
		}
	}
	
	public abstract List<LocalItem> loadItems();
	public abstract void openItem(int position);
	protected abstract void showEmptyView(View blankView);
	public abstract void handleItemClick(LocalItem item);
	
	/**
	 * Returns true when SystemHelper.isWifiOnlyRestricted reports a restriction for the item's
	 * size. In that case it first hands a dialog the exception, the item and whether it was a
	 * download, and the caller must not start the transfer. False lets the transfer proceed.
	 */
	protected boolean checkWifiOnlyLimit(LocalItem item, boolean isDownload){
		if (SystemHelper.isWifiOnlyRestricted(getActivity(), item.getSize())){
			Bundle bundle = new Bundle();
			//检查是否开启Wifi_Only
			NetworkException exception = new NetworkException(NetExcep.upload_wify_only);
			bundle.putSerializable("exception", exception);
			bundle.putSerializable("LocalContentItem", item);
			bundle.putBoolean("flag", isDownload);
			MessageBoxFactory.handleNetworkException((BaseActivity)getActivity(), exception, bundle);
			return true;
		}
		return false;
	}
	
	protected abstract TransportListAdapter createAdapter();
	
	/**
	 * Puts the updated item in place of an equal one, found by indexOf. If no item matches or
	 * there is no adapter yet, nothing changes.
	 */
	protected void replaceItem(LocalItem item){
		if (adapter != null){
			int position = items.indexOf(item);
			if (position >= 0){
				items.set(position, item);
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Starts the shared list task; the result is applied in GetTransportListTask.deliverResult.
	 */
	protected void reloadList(){
		TaskBuilder.getInstance().startTask(listTask, null, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		reloadList();
		// The loading view is shown after the load is started and hidden again when the result is
		// delivered.
		loadingView.setVisibility(View.VISIBLE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_download_page, null);
		refreshLayout = (CustomRefreshLayout)view.findViewById(R.id.refresh_layout);
		listView = (ListView)view.findViewById(R.id.xListView);
		blankView = view.findViewById(R.id.blankpage);

		// A pull-to-refresh refetches the list; the spinner is stopped once the delivery
		// completes.
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				reloadList();
			}
		});
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				LocalItem item = adapter.getLocalItem(position);
				// The subclass decides from the item's state whether the click does anything.
				handleItemClick(item);
			}
		});

		loadingView = view.findViewById(R.id.loading);
		listView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {				
				final String name = getActivity().getString(R.string.delete);
				// The row looks pressed while the popup is open and is restored on either outcome.
				updateItemState(position, R.color.list_view_item_press);
				((BaseActivity)getActivity()).showPopDialog(null, name, getActivity().getString(R.string.cancel),new PopDialogCallBack() {
					@Override
					public void onResult(int which, String desp) {
						updateItemState(position, R.drawable.listview_item_bg);
						// Only the Delete choice, matched by its label text, runs openItem, which
						// the subclasses use to remove the item.
						if (name.equals(desp)){
							openItem(position);
						}
					}
					@Override
					public void onCancel() {
						updateItemState(position, R.drawable.listview_item_bg);
					}
				});
				// Returning true consumes the long press, so the normal item click does not also
				// fire.
				return true;
			}
		});
		return view;
	}

	/**
	 * Runs loadItems on the task pool and applies the result to the fragment on the UI thread.
	 */
	static class GetTransportListTask extends BaseProcessable {
		final TransportFragment fragment;
		GetTransportListTask(TransportFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		protected Object process(Bundle args) {
			return fragment.loadItems();
		}

		@Override
		protected void deliverResult(final Object itemsObj) {
			// A result that arrives after the fragment is detached, or while its activity is
			// finishing, is dropped.
			if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()){
				fragment.getActivity().runOnUiThread(new Runnable() {
					public void run() {
						fragment.items = (List<LocalItem>)itemsObj;
						// The first delivery finds no adapter on the list and creates one; later
						// deliveries reuse it and only notify it.
						if (fragment.listView.getAdapter() != null){
							fragment.adapter.setItems(fragment.items);
							fragment.adapter.notifyDataSetChanged();
						}else{
							fragment.adapter = fragment.createAdapter();
							fragment.adapter.setItems(fragment.items);
							fragment.listView.setAdapter(fragment.adapter);
						}
						fragment.refreshLayout.stopRefreshing();
						// A null or empty result shows the empty page with the subclass's text and
						// hides the list; otherwise the reverse happens.
						if (fragment.items != null && fragment.items.size() > 0) {
							fragment.blankView.setVisibility(View.GONE);
							fragment.refreshLayout.setVisibility(View.VISIBLE);
						} else {
							fragment.blankView.setVisibility(View.VISIBLE);
							fragment.showEmptyView(fragment.blankView);
							fragment.refreshLayout.setVisibility(View.GONE);
						}
						fragment.loadingView.setVisibility(View.GONE);
					}
				});
			}
		}
	}
}
