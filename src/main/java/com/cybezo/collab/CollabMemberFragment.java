/*
 * Base fragment for a collaboration's member list. It reads the folder and the collaborator bundle
 * from its arguments, builds the list view, and lets subclasses fill collabers in reloadMembers.
 * updateView then sets the empty, loading and refresh states and redraws the adapter, which draws
 * each member through CollaberItemHolder. Swipe-to-refresh asks a BaseSendCollabActivity host to
 * reload, and the host sends new data back through setCollaberBundle, updateCollaber or
 * removeCollaber. Tapping a row opens the member's details, except for groups and departments of
 * another enterprise.
 */
package com.cybezo.collab;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cybezo.CybezoRedirector;
import com.cybezo.actionbar.ActionBarHelperNew;
import com.cybezo.common.UserGuide;
import com.cybezo.contacts.holder.CollaberItemHolder;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.BaseFragment;
import com.cybezo.model.Collaber;
import com.cybezo.model.DataTypes;
import com.cybezo.model.UserInfo;
import com.cybezo.model.item.FolderItem;
import com.cybezo.utils.SettingProvider;
import com.cybezo.widget.view.CustomRefreshLayout;
import com.cybezo.zsyp.R;

import java.util.ArrayList;

/**
 * Collab的成员列表，分内部和外部
 */
public abstract class CollabMemberFragment extends BaseFragment {
    protected FolderItem folderItem;
    protected DataTypes.FolderCollaberBundle collaberBundle;
    protected CollabMemberFragment.CollabMemberAdapter adapter;
    protected TextView emptyContentView;
    protected View emptyView;
    protected View loadingView;

    protected CustomRefreshLayout refreshLayout;
    protected ListView listView;
    /**
     * Holds the rows the adapter reads directly. reloadMembers rebuilds it in place, so each
     * change shows after notifyDataSetChanged.
     */
    protected ArrayList<Collaber> collabers = new ArrayList<Collaber>();

    /**
     * Does nothing until onCreateView has found the loading view. The empty page and the loading
     * view change only once a bundle exists. Refresh stops and the adapter redraws either way.
     */
    private void updateView() {
        if (null == loadingView) {
            return;
        }
        if (this.getCollaberBundle() != null) {
            if (collabers.size() == 0) {
                showEmpty();
            } else {
                hideEmpty();
            }
            loadingView.setVisibility(View.GONE);
        }
        refreshLayout.stopRefreshing();
        adapter.notifyDataSetChanged();
    }


    @Override
    protected String getPageName() {
        return toString();
    }

    /**
     * Members are built here, after onCreate and onCreateView, so both the bundle and the views
     * that updateView touches are ready.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        reloadMembers();
        updateView();
    }

    /**
     * The bundle read here can later be replaced through setCollaberBundle.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        folderItem = (FolderItem) getArguments().getSerializable("ItemInfo");
        collaberBundle = (DataTypes.FolderCollaberBundle) getArguments().getSerializable("FolderCollaberBundle");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = LayoutInflater.from(this.getActivity()).inflate(R.layout.layout_collabmember, null);
        emptyView = root.findViewById(R.id.emptypage);
        emptyContentView = (TextView) root.findViewById(R.id.emptypagecontent);
        setEmptyText();
        loadingView = root.findViewById(R.id.loading);
        // Loading stays visible until updateView runs with a bundle present.
        loadingView.setVisibility(View.VISIBLE);
        refreshLayout = (CustomRefreshLayout)root.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                CollabMemberFragment.this.refresh();
            }
        });
        listView = (ListView) root.findViewById(R.id.collabmembers);
        setItemClickListener(listView);
        adapter = new CollabMemberFragment.CollabMemberAdapter();
        listView.setAdapter(adapter);
        return root;
    }

    public void setItemClickListener(ListView listview) {
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position indexes collabers directly.
                Collaber collaberInfo = collabers.get(position);
                UserInfo userInfo = SettingProvider.getContact(baseActivity);
                //其他企业的群组和部门不打开详情
                boolean shouldClick = true;
                if ((collaberInfo.isGroup() || collaberInfo.isDepartment()) && collaberInfo.getEnterprise_id() != userInfo.getEnterprise_id()) {
                    shouldClick = false;
                }
                if (shouldClick) {
                    // The last argument says whether the member is outside the bundle's inside
                    // contacts.
                    CybezoRedirector.startCollaberDetail(CollabMemberFragment.this.getActivity(), collaberInfo, CollabMemberFragment.this.getCollaberBundle().getCurrentUserCollaber(CollabMemberFragment.this.getActivity()), CollabMemberFragment.this.getFolderItem(),
                            !CollabMemberFragment.this.getCollaberBundle().isInsideContact(collaberInfo));
                }
            }
        });

    }

    /**
     * List.remove drops the first element equal to the argument. If only the owner is left, the
     * list is cleared so the owner is not shown alone. For example, with the owner and one member,
     * removing the member leaves one row with the owner's id, so the list empties and the empty
     * page shows.
     */
    public void removeCollaber(Collaber collaber) {
        collabers.remove(collaber);
        if (collabers.size() == 1 && collabers.get(0).getUserID() == this.getCollaberBundle().getCollaberOwner().user.getId()) {
            collabers.clear();
        }
        adapter.notifyDataSetChanged();
        if (collabers.size() == 0) {
            this.showEmpty();
        }
    }

    /**
     * A null bundle keeps the current one but still rebuilds the list. The views refresh only
     * after onCreate has read the folder.
     */
    public void setCollaberBundle(DataTypes.FolderCollaberBundle bundle) {
        if (bundle != null)
            collaberBundle = bundle;
        reloadMembers();
        if (folderItem != null) {
            updateView();
        }
    }


    /**
     * Only a BaseSendCollabActivity host reloads the collaborator data; that data is expected to
     * come back through setCollaberBundle.
     */
    public void refresh() {
        if (this.getActivity() != null && this.getActivity() instanceof BaseSendCollabActivity) {
            ((BaseSendCollabActivity) this.getActivity()).loadCollaberInfo();
        }
    }

    /**
     * Puts the new object in place of the entry equal to it, so changed fields show. A collaber
     * not in the list, where indexOf gives -1, only causes a redraw.
     */
    public void updateCollaber(Collaber collaber) {
        int index = collabers.indexOf(collaber);
        if (index >= 0 && index < collabers.size()) {
            collabers.set(index, collaber);
        }
        updateView();
    }

    protected void showEmpty() {
        setEmptyText();
        emptyView.setVisibility(View.VISIBLE);
    }

    public abstract void reloadMembers();

    /**
     * Rows are recycled. A holder is created once per inflated row and kept in its tag, and each
     * getView only rebinds it to the member at that position.
     */
    class CollabMemberAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return collabers.size();
        }

        @Override
        public Object getItem(int position) {
            return collabers.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The user, group or department id serves as the row id.
            return collabers.get(position).getUserID();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(CollabMemberFragment.this.getActivity()).inflate(R.layout.collabmember_item, null);
                CollaberItemHolder holder = new CollaberItemHolder(CollabMemberFragment.this.getActivity(), convertView);
                convertView.setTag(holder);
            }
            CollaberItemHolder holder = (CollaberItemHolder) convertView.getTag();
            holder.bindCollaber(collabers.get(position));
            return convertView;
        }
    }

    public DataTypes.FolderCollaberBundle getCollaberBundle() {
        return collaberBundle;
    }

    /**
     * Falls back to the arguments when called before onCreate has cached folderItem.
     */
    public FolderItem getFolderItem() {
        if (folderItem != null) {
            return folderItem;
        }
        return (FolderItem) getArguments().getSerializable("ItemInfo");
    }

    protected void setEmptyText() {
        if (emptyContentView != null) {
            emptyContentView.setText(getString(R.string.empty_collaber));
        }
    }

    protected void hideEmpty() {
        setEmptyText();
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Passes the tips the number of visible rows, the first visible row and the toolbar title
     * view.
     */
    public void showUserGuide() {
        BaseActivity activity = (BaseActivity)getActivity();
        if (activity != null && !activity.isFinishing()) {
            UserGuide.showCollaberTips(activity, listView.getChildCount(), listView.getChildAt(0), ActionBarHelperNew.getTitleView(activity));
        }
    }

}
