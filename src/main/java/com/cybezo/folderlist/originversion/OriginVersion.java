/*
 * Shows the version history of one file, passed in the fragment arguments, as a list the user can
 * pull to refresh. onCreate reads the FileItem, and onCreateView builds the list, the loading
 * indicator and the refresh listener. onActivityCreated then starts a GetOriginVersionInfo task
 * through TaskBuilder. That task fetches a FileVersionBundle for the file's id and, on the UI
 * thread, stores it in versionBundle and asks the adapter to redraw. HostoryVersionAdapter and
 * FileVersionHolder read versionBundle directly to count and fill the rows, and tapping a row
 * either goes back or opens that version in the version browser.
 */
package com.cybezo.folderlist.originversion;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cybezo.CybezoRedirector;
import com.cybezo.baseutils.FileIconUtils;
import com.cybezo.baseutils.TimeUtils;
import com.cybezo.baseutils.imagecache.ImageLoaderHelper;
import com.cybezo.framework.BaseFragment;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.FileItem;
import com.cybezo.network.NetworkManager;
import com.cybezo.taskpoll.BaseProcessable;
import com.cybezo.taskpoll.TaskBuilder;
import com.cybezo.utils.SystemHelper;
import com.cybezo.widget.view.CustomRefreshLayout;
import com.cybezo.zsyp.R;
import com.serverconfig.ServiceConfig;

public class OriginVersion extends BaseFragment {

    CustomRefreshLayout refreshLayout;
    /**
     * Created once, either here at start-up or in the refresh listener, and then reused, so the
     * initial load and every later pull-to-refresh start the same task object again.
     */
    GetOriginVersionInfo versionInfoTask;
    /**
     * Null until the first fetch is delivered; while it is null the adapter reports zero rows, so
     * no row can be tapped or bound.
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
        if (versionInfoTask == null)
            versionInfoTask = new GetOriginVersionInfo(this);
        TaskBuilder.getInstance().startTask(versionInfoTask);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with arguments holding a FileItem under "ItemInfo"; its id
        // drives the fetch and its version key identifies the version already open.
        fileItem = (FileItem) getArguments().getSerializable("ItemInfo");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.origin_version, null);
        ListView listView = (ListView) view.findViewById(R.id.origin_list);
        loadingView = view.findViewById(R.id.loading);
        // Stays visible until the first deliverResult hides it.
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
                // Positions map one to one onto file_versions, the same order the adapter uses; a
                // click can only happen once rows exist, so versionBundle is set here.
                DataTypes.FileVersion fileVersion = versionBundle.file_versions[position];
                // Choosing the version whose key matches the open file, or an entry with an id of
                // zero or less, simply returns to the previous screen; any other version opens in
                // the version browser.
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

        /**
         * Kept so the Runnable in deliverResult can assign the fetched bundle to the fragment's
         * versionBundle.
         */
        final OriginVersion version;
        /**
         * Volatile because process writes it on the worker thread and the Runnable posted by
         * deliverResult reads it on the UI thread.
         */
        volatile DataTypes.FileVersionBundle fetched;

        GetOriginVersionInfo(OriginVersion version) {
            this.version = version;
        }

        @Override
        protected Object process(Bundle arguments) {
            // A failed fetch leaves fetched null; deliverResult stores that in versionBundle,
            // which clears any list already shown.
            fetched = NetworkManager.initInstance(baseActivity).getFileVersions(fileItem.getId(), OriginVersion.this);
            // The returned Boolean is not read by deliverResult, which takes the data from fetched
            // instead.
            if (fetched != null)
                return true;
            else
                return false;
        }

        @Override
        protected void deliverResult(Object o) {
            // When the fragment has no live activity or is detached, nothing is updated, so the
            // loading view and refresh spinner are left as they were.
            if (getActivity() == null || getActivity().isFinishing() || isDetached())
                return;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Assigning on the UI thread, immediately before notifyDataSetChanged, keeps
                    // the data change and the adapter's reads on one thread.
                    version.versionBundle = fetched;
                    historyAdapter.notifyDataSetChanged();
                    refreshLayout.stopRefreshing();
                    loadingView.setVisibility(View.GONE);
                }
            });
        }
    }


    class HostoryVersionAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return versionBundle == null ? 0 : versionBundle.file_versions.length;
        }

        @Override
        public Object getItem(int position) {
            // Called only for positions below getCount, so versionBundle is non-null here.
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

            // The holder is cached on the row's tag, so findViewById runs only the first time a
            // row view is created; recycled rows reuse it.
            FileVersionHolder holder = (FileVersionHolder) convertView.getTag();
            if (holder == null)
                holder = new FileVersionHolder(OriginVersion.this, getActivity(), convertView);
            holder.bind(position, versionBundle.file_versions[position]);
            convertView.setTag(holder);
            return convertView;
        }

    }

    /**
     * Static, so it reaches the fragment only through version, for resources, the activity and the
     * current versionBundle.
     */
    static class FileVersionHolder {
        final OriginVersion version;
        private Context context;
        private TextView timeView, userName, albumName, versionView, fileSize, versionCurrent, versionDesc;
        private ImageView albumThumb, iconTime;
        private View clickArea;
        private LinearLayout originTip;

        public FileVersionHolder(OriginVersion originVersion, Context mContext, View convertView) {
            version = originVersion;
            this.context = mContext;
            iconTime = (ImageView) convertView.findViewById(R.id.icon_time);
            clickArea = convertView.findViewById(R.id.lin_click);
            timeView = (TextView) convertView.findViewById(R.id.time);
            userName = (TextView) convertView.findViewById(R.id.user_name);
            albumName = (TextView) convertView.findViewById(R.id.album_name);
            versionView = (TextView) convertView.findViewById(R.id.version);
            versionDesc = (TextView) convertView.findViewById(R.id.version_desc);
            albumThumb = (ImageView) convertView.findViewById(R.id.album_thumb);
            fileSize = (TextView) convertView.findViewById(R.id.file_size);
            versionCurrent = (TextView) convertView.findViewById(R.id.version_current);
            originTip = (LinearLayout) convertView.findViewById(R.id.origin_tip);
        }

        public void bind(int position, DataTypes.FileVersion item) {
            if (albumThumb != null) {
                // The thumbnail is requested square, using the page_item_thumb_size dimension for
                // both width and height.
                int width = (int) version.getResources().getDimension(R.dimen.page_item_thumb_size);
                // A generic icon chosen from the file name's type is set first, then the image
                // loader is asked to display the server thumbnail in the same view.
                Bitmap bitmap = ImageLoaderHelper.getInstance(version.getActivity())
                        .getFileIcon(FileIconUtils.getFileTypeByName(item.name), width, width);
                albumThumb.setImageBitmap(bitmap);
                // The version id is used when positive, otherwise the file id: an entry with id 0
                // and file_id 7 gives file_version_id=7.
                String thumbUrl = ServiceConfig.getServerUrl() + "/" + "file/representation_download"
                        + "?" + "kind=" + "image_64" + "&file_version_key="
                        + item.file_version_key + "&file_version_id=" + (item.id > 0 ? item.id : item.file_id);
                ImageLoaderHelper.getInstance(version.getActivity()).displayImage(albumThumb, thumbUrl);
            }

            // Only the top row shows the current-version label and gets right padding on its name;
            // other rows clear both, which matters because rows are recycled.
            if (position != 0) {
                versionCurrent.setVisibility(View.GONE);
                albumName.setPadding(0, 0, 0, 0);
            } else {
                versionCurrent.setVisibility(View.VISIBLE);
                albumName.setPadding(0, 0, context.getResources().getDimensionPixelOffset(R.dimen.his_version_name_right_padding), 0);
            }
            if (timeView != null)
                timeView.setText(TimeUtils.formatRelativeTime(version.getResources(), (item).modified_at));
            if (userName != null) {
                if ((item).updater != null)
                    userName.setText((item).updater.getName());
                else
                    userName.setVisibility(View.GONE);
            }
            if (albumName != null)
                albumName.setText(((item)).name);
            if (versionView != null)
                versionView.setText("V" + (version.versionBundle.file_versions.length - position));

            // A remark is shown only when it is non-null, non-empty and not the literal text
            // "null"; otherwise the line is hidden.
            if (versionDesc != null && (item).remark != null && !"".equals((item).remark) &&
                    !"null".equals((item).remark)) {
                versionDesc.setText(version.getString(R.string.remarks_with_info,
                        (item).remark));
                versionDesc.setVisibility(View.VISIBLE);
            } else {
                versionDesc.setVisibility(View.GONE);
            }
            if (fileSize != null)
                fileSize.setText(SystemHelper.formatFileSize(item.size));

            // Row 0 gets the origin_version icon and shows originTip only when there is at most
            // one version.
            if (position == 0) {
                iconTime.setImageResource(R.drawable.origin_version);
                if (version.versionBundle.file_versions != null && version.versionBundle.file_versions.length > 1)
                    originTip.setVisibility(View.GONE);
                else
                    originTip.setVisibility(View.VISIBLE);
            } else if (position >= version.versionBundle.file_versions.length - 1) {
                clickArea.setVisibility(View.GONE);
                iconTime.setImageResource(R.drawable.history_clock);
                iconTime.setVisibility(View.VISIBLE);
                originTip.setVisibility(View.GONE);
            } else {
                clickArea.setVisibility(View.VISIBLE);
                iconTime.setImageResource(R.drawable.history_clock);
                iconTime.setVisibility(View.VISIBLE);
            }
        }

    }
}
