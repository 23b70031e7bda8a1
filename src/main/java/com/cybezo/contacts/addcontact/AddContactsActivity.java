/*
 * Selection screen that hosts one picker fragment in R.id.content, for members, departments or
 * groups. The fragment is chosen by the "pageContent" intent extra and defaults to members.
 * onCreate reads the type, shows the loading layout and adds the fragment. The fragment reports
 * selection changes through listeners that rewrite the action-bar title with a count and show the
 * select action only while something is selected. Pressing select puts the fragment's selection
 * into the launching intent and returns it as the result. Subclasses change titles and swap in
 * other fragments by overriding getTitleForType and the create*Fragment methods.
 */
package com.cybezo.contacts.addcontact;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;

import com.cybezo.actionbar.ActionBarHelperNew;
import com.cybezo.actionbar.actions.Action;
import com.cybezo.actionbar.actions.ActionIconBeen;
import com.cybezo.actionbar.listener.OnActionIconClickListener;
import com.cybezo.contacts.addcontact.department.AtDepartmentListFragment;
import com.cybezo.contacts.addcontact.department.DepartmentTreeListFragment;
import com.cybezo.contacts.addcontact.group.GroupSearchableFragment;
import com.cybezo.contacts.addcontact.listener.OnRequestSearchContentListener;
import com.cybezo.contacts.addcontact.member.CollabAtMemberSearchableFragment;
import com.cybezo.contacts.addcontact.member.MemberSearchableFragment;
import com.cybezo.framework.BaseFragment;
import com.cybezo.search.BaseSearchableActivity;
import com.cybezo.search.Interface.OnSelectedListUpdate;
import com.cybezo.search.WrapSearchableFragment;
import com.cybezo.utils.SystemHelper;
import com.cybezo.zsyp.R;

import java.util.ArrayList;

/**
 * 联系人通讯录选择界面
 */
public class AddContactsActivity extends BaseSearchableActivity {
    protected View searchView;
    protected View loadingView;
    /**
     * Never null: it is replaced only by a non-empty "pageContent" extra, so getTitleForType and
     * isSearchIconVisible can call methods on it directly.
     */
    protected String pageType = "containMember";
    /**
     * Shared by the member and group fragments. getSearchContent hands back the current action-bar
     * title text, and setSearchEnabled ignores its flag and only rebuilds the title with the
     * current count.
     */
    protected OnRequestSearchContentListener searchContentListener = new OnRequestSearchContentListener() {
        @Override
        public String getSearchContent() {
            return ActionBarHelperNew.getActionBarTitle(AddContactsActivity.this);
        }

        @Override
        public void setSearchEnabled(boolean enabled) {
            updateTitle();
        }
    };
    /**
     * Fragments pass their whole selected list, but only its size is used, to update the title.
     */
    OnSelectedListUpdate selectedListListener = new OnSelectedListUpdate() {
        @Override
        public void onSelectedListUpdate(ArrayList arrayList) {
            updateTitleWithCount(arrayList.size());
        }
    };

    /**
     * Unknown or missing types fall through to the member picker.
     */
    private BaseFragment createFragment(String typeString) {
        if ("containDepartment".equals(typeString)) {
            return createDepartmentFragment();
        } else if ("containGroup".equals(typeString)) {
            return createGroupFragment();
        } else {
            return createMemberFragment();
        }
    }

    final void updateTitle() {
        updateTitleWithCount(getSelectedCount());
    }

    protected String getTitleForType(String type) {
        String title = getString(R.string.select_member);
        if (type.equals("containDepartment")) {
            title = getString(R.string.select_department);
        } else if (type.equals("containGroup")) {
            title = getString(R.string.select_group);
        }
        return title;
    }

    @Override
    protected void onActionIconClicked(ActionIconBeen mIcon) {
        if (mIcon.action == Action.select) {
            finishWithSelection();
        }
    }

    @Override
    protected void showSearchBar(String title, boolean showBack, boolean showSearch, View.OnClickListener backClickListener, OnActionIconClickListener actionClickListener) {
        ActionBarHelperNew.setTitleWithSelectAction(this, title, backClickListener, actionClickListener);
        ActionBarHelperNew.setActionVisible(this, Action.search, showSearch);
        ActionBarHelperNew.setActionActive(this, Action.search, showBack);
        updateTitle();
    }

    /**
     * Builds on getActionBarTitle rather than on the text on screen, so counts never stack.
     * Example: 3 selected gives "<title>(3)" and a visible select action, while 0 gives the bare
     * title and hides the action.
     */
    protected void updateTitleWithCount(int count) {
        StringBuilder builder = new StringBuilder(getActionBarTitle());
        if (count != 0) {
            builder.append("(").append(count).append(")");
        }
        ActionBarHelperNew.setTitle(this, builder.toString());
        ActionBarHelperNew.setActionVisible(this, Action.select, count > 0);
    }

    protected void readPageType() {
        String typeString = getIntent().getStringExtra("pageContent");
        if (!TextUtils.isEmpty(typeString)) {
            pageType = typeString;
        }
    }

    protected void showContentFragment() {
        FragmentManager manager = getSupportFragmentManager();
        // A fragment already in R.id.content, such as one restored after re-creation, is kept
        // rather than replaced. The loading view is hidden either way.
        if (manager.findFragmentById(R.id.content) == null) {
            manager.beginTransaction().replace(R.id.content, createFragment(pageType)).commit();
        }
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public boolean exitSearchMode() {
        super.exitSearchMode();
        // Hides the keyboard for searchView after the base class leaves search mode; always
        // returns true.
        SystemHelper.hideSoftInput(searchView);
        return true;
    }

    protected BaseFragment createMemberFragment() {
        MemberSearchableFragment fragment = new MemberSearchableFragment();
        fragment.setSearchContentListener(searchContentListener);
        fragment.setSelectedListener(selectedListListener);
        return fragment;
    }

    protected BaseFragment createDepartmentFragment() {
        DepartmentTreeListFragment fragment = new DepartmentTreeListFragment();
        // Uses its own listener, with the same effect as selectedListListener, and sets no search
        // listener; search is also hidden for this page type.
        fragment.setSelectedListener(new OnSelectedListUpdate() {
            @Override
            public void onSelectedListUpdate(ArrayList arrayList) {
                updateTitleWithCount(arrayList.size());
            }
        });
        return fragment;
    }

    protected BaseFragment createGroupFragment() {
        GroupSearchableFragment fragment = new GroupSearchableFragment();
        fragment.setSearchContentListener(searchContentListener);
        fragment.setSelectedListener(selectedListListener);
        return fragment;
    }

    @Override
    protected BaseFragment getSearchFragment() {
        return (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.content);
    }

    @Override
    protected String getSearchHint() {
        // Falls back to the Contacts string when the fragment is not a WrapSearchableFragment or
        // gives an empty hint.
        String hint = null;
        BaseFragment fragment = getSearchFragment();
        if (fragment != null && (fragment instanceof WrapSearchableFragment)) {
            hint = ((WrapSearchableFragment) fragment).getSearchHint();
        }
        if (TextUtils.isEmpty(hint)) {
            hint = getString(R.string.Contacts);
        }
        return hint;
    }

    @Override
    protected String getActionBarTitle() {
        // Re-reads the extra on every call, so pageType follows the current intent.
        String typeString = getIntent().getStringExtra("pageContent");
        if (!TextUtils.isEmpty(typeString)) {
            pageType = typeString;
        }
        return getTitleForType(pageType);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 3 with RESULT_OK is handled. The selections the caller sent in are copied
        // from the intent of getHostActivity() into data. Contacts are always copied, plus
        // whichever of departments or groups data does not already carry. The merged data is then
        // returned as this screen's result.
        if (requestCode == 3 && resultCode == RESULT_OK) {
            Intent originIntent = getHostActivity().getIntent();
            if (originIntent != null) {
                data.putExtra("Select_ContactsList", originIntent.getSerializableExtra("Select_ContactsList"));
                if (data.hasExtra("Select_GroupsList")) {
                    data.putExtra("Select_DepartmentsList", originIntent.getSerializableExtra("Select_DepartmentsList"));
                } else if (data.hasExtra("Select_DepartmentsList")) {
                    data.putExtra("Select_GroupsList", originIntent.getSerializableExtra("Select_GroupsList"));
                }
            }
            setResult(RESULT_OK, data);
            supportFinishAfterTransition();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // readPageType must run before showContentFragment, which builds the fragment from
        // pageType. The loading view is looked up first because showContentFragment hides it.
        readPageType();
        setContentView(R.layout.simple_content_loading);
        loadingView = findViewById(R.id.loading);
        showContentFragment();
    }

    protected void finishWithSelection() {
        // The launching intent is reused as the result, so extras the caller passed come back
        // unchanged unless overwritten here. A fragment of none of the listed types still yields
        // RESULT_OK with that intent.
        Intent intent = getIntent();
        BaseFragment fragment = getSearchFragment();
        if (fragment instanceof MemberSearchableFragment || fragment instanceof CollabAtMemberSearchableFragment) {
            intent.putExtra("Select_ContactsList", ((WrapSearchableFragment) fragment).getSelectedList());
        } else if (fragment instanceof DepartmentTreeListFragment) {
            intent.putExtra("Select_DepartmentsList", ((DepartmentTreeListFragment) fragment).getSelectedDepartments());
        } else if (fragment instanceof GroupSearchableFragment) {
            intent.putExtra("Select_GroupsList", ((GroupSearchableFragment) fragment).getSelectedList());
        } else if(fragment instanceof AtDepartmentListFragment){
            intent.putExtra("Select_DepartmentsList", ((AtDepartmentListFragment) fragment).getSelectedDepartments());
        }
        setResult(RESULT_OK, intent);
        supportFinishAfterTransition();
    }

    @Override
    protected boolean isSearchIconVisible() {
        return !pageType.equals("containDepartment");
    }

    @Override
    protected boolean isBackIconVisible() {
        // Mirrors the fragment's search visibility, and is false when there is no
        // WrapSearchableFragment.
        boolean visible = false;
        BaseFragment fragment = getSearchFragment();
        if (fragment != null && (fragment instanceof WrapSearchableFragment)) {
            return ((WrapSearchableFragment) fragment).isSearchVisible();
        }
        return visible;
    }

    protected int getSelectedCount() {
        BaseFragment fragment = getSearchFragment();
        // DepartmentTreeListFragment is checked first. A fragment of neither type counts as 0
        // selected, which hides the select action.
        if (fragment instanceof DepartmentTreeListFragment) {
            return ((DepartmentTreeListFragment) fragment).getSelectedCount();
        } else if (fragment instanceof WrapSearchableFragment) {
            return ((WrapSearchableFragment) fragment).getSelectedCount();
        }
        return 0;
    }

}
