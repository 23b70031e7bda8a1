/*
 * Swaps the action bar between a normal title bar and a search field, and passes typed search text
 * to the fragment in the content container. isCustomToolbar gives subclasses the title, the icon
 * visibility, a back listener and iconClickListener through showSearchBar. A click on the search
 * icon switches the bar to search mode with searchTextListener, and that mode's close button calls
 * exitSearchMode, which rebuilds the normal bar. Clicks on other icons are passed to
 * onActionIconClicked.
 */
package com.cybezo.search;

import android.view.View;

import com.cybezo.actionbar.ActionBarHelperNew;
import com.cybezo.actionbar.actions.Action;
import com.cybezo.actionbar.actions.ActionIconBeen;
import com.cybezo.actionbar.listener.OnActionIconClickListener;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.BaseFragment;
import com.cybezo.zsyp.R;

public abstract class BaseSearchableActivity extends BaseActivity {
    /**
     * Passed to showSearchBar by isCustomToolbar, so each normal bar built there routes its icon
     * clicks here.
     */
    private OnActionIconClickListener iconClickListener = new OnActionIconClickListener() {
        @Override
        public void onIconClick(ActionIconBeen action) {
            if (action.action == Action.search) {
                ActionBarHelperNew.setSearchModeWithItems(BaseSearchableActivity.this, BaseSearchableActivity.this.getSearchHint(), BaseSearchableActivity.this.searchTextListener, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BaseSearchableActivity.this.exitSearchMode();
                    }
                }, null, null);
                // Returning here keeps the search icon from also reaching onActionIconClicked.
                return;
            }
            BaseSearchableActivity.this.onActionIconClicked(action);
        }
    };
    OnSearchTextChangeListener searchTextListener = new OnSearchTextChangeListener() {
        @Override
        public boolean onSearchTextChanged(String text) {
            // The cast assumes the fragment in R.id.content is a WrapSearchableFragment; any other
            // fragment type there throws ClassCastException.
            WrapSearchableFragment fragment = (WrapSearchableFragment) BaseSearchableActivity.this.getSupportFragmentManager().findFragmentById(R.id.content);
            if (fragment != null) {
                fragment.applySearchText(text);
            }
            // Returns true whether or not a fragment was found.
            return true;
        }
    };

    protected abstract BaseFragment getSearchFragment();

    protected abstract String getSearchHint();

    protected abstract String getActionBarTitle();

    /**
     * Leaving search mode rebuilds the normal action bar from scratch through isCustomToolbar.
     */
    public boolean exitSearchMode() {
        return isCustomToolbar();
    }

    /**
     * Does nothing by default; subclasses override it to handle icons other than search.
     */
    protected void onActionIconClicked(ActionIconBeen action) {
    }

    @Override
    public boolean isCustomToolbar() {
        showSearchBar(getActionBarTitle(), isSearchIconVisible(), isBackIconVisible(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseSearchableActivity.this.onBackPressed();
            }
        }, this.iconClickListener);
        return true;
    }

    protected abstract boolean isSearchIconVisible();

    protected abstract boolean isBackIconVisible();

    protected abstract void showSearchBar(String actionBarTitle, boolean searchIconVisible, boolean backIconVisible, View.OnClickListener backIconClickListener, OnActionIconClickListener actionIconClickListener);

    @Override
    public void onBackPressed() {
        BaseFragment fragment = getSearchFragment();
        // isTransparent is called for its result and may change the fragment, for example
        // CommonSearchFragment resets its search; a true result swallows the back press.
        if (fragment == null || !fragment.isTransparent()) {
            super.onBackPressed();
        }
    }
}
