/*
 * Shows the shared links of one item as a paged list, under a header with the item's icon, name
 * and link count. Data comes from an outside OnDataUpdateListener: pull-to-refresh calls
 * requestRefresh, and a scroll that stops near the list end calls loadPage(pageIndex + 1) while
 * fewer links are held than linkCount. Results come back through setLinks, which either replaces
 * the list or appends a page, while removeLink and updateLink edit single entries. onCreateView
 * must have run before setLinks, showItemHeader, removeLink or updateLink touch the views, and the
 * listener must be set before the user refreshes or scrolls.
 */
package com.cybezo.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cybezo.CybezoRedirector;
import com.cybezo.baseutils.FileIconUtils;
import com.cybezo.baseutils.imagecache.ImageLoaderHelper;
import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.framework.BaseFragment;
import com.cybezo.model.DataTypes.SharedLink;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.widget.view.CustomRefreshLayout;
import com.cybezo.zsyp.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShareLinkListFragment extends BaseFragment {
    /**
     * Read from the "ItemInfo" argument in onCreate; it feeds the header, the page name and the
     * share action of every row.
     */
    BaseItem item;
    /**
     * Total number of links the caller reports, compared with links.size() to decide whether more
     * pages remain; only showItemHeader sets it and removeLink lowers it.
     */
    int linkCount;
    /**
     * Backing list of the adapter; setLinks with needClear swaps in a new list object, which the
     * adapter still sees because it reads this field on every call.
     */
    List<SharedLink> links;
    /**
     * Number of pages held so far: setLinks sets it to 1 on a clearing load and adds one per
     * non-empty appended page, and the next request asks for pageIndex + 1.
     */
    int pageIndex = 0;
    ShareLinkListAdapter adapter;
    /**
     * Index just past the last visible row plus a lookahead of 9 rows, written by onScroll; e.g.
     * first row 0 with 8 rows visible gives 17.
     */
    int visibleEnd;
    private ImageView iconView;
    private TextView nameView;
    private TextView countView;
    ListView listView;
    private CustomRefreshLayout refreshLayout;
    ShareLinkListFragment.OnDataUpdateListener dataUpdateListener;
    private View loadingView;
    private View emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        links = new ArrayList<SharedLink>();
        // Requires arguments holding a BaseItem under "ItemInfo"; without arguments getArguments()
        // returns null and this line throws.
        item = (BaseItem) getArguments().getSerializable("ItemInfo");
    }

    public void showLoading(){
        loadingView.setVisibility(View.VISIBLE);
    }
    public void hideLoading(){
        loadingView.setVisibility(View.GONE);
    }

    @Override
    protected String getPageName() {
        // The tag is unique per item id, e.g. id 42 gives "ShareLinkList42".
        return buildTag(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.share_link_list_main, null);
        View header = inflater.inflate(R.layout.share_link_list_header, null);
        iconView = (ImageView) header.findViewById(R.id.iv_icon);
        nameView = (TextView) header.findViewById(R.id.tv_item_name);
        countView = (TextView) header.findViewById(R.id.tv_share_count);
        refreshLayout = (CustomRefreshLayout) view.findViewById(R.id.refresh_layout);
        listView = (ListView) view.findViewById(R.id.lv_share_link);
        loadingView=view.findViewById(R.id.loading);
        // The loading view is shown at creation and nothing in this class hides it except the
        // public hideLoading, so the host must call it.
        showLoading();
        emptyView=view.findViewById(R.id.page_share_link_empty);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh is delegated, so a listener must have been set before the user pulls, or
                // this throws.
                dataUpdateListener.requestRefresh();
            }
        });
        adapter = new ShareLinkListAdapter(getActivity());
        // The header is added before setAdapter, as older platform ListView versions require; it
        // also shifts row positions, so listView.getCount() is the number of links plus one.
        listView.addHeaderView(header);
        listView.setAdapter(adapter);
        listView.setClickable(false);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Paging triggers when the lookahead reaches the link count or the last row is on
                // screen; e.g. with 17 links, first row 0 and 8 rows visible, visibleEnd is 17 and
                // matches.
                if (visibleEnd == adapter.getCount() || listView.getLastVisiblePosition() == listView.getCount() - 1) {
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        // Nothing is requested once every link is held, e.g. 40 of 40.
                        if (links.size() < linkCount) {
                            dataUpdateListener.loadPage(pageIndex + 1);
                            MessageBoxFactory.showInfoToast(getActivity(), getString(R.string.loading));
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                visibleEnd = firstVisibleItem + visibleItemCount + 9;
            }
        });
        // Sets the header from the current linkCount, which is still 0 unless showItemHeader ran
        // earlier.
        showItemHeader(item, linkCount);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Counts down only when an equal link was held, but the adapter, header and empty view are
     * refreshed either way; the empty view follows linkCount, not the list size.
     */
    public void removeLink(SharedLink link) {
        if (links.contains(link)) {
            links.remove(link);
            linkCount--;
        }
        adapter.notifyDataSetChanged();
        showItemHeader(item, linkCount);
        if (linkCount == 0) {
            showEmptyView();
        } else {
            hideEmptyView();
        }
    }


    /**
     * Skips all work until onCreateView has set iconView.
     */
    public void loadItemIcon(BaseItem item) {
        if (iconView != null) {
            Context context = getContext();
            int size = context.getResources().getDimensionPixelOffset(R.dimen.page_item_thumb_size);
            if (item instanceof FileItem) {
                String key = ((FileItem) item).getFile_version_key();
                String oldKey = (String) iconView.getTag();
                // A tag equal to the current version key keeps the shown image; otherwise the
                // generic type icon is shown first and the tag cleared, so a thumbnail for a new
                // key replaces a placeholder rather than another file's image.
                if (oldKey == null || !oldKey.equals(key)) {
                    Bitmap bitmap = ImageLoaderHelper.getInstance(context).getFileIcon(FileIconUtils.getFileType(item), size, size);
                    iconView.setImageBitmap(bitmap);
                    iconView.setTag(null);
                }
                // A thumbnail is requested only for a FileItem with a version key; other items
                // keep the type icon.
                if (key != null) {
                    boolean isGenerated = ((FileItem) item).getSmall_thumbnail_generated();
                    if (isGenerated || iconView != null) {
                        ImageLoaderHelper.getInstance(getContext()).displayThumbnail(iconView, key, item.getId());
                    }
                }
            } else {
                iconView.setImageBitmap(ImageLoaderHelper.getInstance(context).getFileIcon(FileIconUtils.getFileType(item), size, size));
                iconView.setTag(null);
            }
        }
    }

    public void showItemHeader(BaseItem item, int linkCount) {
        // Stores the count first, so later paging and removeLink use the value shown in the
        // header.
        this.linkCount = linkCount;
        nameView.setText(item.getName());
        countView.setText(String.valueOf(linkCount));
        loadItemIcon(item);
    }

    public void setOnDataUpdateListener(ShareLinkListFragment.OnDataUpdateListener dataUpdateListener) {
        this.dataUpdateListener = dataUpdateListener;
    }

    /**
     * With needClear false a page is appended: if nothing is held and linkCount is 0 only the
     * empty view is shown, and an empty page leaves pageIndex unchanged. With needClear true the
     * list is replaced and pageIndex becomes 1; e.g. a refresh with 20 links, then an appended
     * page of 20, leaves pageIndex at 2.
     */
    public void setLinks(SharedLink[] links, boolean needClear) {
        if (!needClear) {
            if (pageIndex == 0 && linkCount == 0) {
                showEmptyView();
            } else {
                if (links.length != 0) {
                    this.links.addAll(Arrays.asList(links));
                    adapter.notifyDataSetChanged();
                    pageIndex++;
                }
            }
        } else {
            if (links.length == 0){
                showEmptyView();
            } else {
                hideEmptyView();
            }
            this.links = new ArrayList<>(Arrays.asList(links));
            adapter.notifyDataSetChanged();
            pageIndex = 1;
        }
        // Stops the pull-to-refresh spinner after either kind of load.
        if (refreshLayout.isRefreshing())
            refreshLayout.setRefreshing(false);
    }
    public void showEmptyView(){
        emptyView.setVisibility(View.VISIBLE);
    }

    public void hideEmptyView(){
        emptyView.setVisibility(View.GONE);

    }

    /**
     * Removes the equal entry and inserts the given object at the same index, so the list holds
     * the new instance while row order is kept; an unknown link changes nothing but still redraws.
     */
    public void updateLink(SharedLink link) {
        if (links.contains(link)) {
            int index = links.indexOf(link);
            links.remove(link);
            links.add(index, link);
        }
        adapter.notifyDataSetChanged();
        showItemHeader(item, linkCount);
    }

    interface OnDataUpdateListener {
        void requestRefresh();

        void loadPage(int pageIndex);
    }

    /**
     * Reads the outer links field on each call rather than keeping its own copy.
     */
    class ShareLinkListAdapter extends BaseAdapter {

        private Context context;

        public ShareLinkListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public int getCount() {
            return links.size();
        }

        @Override
        public Object getItem(int position) {
            return links.get(position);
        }

        @Override
        public long getItemId(int position) {
            return links.get(position).id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final SharedLink link = links.get(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.share_link_item, null);
                // The holder is stored in the row's tag so a recycled row is only rebound, not
                // re-inflated.
                convertView.setTag(new ShareLinkHolder(getActivity(), convertView));
            }
            ShareLinkHolder holder = (ShareLinkHolder) convertView.getTag();
            holder.bind(link);
            // The click listener is set on every bind because a recycled row now shows a different
            // link, and the click must share this row's link for the item.
            holder.shareIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CybezoRedirector.startShareTaskWithLink(getActivity(), item, link);
                }
            });
            return convertView;
        }
    }

    public static String buildTag(BaseItem item) {
        return "ShareLinkList" + item.getId();
    }
}
