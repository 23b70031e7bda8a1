/*
 * Shows a department's contact list inside a ContactDepartSwitcher fragment, which is built from
 * the intent's need_search and department_id extras, and adds an optional colleague search on top
 * of it. isCustomToolbar rebuilds the close-mode toolbar from the current state each time it is
 * called. The toolbar's search action shows the contact_search area, attaches a
 * ContactSearchFragment and puts the toolbar into search mode. exitSearch undoes those steps. The
 * searchMode flag decides what back and taps on the search area do. A changed-contacts result is
 * returned only through finishWithResult.
 */
package com.cybezo.contacts.departmentlist;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.cybezo.actionbar.ActionBarHelperNew;
import com.cybezo.actionbar.actions.Action;
import com.cybezo.actionbar.actions.ActionIconBeen;
import com.cybezo.actionbar.listener.OnActionIconClickListener;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.BaseFragment;
import com.cybezo.search.OnSearchListRefreshedListener;
import com.cybezo.search.contact.ContactSearchFragment;
import com.cybezo.utils.SystemHelper;
import com.cybezo.zsyp.R;

/**
 * 部门通讯录
 */
public class ContactDepartmentListActivity extends BaseActivity {
    private ContactDepartSwitcher switcher;
    private boolean needSearch;
    private boolean contactChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_department_list);
        // Kept in a field because isCustomToolbar passes it to the toolbar helper every time the
        // bar is rebuilt.
        needSearch = getIntent().getBooleanExtra("need_search", false);
        // Falls back to 0 when the extra is missing and is passed through to buildArguments
        // unchanged.
        long departmentId = getIntent().getLongExtra("department_id", 0);
        switcher = new ContactDepartSwitcher();
        switcher.setArguments(
                ContactDepartSwitcher.buildArguments(departmentId, needSearch, true, null, null, null, null, null, null, null));
        // replace swaps out any fragment already in the container, such as one restored after the
        // activity is recreated, for this new switcher.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, switcher).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 25 with RESULT_OK is handled here: it marks contacts as changed and is
        // forwarded to the switcher. Every other result stops at super.
        if (requestCode == 25 && resultCode == RESULT_OK) {
            contactChanged = true;
            if (switcher != null)
                switcher.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves search mode without finishing. Otherwise the activity finishes unless
        // the switcher reports itself transparent, in which case this press does nothing here.
        if (searchMode)
            exitSearch();
        else if (switcher == null || !switcher.isTransparent())
            finishWithResult();
    }

    @Override
    public boolean isCustomToolbar() {
        // Worked out on each call, so every rebuild of the bar reflects the switcher's current
        // back stack.
        boolean hasBackStack = switcher != null && switcher.hasBackStack();
        ActionBarHelperNew.setCloseMode(this, getString(R.string.organization), needSearch, hasBackStack, actionListener);
        return true;
    }


    /**
     * Handles only the search and close actions; any other action is ignored.
     */
    private OnActionIconClickListener actionListener = new OnActionIconClickListener() {

        @Override
        public void onIconClick(ActionIconBeen action) {
            if (action.action == Action.search) {
                // Order matters: show the area, get or create the fragment, set the flag, then put
                // the toolbar into search mode wired to that fragment's search listener. The extra
                // click listener leaves search.
                setSearchVisibility(1);
                ContactSearchFragment searchFragment = getSearchFragment();
                searchMode = true;
                ActionBarHelperNew.setSearchModeWithItems(ContactDepartmentListActivity.this, getString(R.string.search_colleagues), searchFragment.getSearchListener(),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                exitSearch();
                            }
                        }, null, null);
            } else if (action.action == Action.close)
                finishWithResult();
        }
    };

    /**
     * Set true only by the search action and cleared only by exitSearch. onBackPressed and the
     * search area's click listener read it.
     */
    boolean searchMode = false;

    // 0 hides the search area, any other value shows it
    private void setSearchVisibility(int visible) {
        View view = findViewById(R.id.contact_search);
        if (visible == 0) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            // Tapping the search area leaves search while search mode is on. The listener is set
            // again each time the area is shown.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (searchMode)
                        exitSearch();
                }
            });
        }
    }


    final void finishWithResult() {
        // When nothing changed, setResult is never called and the caller gets the default
        // RESULT_CANCELED.
        if (contactChanged) {
            Intent intent = new Intent();
            intent.putExtra("contact_changed", contactChanged);
            setResult(RESULT_OK, intent);
        }
        supportFinishAfterTransition();
    }

    final void exitSearch() {
        // The flag is cleared first so isCustomToolbar rebuilds the normal close-mode bar instead of
        // the search bar.
        searchMode = false;
        isCustomToolbar();
        setSearchVisibility(0);
        SystemHelper.hideSoftInput(findViewById(R.id.container));
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Removing the fragment means the next search makes a fresh ContactSearchFragment through
        // getSearchFragment.
        BaseFragment searchFragment = (BaseFragment) fragmentManager.findFragmentById(R.id.contact_search);
        if (searchFragment != null) {
            fragmentManager.beginTransaction().remove(searchFragment).commit();
        }
    }


    /**
     * Returns the existing fragment, or a new one whose commit is only scheduled. Either way the
     * refresh listener is installed again on each call.
     */
    protected ContactSearchFragment getSearchFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        ContactSearchFragment searchFragment = (ContactSearchFragment) fragmentManager.findFragmentById(R.id.contact_search);
        if (searchFragment == null) {
            searchFragment = new ContactSearchFragment();
            fragmentManager.beginTransaction().replace(R.id.contact_search, searchFragment).commit();
        }
        searchFragment.setOnSearchListRefreshedListener(new OnSearchListRefreshedListener() {
            @Override
            public void onResultsUpdated(String constraint, int size, final boolean hasNextPage) {
                // Both callbacks look the fragment up again by id, so after exitSearch has removed
                // it they do nothing.
                ContactSearchFragment searchFragment = (ContactSearchFragment) getSupportFragmentManager().findFragmentById(R.id.contact_search);
                if (searchFragment != null) {
                    // A non-empty constraint shows the search area if it is hidden and shows the
                    // results. A null or empty one hides the results but leaves the area visible.
                    if (constraint != null && constraint.length() > 0) {
                        if (!findViewById(R.id.contact_search).isShown()) {
                            setSearchVisibility(1);
                        }
                        searchFragment.setResultVisible(true);
                    } else {
                        searchFragment.setResultVisible(false);
                    }
                }
            }

            @Override
            public void onKeywordChanged(String keyword) {
                // Only a null or empty keyword acts here, hiding the results; non-empty keywords
                // are left to onResultsUpdated.
                if (keyword == null || "".equals(keyword)) {
                    ContactSearchFragment searchFragment = (ContactSearchFragment) getSupportFragmentManager().findFragmentById(R.id.contact_search);
                    if (searchFragment != null) {
                        searchFragment.setResultVisible(false);
                    }
                }
            }
        });


        return searchFragment;
    }


}
