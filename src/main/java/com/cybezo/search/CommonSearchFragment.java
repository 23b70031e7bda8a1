/*
 * Filters a list through a pluggable SearchListFilterable and shows the matches, a "no result"
 * page, or an empty overlay, depending on the keyword and the results. search stores the keyword
 * and runs the Android Filter. Its performFiltering calls filterable.filter on a worker thread,
 * and its publishResults passes the list to setResults, which loads the adapter and calls
 * updateViewState. The view tree built in onCreateView stacks a ViewSwitcher (child 0 the list,
 * child 1 the blank page) under an empty overlay. setFilterable must be called before search,
 * because performFiltering uses filterable without a null check.
 */
package com.cybezo.search;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ViewSwitcher;

import com.cybezo.actionbar.ActionBarHelperNew;
import com.cybezo.actionbar.actions.Action;
import com.cybezo.common.Blankpage;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.BaseFragment;
import com.cybezo.search.Interface.SearchListFilterable;
import com.cybezo.utils.SystemHelper;
import com.cybezo.zsyp.R;

import java.util.ArrayList;

public class CommonSearchFragment<T> extends BaseFragment {
    private BaseSearchableAdapter<T> adapter;
    private AdapterView.OnItemClickListener itemClickListener;
    SearchListFilterable<T> filterable;
    private String keyword;
    private ListView listView;
    private FrameLayout emptyContainer;
    private ViewSwitcher switcher;
    /**
     * Android runs performFiltering off the UI thread and publishResults back on it, so only
     * publishResults touches views.
     */
    private Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            ArrayList<T> filtered = CommonSearchFragment.this.filterable.filter(CommonSearchFragment.this.getActivity(), constraint.toString());
            results.values = filtered;
            // A null list from filter counts as zero results.
            results.count = filtered != null ? filtered.size() : 0;
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // values can be null when filter returned null; the adapter treats that as an empty
            // list.
            ArrayList<T> result = (ArrayList) results.values;
            if (CommonSearchFragment.this.filterable != null) {
                // The filterable is told of the results before the adapter and views are updated.
                CommonSearchFragment.this.filterable.onResultsLoaded(result);
            }
            CommonSearchFragment.this.setResults(result);
        }
    };

    public void refresh() {
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Before onCreateView the adapter is only stored; updateViewState attaches it to the list
     * later.
     */
    public void setAdapter(BaseSearchableAdapter<T> adapter) {
        this.adapter = adapter;
        if (this.listView != null) {
            if (getActivity().isFinishing()) return;
            this.listView.setAdapter(adapter);
        }
    }

    public void setFilterable(SearchListFilterable<T> filterable) {
        this.filterable = filterable;
    }

    public void search(String keyword) {
        // Skips repeated and empty-to-empty searches. Traced: "ab" after "ab" returns, "" after
        // null returns, "abc" after "ab" runs, and "" after "ab" runs, so clearing the field
        // resets the view.
        if ((TextUtils.isEmpty(keyword) || keyword.equals(this.keyword)) && (TextUtils.isEmpty(this.keyword) || !TextUtils.isEmpty(keyword))) {
            return;
        }
        this.keyword = keyword;
        this.filter.filter(this.keyword);
        if (this.filterable != null) {
            this.filterable.onSearchTextChanged(keyword);
        }
    }

    public void setResults(ArrayList<T> results) {
        if (this.adapter != null) {
            this.adapter.setItems(results);
        }
        updateViewState();
    }

    /**
     * Uses listView, switcher and emptyContainer without null checks, so it may only run after
     * onCreateView.
     */
    public void updateViewState() {
        // With no keyword the overlay covers everything and the switcher is hidden; the adapter is
        // still attached to the list underneath.
        if (TextUtils.isEmpty(this.keyword)) {
            if (this.adapter != null) {
                this.listView.setAdapter(this.adapter);
            } else {
                this.listView.setVisibility(View.GONE);
            }
            this.switcher.setVisibility(View.GONE);
            this.emptyContainer.setVisibility(View.VISIBLE);
            return;
        }
        this.switcher.setVisibility(View.VISIBLE);
        this.emptyContainer.setVisibility(View.GONE);
        if (this.adapter == null || this.adapter.isEmpty()) {
            // Child 1 is the "no result" blank page added second in onCreateView.
            this.switcher.setDisplayedChild(1);
            return;
        }
        this.switcher.setDisplayedChild(0);
        this.listView.setVisibility(View.VISIBLE);
        // Attaches the adapter here if setAdapter ran before the list view existed.
        if (this.listView.getAdapter() == null && this.adapter != null) {
            this.listView.setAdapter(this.adapter);
        }
    }

    @Override
    public boolean isTransparent() {
        // Each call clears the keyword and resets the views as a side effect, so a back-press
        // check also ends the current search.
        this.keyword = null;
        updateViewState();
        return super.isTransparent();
    }

    @Override
    protected String getPageName() {
        return CommonSearchFragment.class.toString();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts on the list child before updateViewState picks the visible layer.
        this.switcher.setDisplayedChild(0);
        updateViewState();
        ActionBarHelperNew.setActionVisible((BaseActivity) getActivity(), Action.search, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is built in code. The switcher and empty container are stacked full size, and
        // the container is added last so it draws on top.
        FrameLayout mainLayout = new FrameLayout(this.baseActivity);
        this.switcher = new ViewSwitcher(this.baseActivity);
        this.switcher.setBackgroundColor(getResources().getColor(R.color.bg_voice_layout));
        this.listView = new ListView(this.baseActivity);
        this.listView.setBackgroundResource(R.color.white);
        this.listView.setDivider(getResources().getDrawable(R.color.divider_color));
        // Gives a 0.5dp divider, converted to pixels for the screen density.
        this.listView.setDividerHeight(SystemHelper.dpToPx(this.baseActivity, 0.5f));
        this.switcher.addView(this.listView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        if (this.itemClickListener != null) {
            this.listView.setOnItemClickListener(this.itemClickListener);
        }
        View blankPage = Blankpage.createBlankPageWithText(this.baseActivity, getString(R.string.noresult));
        // This overrides the colour set on the switcher above, so its background ends up white.
        this.switcher.setBackgroundColor(Color.WHITE);
        this.switcher.addView(blankPage, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        this.emptyContainer = new FrameLayout(this.baseActivity);
        this.emptyContainer.setBackgroundColor(getResources().getColor(R.color.bg_voice_layout));
        mainLayout.addView(this.switcher, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mainLayout.addView(this.emptyContainer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return mainLayout;
    }
}
