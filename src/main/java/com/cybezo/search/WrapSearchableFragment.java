/*
 * Stacks a content fragment and a search results fragment in one FrameLayout and keeps a shared
 * list of selected items. onCreate reads item_typed_id and review_id from the activity intent,
 * onCreateView builds the two panels, and onActivityCreated attaches the child fragments,
 * registers for action bar search state and seeds the selection from the action layout manager.
 * The action bar's SEARCH mode shows the search panel; any other mode hides it and the soft
 * keyboard. A click in the search list toggles that item in the selection and calls
 * onSelectionChanged. Subclasses supply the items, the content fragment and the keyword search.
 */
package com.cybezo.search;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.cybezo.actionbar.ActionLayoutManager;
import com.cybezo.actionbar.listener.OnActionbarSearchStateListener;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.BaseFragment;
import com.cybezo.search.Interface.OnSelectedListUpdate;
import com.cybezo.search.Interface.SearchListFilterable;
import com.cybezo.search.Interface.SelectedChangeListener;
import com.cybezo.utils.SystemHelper;
import com.cybezo.zsyp.R;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class WrapSearchableFragment<T> extends BaseFragment {
    /**
     * Notified only from setSelectedItems; toggles made through onItemClick do not reach it.
     */
    protected OnSelectedListUpdate onSelectedListUpdate;

    public void setSelectedListener(OnSelectedListUpdate onSelectedListUpdate) {
        this.onSelectedListUpdate = onSelectedListUpdate;
    }

    /**
     * Toggles membership by contains (equals): an item already present is removed, an absent one
     * is added. onSelectionChanged then gets the new state, true for an add. Null items are
     * ignored.
     */
    protected void onItemClick(T item, int position) {
        if (item != null) {
            boolean isSelected = selectedItems.contains(item);
            if (isSelected) {
                selectedItems.remove(item);
            } else {
                selectedItems.add(item);
            }
            onSelectionChanged(!isSelected, item);
        }
    }

    /**
     * Maps a row position clicked in the search list back to the item to toggle.
     */
    protected abstract T getItem(int position);

    /**
     * while selected items changed
     */
    protected abstract void onSelectionChanged(boolean isSelect, T item);

    /**
     * Does nothing when no fragment is attached to panel_search yet.
     */
    public void applySearchText(String key) {
        CommonSearchFragment<T> fragment = (CommonSearchFragment<T>) getChildFragmentManager().findFragmentById(R.id.panel_search);
        if (fragment != null) {
            fragment.search(key);
        }
    }

    protected abstract BaseFragment createFragment(SelectedChangeListener<T> selectedChangeListener);

    FrameLayout rootLayout;
    private final int contentId = R.id.panel_content;
    private final int searchId = R.id.panel_search;

    CommonSearchFragment<T> searchFragment;
    private FrameLayout searchPanel;

    protected abstract void setupSearchAdapter(CommonSearchFragment<T> fragment, SelectedChangeListener<T> selectedChangeListener);

    /**
     * The installed filter delegates to searchContacts. Loaded results reach searchFragment only
     * while the activity is alive and the fragment is not detached, so results arriving after
     * teardown are dropped.
     */
    protected void setupSearchFragment(CommonSearchFragment<T> fragment) {
        fragment.setFilterable(new SearchListFilterable<T>() {
            @Override
            public ArrayList<T> filter(Context context, String constraint) {
                return searchContacts(constraint);
            }

            @Override
            public void onSearchTextChanged(String text) {

            }

            @Override
            public void onResultsLoaded(ArrayList<T> results) {
                if (getActivity() != null && !getActivity().isFinishing() && searchFragment != null && !searchFragment.isDetached()) {
                    searchFragment.setResults(results);
                }
            }
        });
    }

    public abstract String getSearchHint();

    public abstract ArrayList<T> searchContacts(String constraint);

    /**
     * One instance, handed to both the content fragment and the search adapter setup.
     */
    private SelectedChangeListener<T> selectedChangeListener = new SelectedChangeListener<T>() {

    };

    /**
     * Reuses child fragments already held by the child manager and creates only the missing ones,
     * so setupSearchAdapter runs only for a newly created search fragment. The click listener and
     * the filterable are set on every call, which binds even a reused search fragment to this
     * instance.
     */
    public void setupFragments() {
        FragmentManager manager = getChildFragmentManager();
        Fragment fragment = manager.findFragmentById(contentId);
        if (fragment == null) {
            fragment = createFragment(selectedChangeListener);
            manager.beginTransaction().replace(contentId, fragment).commit();
        }
        // The cast assumes panel_search only ever holds a CommonSearchFragment.
        searchFragment = (CommonSearchFragment<T>) manager.findFragmentById(searchId);
        if (searchFragment == null) {
            searchFragment = new CommonSearchFragment<T>();
            setupSearchAdapter(searchFragment, selectedChangeListener);
            manager.beginTransaction().replace(searchId, searchFragment).commit();
        }
        searchFragment.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                T item = getItem(pos);
                WrapSearchableFragment.this.onItemClick(item, pos);
                searchFragment.refresh();
            }

        });
        setupSearchFragment(searchFragment);
    }

    /**
     * item_typed_id takes precedence. When both are set, only item_typed_id is sent. With an empty
     * id and reviewId -1, the map stays empty. A reviewId of 0 is sent, because the test is >= 0.
     */
    protected HashMap<String, Object> getSearchParams() {
        HashMap<String, Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(itemTypedId)) {
            params.put("item_typed_id", itemTypedId);
        } else if (reviewId >= 0) {
            params.put("review_id", reviewId);
        }
        return params;
    }

    @Override
    public boolean isTransparent() {
        // While the search panel is shown, this always reports transparent and ignores the
        // superclass answer.
        if (isSearchVisible()) {
            BaseActivity baseActivity = (BaseActivity) getActivity();
            baseActivity.isCustomToolbar();
            return true;
        }
        return super.isTransparent();
    }

    private OnActionbarSearchStateListener searchStateListener = new OnActionbarSearchStateListener() {
        @Override
        public void onSearchStateChanged(ActionLayoutManager.ACTIONMODE actionMode) {
            // Every mode other than SEARCH counts as hidden.
            boolean visible = (actionMode == ActionLayoutManager.ACTIONMODE.SEARCH);
            setSearchVisible(visible);
            if (!visible) {
                SystemHelper.hideSoftInput(rootLayout);
            }
        }
    };


    private ActionLayoutManager actionLayoutManager;

    private String itemTypedId;
    /**
     * -1 marks "no review id"; isReviewMode and getSearchParams treat any value >= 0, including 0,
     * as present.
     */
    private long reviewId = -1;

    public boolean isSearchShowing() {
        return searchFragment != null && searchFragment.isAdded();
    }

    /**
     * Returns the live internal list, so changes a caller makes to it change the selection
     * directly.
     */
    public ArrayList<T> getSelectedList() {
        return selectedItems;
    }

    /**
     *  set selected  and called on update
     */
    public void setSelectedItems(ArrayList<T> selectedItems) {
        // Copies first because the argument may be this same list, for example from
        // getSelectedList(); clearing it before addAll would otherwise empty both.
        if (selectedItems != null && selectedItems.size() != 0) {
            ArrayList<T> items = new ArrayList<T>(selectedItems);
            this.selectedItems.clear();
            this.selectedItems.addAll(items);
        } else {
            this.selectedItems.clear();
        }
        // The listener receives the argument as passed, which may be null or empty, not the
        // internal list.
        if (onSelectedListUpdate != null) {
            onSelectedListUpdate.onSelectedListUpdate(selectedItems);
        }
    }

    public boolean isSelected(T item) {
        return selectedItems.contains(item);
    }

    /**
     * Needs searchPanel, which only exists after onCreateView; calling this earlier would fail.
     */
    public void setSearchVisible(boolean visible) {
        if (visible) {
            searchVisible = true;
            searchPanel.setVisibility(View.VISIBLE);
        } else {
            searchVisible = false;
            searchPanel.setVisibility(View.GONE);
        }
    }

    public boolean isSearchVisible() {
        return searchVisible;
    }

    private boolean searchVisible = false;
    private ArrayList<T> selectedItems = new ArrayList<T>();

    /**
     * @return if or not received a valid review id
     */
    public boolean isReviewMode() {
        return reviewId >= 0;
    }

    public boolean isCollabMode() {
        return !TextUtils.isEmpty(itemTypedId);
    }

    @Override
    protected String getPageName() {
        return WrapSearchableFragment.class.toString();
    }

    /**
     * Runs after onCreateView, so both panel ids exist when setupFragments commits into them. The
     * selection is seeded last, after the search listener is registered.
     */
    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        setupFragments();
        actionLayoutManager = ((BaseActivity) getActivity()).getActionLayoutManager();
        actionLayoutManager.addSearchStateListener(searchStateListener);
        // If a selection listener is already set, it is notified with the manager's list here.
        setSelectedItems(actionLayoutManager.getSelectedItems());
    }

    public int getSelectedCount() {
        return selectedItems != null ? selectedItems.size() : 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the intent to carry extras. A missing item_typed_id gives null, so isCollabMode
        // is false. A missing review_id gives -1.
        Intent intent = getActivity().getIntent();
        itemTypedId = intent.getExtras().getString("item_typed_id");
        reviewId = intent.getExtras().getLong("review_id", -1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The search panel is added after the content panel, so it draws on top of it at the same
        // full size.
        rootLayout = new FrameLayout(baseActivity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        FrameLayout contentPanel = new FrameLayout(baseActivity);
        contentPanel.setId(contentId);
        rootLayout.addView(contentPanel, params);
        searchPanel = new FrameLayout(baseActivity);
        searchPanel.setBackgroundColor(Color.TRANSPARENT);
        searchPanel.setId(searchId);

        // Makes the search panel clickable so touches do not reach the content below
        searchPanel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        rootLayout.addView(searchPanel, params);
        rootLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return rootLayout;
    }

    @Override
    public void onDestroy() {
        // Unregisters the listener added in onActivityCreated, so the manager stops calling into
        // this destroyed fragment.
        actionLayoutManager.removeSearchStateListener(searchStateListener);
        super.onDestroy();
    }

}
