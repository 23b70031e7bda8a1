/*
 * Builds the view for a folder filter menu: a grid of four folder-type entries, an optional grid
 * of three extra entries, and a list of external coactors such as other companies or single users.
 * The constructor starts a request for coactors and then fills the list from the cached copy in
 * SettingProvider. A successful response later replaces that list and refreshes the cache. Every
 * adapter highlights the entry whose text matches filterName and reports taps on the other entries
 * to the OnMenuItemClickedListener. When there are more than two coactors, the list starts
 * collapsed to two rows, and a tips row toggles it between collapsed and expanded.
 */
package com.cybezo.folderlist.common;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cybezo.folderlist.filemenuibar.MenuItemBeen;
import com.cybezo.model.DataTypes;
import com.cybezo.model.DataTypes.CollabEnterpriseBundle;
import com.cybezo.model.DataTypes.ExternalCoactor;
import com.cybezo.network.ExceptionHandleCallBack;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkManager;
import com.cybezo.taskpoll.BaseProcessable;
import com.cybezo.taskpoll.TaskBuilder;
import com.cybezo.utils.SettingProvider;
import com.cybezo.zsyp.R;

import java.util.ArrayList;
import java.util.List;

public class FolderFilterDialogHolder {

    private ViewGroup rootView;
    private GridView myCompanyGrid;
    private GridView moreGrid;
    private ListView otherCompanyList;
    private TextView otherCompanyTips;
    View otherCompanyTipsArea;
    private ImageView otherCompanyTipsArrow;
    /**
     * Coactors behind the other-company list. updateFolders stores the list it is given and may
     * reorder it in place, so the cached or response list is changed too.
     */
    private List<ExternalCoactor> folders;
    OnMenuItemClickedListener menuItemListener;
    Context context;
    /**
     * Coactor that is currently selected. Row highlighting and the move-to-top logic compare
     * against it using equals.
     */
    ExternalCoactor selectedCoactor;
    /**
     * Text of the selected entry. It is matched against grid item text and coactor names to decide
     * which row is highlighted.
     */
    String filterName;


    public FolderFilterDialogHolder(Context context, String filterName, ExternalCoactor selectedCoactor, boolean showMore, OnMenuItemClickedListener menuItemClickedListener) {
        this.filterName = filterName;
        rootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.menu_file_filter, null);
        this.menuItemListener = menuItemClickedListener;
        this.context = context;
        this.selectedCoactor = selectedCoactor;
        // Index 0 must stay the "all folders" entry, because the fallback in updateFolders reports
        // child 0 of this grid.
        List<MenuItemBeen> menuItemBeens = new ArrayList<MenuItemBeen>();
        menuItemBeens.add(new MenuItemBeen(R.drawable.file_menu_all_selector, R.drawable.file_menu_all_white, context.getString(R.string.menu_all_folder)));
        menuItemBeens.add(new MenuItemBeen(R.drawable.file_menu_department_selector, R.drawable.file_menu_department_white, context.getString(R.string.menu_department_folder)));
        menuItemBeens.add(new MenuItemBeen(R.drawable.file_menu_personal_selector, R.drawable.file_menu_personal_white, context.getString(R.string.menu_persional_folder)));
        menuItemBeens.add(new MenuItemBeen(R.drawable.file_menu_cooperation_selector, R.drawable.file_menu_cooperation_white, context.getString(R.string.menu_collab_folder)));
        List<MenuItemBeen> moreMenuItems = new ArrayList<MenuItemBeen>();
        moreMenuItems.add(new MenuItemBeen(R.drawable.file_menu_marked_selector, R.drawable.file_menu_marked_white, context.getString(R.string.menu_mark)));
        moreMenuItems.add(new MenuItemBeen(R.drawable.file_menu_offline_selector, R.drawable.file_menu_offline_white, context.getString(R.string.menu_downloaded_files)));
        moreMenuItems.add(new MenuItemBeen(R.drawable.file_menu_trash_selector, R.drawable.file_menu_trash_white, context.getString(R.string.menu_trash)));

        View more_area = rootView.findViewById(R.id.more_area);
        myCompanyGrid = (GridView) rootView.findViewById(R.id.menu_my_company_grid);
        moreGrid = (GridView) rootView.findViewById(R.id.menu_more_grid);
        otherCompanyList = (ListView) rootView.findViewById(R.id.menu_other_company_list);
        otherCompanyTips = (TextView) rootView.findViewById(R.id.menu_other_company_tips);
        otherCompanyTipsArea = rootView.findViewById(R.id.menu_other_company_tips_area);
        otherCompanyTipsArrow = (ImageView) rootView.findViewById(R.id.menu_other_company_tips_arrow);

        myCompanyGrid.setAdapter(new ItemAdapter(context, menuItemBeens));
        if (showMore) {
            more_area.setVisibility(View.VISIBLE);
            moreGrid.setAdapter(new ItemAdapter(context, moreMenuItems));
        } else {
            more_area.setVisibility(View.GONE);
        }
        // The response is applied later through otherCompanyTipsArea.post, so the views must
        // already be looked up, as they are above.
        loadCoactors();
        // show the cached list until the request finishes
        updateFolders(SettingProvider.getCollabExternalCoactorList(context));
    }

    /**
     * Shows the empty-state tips when the list is null or empty. Otherwise it moves the selection
     * to the top, or falls back to "all folders" when the selection is absent, and then binds
     * either the full list or a collapsed two-row list.
     */
    private void updateFolders(List<ExternalCoactor> folders) {
        this.folders = folders;
        if (this.folders == null || this.folders.size() <= 0) {
            otherCompanyTipsArea.setVisibility(View.VISIBLE);
            otherCompanyTipsArrow.setVisibility(View.GONE);
            otherCompanyTips.setText(R.string.menu_drop_other_department_empty_info);
            otherCompanyTipsArea.setOnClickListener(null);
            otherCompanyList.setVisibility(View.GONE);
        } else {
            int size = this.folders.size();
            if (selectedCoactor != null) {
                // indexOf relies on ExternalCoactor.equals, so a fresh response object can still
                // match the selected one.
                int index = this.folders.indexOf(selectedCoactor);

                // keep the selected coactor at the top of the list
                if (index > 0 && index < size) {
                    // For example, with five coactors and the selection at index 3, it is removed
                    // and reinserted at 0, and entries 0 to 2 shift down one place. An index of 0
                    // needs no move.
                    this.folders.remove(index);
                    this.folders.add(0, selectedCoactor);
                }
                // the selected coactor is gone, fall back to "all folders"
                if (index < 0) {
                    this.filterName = context.getString(R.string.menu_all_folder);
                    // The grid is redrawn so the "all" entry picks up the new filterName. The
                    // listener is told with isClickEvent false and null data, so the caller can
                    // tell this automatic switch from a user tap.
                    notifyMenuChanged();
                    if (menuItemListener != null) {
                        menuItemListener.onMenuItemClicked(myCompanyGrid.getChildAt(0), filterName, null, false);
                    }
                }
            }
            otherCompanyList.setVisibility(View.VISIBLE);
            // With three or more coactors, the list starts collapsed through setExpanded(true),
            // and a tap on the tips row toggles it. With one or two, the tips row is hidden and
            // all of them are bound.
            if (size > 2) {
                otherCompanyTipsArea.setVisibility(View.VISIBLE);
                otherCompanyTipsArrow.setVisibility(View.VISIBLE);
                setExpanded(true);
                otherCompanyTipsArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setExpanded(false);
                    }
                });
            } else {
                otherCompanyTipsArea.setVisibility(View.GONE);
                bindOtherList(this.folders);
            }
        }
    }

    // true shows only the first two entries; false expands the list, or collapses it if already expanded
    private void setExpanded(boolean isFrist) {
        // The expanded state is read from the bound adapter's count. With five folders and two
        // rows shown, 2 < 5, so the list expands to five. On the next tap 5 is not < 5, so it
        // collapses again. The else branch reads indexes 0 and 1, so folders must hold at least
        // two entries; the only callers run when there are more than two.
        if (!isFrist && otherCompanyList.getAdapter().getCount() < folders.size()) {
            bindOtherList(this.folders);
            otherCompanyTips.setText(R.string.collapse);
            otherCompanyTipsArrow.setImageResource(R.drawable.icon_expand_less_gray);
        } else {
            List<ExternalCoactor> datas = new ArrayList<ExternalCoactor>();
            for (int k = 0; k < 2; k++) {
                datas.add(folders.get(k));
            }
            bindOtherList(datas);
            // The tips text includes the total count, for example "view all" with 5 when five
            // coactors exist.
            otherCompanyTips.setText(context.getString(R.string.menu_drop_view_all, folders.size()));
            otherCompanyTipsArrow.setImageResource(R.drawable.icon_expand_gray);
        }
    }

    /**
     * Only the first grid is refreshed. Its rows are rebound, and bindItemView calls
     * isSelectedItem against the current filterName.
     */
    private void notifyMenuChanged() {
        if (myCompanyGrid != null && myCompanyGrid.getAdapter() != null && myCompanyGrid.getAdapter() instanceof MenuBaseAdapter)
            ((MenuBaseAdapter) myCompanyGrid.getAdapter()).notifyDataSetChanged();
    }

    /**
     * Adapter for both menu grids. A row counts as selected when its label equals filterName.
     */
    class ItemAdapter extends MenuBaseAdapter<MenuItemBeen> {

        public ItemAdapter(Context context, List<MenuItemBeen> datas) {
            super(context, datas);
        }

        @Override
        protected boolean isSelectedItem(int position) {
            MenuItemBeen been = getItem(position);
            return been != null && been.text != null && been.text.equals(filterName);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = createItemView();
            }
            MenuItemBeen been = getItem(position);
            // Each item passes its normal icon and its white icon. bindItemView picks one
            // depending on whether the row is selected.
            bindItemView(convertView, position, been.text, been.ImageResNormal, been.ImageResDissable);
            return convertView;
        }

    }

    /**
     * The inflated menu layout, with every view already set up, for the caller to host.
     */
    public ViewGroup getRootView() {
        return rootView;
    }

    /**
     * A new adapter is built each time. It copies the given list, so its count reflects what is
     * shown, which setExpanded uses to detect the state.
     */
    private void bindOtherList(List<ExternalCoactor> data) {
        otherCompanyList.setAdapter(new OtherItemAdapter(context, data));
    }

    /**
     * Adapter for the external coactor list.
     */
    class OtherItemAdapter extends MenuBaseAdapter<ExternalCoactor> {

        public OtherItemAdapter(Context context, List<ExternalCoactor> data) {
            super(context, data);
        }

        @Override
        protected boolean isSelectedItem(int position) {
            ExternalCoactor been = getItem(position);
            // Both the name and the coactor identity must match. A coactor whose name equals a
            // grid label is only highlighted if it is also selectedCoactor.
            return been != null && filterName.equals(been.getName()) && been.equals(selectedCoactor);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = createItemView();
            }
            ExternalCoactor coactor = getItem(position);
            // A coactor with a user and no enterprise gets the personal icon. Any other coactor
            // gets the company icon.
            if (coactor.user != null && coactor.enterprise == null) {
                bindItemView(convertView, position, coactor.getName(), R.drawable.file_menu_personal_selector, R.drawable.file_menu_personal_white);
            } else {
                bindItemView(convertView, position, coactor.getName(), R.drawable.file_menu_company_selector, R.drawable.file_menu_company_white);
            }
            return convertView;
        }
    }

    /**
     * Shared row handling for all three lists: it copies the data, inflates the item layout,
     * styles selected and unselected rows, and sends taps to menuItemListener.
     */
    abstract class MenuBaseAdapter<E> extends BaseAdapter {
        /**
         * Private copy of the data. A null list gives an empty adapter instead of failing.
         */
        private ArrayList<E> items = new ArrayList<E>();
        private LayoutInflater inflater;
        private Context context;

        public MenuBaseAdapter(Context context, List<E> datas) {
            if (datas != null) {
                items.addAll(datas);
            }
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        protected View createItemView() {
            return inflater.inflate(R.layout.menu_file_filter_item, null);
        }

        /**
         * A selected row is made unclickable and shown with a blue background, white text and the
         * white icon. Other rows get the selector background and colours and a click listener.
         */
        protected void bindItemView(final View convertView, final int position, final String text, int ImageResNormal, int ImageResDissable) {
            ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
            TextView name = (TextView) convertView.findViewById(R.id.name);
            if (isSelectedItem(position)) {
                convertView.setClickable(false);
                convertView.setBackgroundResource(R.drawable.button_body_blue);
                name.setTextColor(context.getResources().getColor(R.color.white));
                icon.setImageResource(ImageResDissable);
            } else {
                convertView.setClickable(true);
                convertView.setBackgroundResource(R.drawable.file_menu_bg_selector);
                name.setTextColor(context.getResources().getColorStateList(R.color.file_menu_name_text_selector));
                icon.setImageResource(ImageResNormal);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The row's label and its item (a MenuItemBeen or an ExternalCoactor) are
                        // passed with isClickEvent true.
                        menuItemListener.onMenuItemClicked(convertView, text, getItem(position), true);
                    }
                });
            }
            name.setText(text);
        }

        protected abstract boolean isSelectedItem(int position);

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public E getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Fallback that only supplies a blank row. Both subclasses override it to bind data.
            return convertView == null ? createItemView() : convertView;
        }
    }

    /**
     * Callback for a change of filter. data is the tapped item, or null for the automatic fallback
     * to "all folders". isClickEvent is true only for user taps.
     */
    public interface OnMenuItemClickedListener {
        void onMenuItemClicked(View view, String name, Object data, boolean isClickEvent);
    }

    /**
     * Fetches the external enterprises through NetworkManager. The result arrives in
     * deliverResult.
     */
    private void loadCoactors() {
        TaskBuilder.getInstance().startTask(new BaseProcessable() {
            @Override
            protected Object process(Bundle bundle) {
                return NetworkManager.initInstance(context).getExternalEnterprises(new ExceptionHandleCallBack() {
                    @Override
                    public boolean handleException(NetworkException exception) {
                        return false;
                    }
                });
            }

            @Override
            protected void deliverResult(final Object o) {
                // Only a successful CollabEnterpriseBundle is used. On any other result, the
                // cached list shown by the constructor stays.
                if (o != null && o instanceof DataTypes.CollabEnterpriseBundle && ((DataTypes.CollabEnterpriseBundle) o).success) {
                    if (otherCompanyTipsArea != null)
                        otherCompanyTipsArea.post(new Runnable() {
                            @Override
                            public void run() {
                                // Posting to a view runs the update on that view's UI thread
                                // queue, where changing views and adapters is allowed.
                                updateFolders(((CollabEnterpriseBundle) o).getList());
                            }
                        });
                    // The next time a menu is built, its constructor reads this list back through
                    // getCollabExternalCoactorList.
                    SettingProvider.setCollabExternalCoactorList(context, ((CollabEnterpriseBundle) o).getList());
                }
            }
        });
    }
}
