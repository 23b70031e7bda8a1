package com.cybezo.folderlist.originversion;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.cybezo.CybezoRedirector;
import com.cybezo.framework.BaseFragment;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.FileItem;
import com.cybezo.network.NetworkManager;
import com.cybezo.taskpoll.BaseProcessable;
import com.cybezo.taskpoll.TaskBuilder;
import com.cybezo.widget.view.CustomRefreshLayout;
import com.cybezo.zsyp.R;

/**
 * Fragment that lists a file's versions, fetched through the task pool, and opens a chosen version
 * or goes back.
 */
public class OriginVersion extends BaseFragment {

    CustomRefreshLayout refreshLayout;
    GetOriginVersionInfo versionInfoTask;
    /**
     * Stays null until the fetch returns data; the adapter reports zero rows while it is null.
     */
    DataTypes.FileVersionBundle versionBundle;
    HostoryVersionAdapter historyAdapter;
    FileItem fileItem;
    View loadingView;

    @Override
    protected String getPageName() {
        return "OriginVersionList";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The task is created once and reused, so a later pull-to-refresh submits the same
        // instance again.
        if (versionInfoTask == null)
            versionInfoTask = new GetOriginVersionInfo(this);
        TaskBuilder.getInstance().startTask(versionInfoTask);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires a "ItemInfo" FileItem argument; its id drives the fetch and its version key
        // marks the current version.
        fileItem = (FileItem) getArguments().getSerializable("ItemInfo");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.origin_version, null);
        ListView listView = (ListView) view.findViewById(R.id.origin_list);
        loadingView = view.findViewById(R.id.loading);
        // The loading view is shown until the first result is delivered, whether or not that
        // result holds data.
        loadingView.setVisibility(View.VISIBLE);
        refreshLayout = (CustomRefreshLayout) view
                .findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (versionInfoTask == null)
                    versionInfoTask = new GetOriginVersionInfo(OriginVersion.this);
                TaskBuilder.getInstance().startTask(versionInfoTask);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes file_versions directly, so rows must stay in the same order as
                // that array.
                DataTypes.FileVersion fileVersion = versionBundle.file_versions[position];
                // Picking the version the caller already has, or one without a positive id, just
                // goes back instead of opening a browser.
                if (fileVersion.file_version_key.equals(fileItem.getFile_version_key()) || fileVersion.id <= 0)
                    getActivity().onBackPressed();
                else {
                    if (fileVersion != null)
                        CybezoRedirector.startFileVersionBrowser(getActivity(), fileVersion);
                }
            }
        });
        historyAdapter = new HostoryVersionAdapter();
        listView.setAdapter(historyAdapter);
        return view;
    }

    /**
     * Runs off the UI thread; deliverResult stores the result in versionBundle and updates the
     * views on the UI thread.
     */
    class GetOriginVersionInfo extends BaseProcessable {

        final OriginVersion version;
        volatile DataTypes.FileVersionBundle fetched;

        GetOriginVersionInfo(OriginVersion version) {
            this.version = version;
        }

        @Override
        protected Object process(Bundle arguments) {
            // A failed fetch leaves fetched null; deliverResult stores that in versionBundle,
            // which clears any list already shown.
            fetched = NetworkManager.initInstance((Context) baseActivity).getFileVersions(fileItem.getId(), OriginVersion.this);
            if (fetched != null)
                return true;
            else
                return false;
        }

        @Override
        protected void deliverResult(Object o) {
            // The result is dropped when the fragment has no live activity, since the views may be
            // gone.
            if (getActivity() == null || getActivity().isFinishing() || isDetached())
                return;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The refresh spinner and the loading view are cleared even when the fetch
                    // failed.
                    version.versionBundle = fetched;
                    historyAdapter.notifyDataSetChanged();
                    refreshLayout.stopRefreshing();
                    loadingView.setVisibility(View.GONE);
                }
            });
        }
    }


    /**
     * Row count and rows come straight from versionBundle.file_versions, which is read again on
     * every call.
     */
    class HostoryVersionAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return versionBundle == null ? 0 : versionBundle.file_versions.length;
        }

        @Override
        public Object getItem(int position) {
            return versionBundle.file_versions[position];
        }

        @Override
        public long getItemId(int position) {
            return versionBundle.file_versions[position].id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.hos_version_item, null);
            }

            // The holder is cached in the view tag so reused rows skip the findViewById lookups.
            FileVersionHolder holder = (FileVersionHolder) convertView.getTag();
            if (holder == null)
                holder = new FileVersionHolder(OriginVersion.this, getActivity(), convertView);
            holder.bind(position, versionBundle.file_versions[position]);
            convertView.setTag(holder);
            return convertView;
        }

    }
}
