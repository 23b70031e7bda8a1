/*
 * Shows contact search results that load page by page through a list filter. A new keyword from
 * textChangeListener or a pull-to-refresh clears contactsBundle and runs the adapter's filter.
 * With no bundle, getPageSize yields page 1; otherwise it advances the bundle's page. When
 * scrolling stops at the end and more pages remain, the filter runs again for the next page.
 * ContactSearchFilter.publishResults stores the returned bundle, replaces or appends rows, toggles
 * the empty and loading views and reports the count. Tapping a row opens the contact manager for
 * that contact.
 */
package com.cybezo.search.contact;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.cybezo.CybezoRedirector;
import com.cybezo.common.Blankpage;
import com.cybezo.contacts.BaseContactFilter;
import com.cybezo.contacts.adapter.ContactListFilterAdapter;
import com.cybezo.contacts.holder.ContactItemHolder;
import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.BaseFragment;
import com.cybezo.model.Contact;
import com.cybezo.model.DataTypes;
import com.cybezo.search.OnSearchListRefreshedListener;
import com.cybezo.search.OnSearchTextChangeListener;
import com.cybezo.widget.view.CustomRefreshLayout;
import com.cybezo.zsyp.R;

public class ContactSearchFragment extends BaseFragment implements AbsListView.OnScrollListener {

    /**
     * Last keyword searched; pull-to-refresh and load-more both reuse it.
     */
    public String keyword;
    /**
     * Last bundle from publishResults. Null means the next filter run asks for page 1.
     */
    protected DataTypes.ContactsItemBundle contactsBundle;
    ContactListFilterAdapter adapter;
    CustomRefreshLayout refreshLayout;
    OnSearchListRefreshedListener searchListRefreshedListener;
    FrameLayout emptyView;
    View loadingView;
    private View rootView;

    public OnSearchTextChangeListener getSearchListener() {
        return textChangeListener;
    }

    private OnSearchTextChangeListener textChangeListener = new OnSearchTextChangeListener() {
        @Override
        public boolean onSearchTextChanged(String text) {
            // Skipped while detached. It relies on adapter, emptyView and loadingView from
            // onCreateView, and it returns true whether or not the search ran.
            if (getActivity() != null) {
                // A new keyword starts again at page 1, as a refresh does.
                contactsBundle = null;
                adapter.getFilter().filter(text);
                keyword = text;
                emptyView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
            }
            return true;
        }
    };
    /**
     * Written by onScroll and compared with the adapter count in onScrollStateChanged.
     */
    private int lastScrollBottom;

    public void setOnSearchListRefreshedListener(OnSearchListRefreshedListener searchListRefreshedListener) {
        this.searchListRefreshedListener = searchListRefreshedListener;
    }

    /**
     * Does nothing before onCreateView has inflated the root view.
     */
    public void setResultVisible(boolean toVisible) {
        if (rootView != null) {
            if (toVisible) {
                rootView.setVisibility(View.VISIBLE);
            } else {
                rootView.setVisibility(View.GONE);
            }
        }
    }


    @Override
    protected String getPageName() {
        return "ContactSearchPage";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reports the current keyword once the activity exists; the keyword is still null if no
        // search has run.
        if (searchListRefreshedListener != null) {
            searchListRefreshedListener.onKeywordChanged(keyword);
        }
    }

    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.list_contactsearch, null);
        listView = (ListView) rootView.findViewById(R.id.contactlist);
        // The filter reads getActivity() in its constructor, so it is built here while the
        // fragment is attached.
        adapter = new ContactListFilterAdapter(getActivity(), new ContactSearchFilter(this));
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        emptyView = (FrameLayout) rootView.findViewById(R.id.emptyview);
        // Before the first search, the "no result" page is shown and the loading view is hidden.
        Blankpage.showBlankPage(getActivity(), emptyView, getString(R.string.noresult));
        emptyView.setVisibility(View.VISIBLE);
        loadingView = rootView.findViewById(R.id.loading);
        loadingView.setVisibility(View.GONE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Relies on each row's tag being the ContactItemHolder the adapter sets.
                ContactItemHolder holder = (ContactItemHolder) view.getTag();
                CybezoRedirector.startContactManager(baseActivity, (Contact) holder.user);
            }
        });
        refreshLayout = (CustomRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With a null or empty keyword, no request is made and the spinner is simply
                // stopped.
                if (keyword != null && !"".equals(keyword) && adapter != null) {
                    contactsBundle = null;
                    adapter.getFilter().filter(keyword);
                } else {
                    refreshLayout.stopRefreshing();
                }
            }
        });
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        searchListRefreshedListener = null;
    }

    class ContactSearchFilter extends BaseContactFilter {

        /**
         * The same object as the enclosing instance; publishResults also reads the outer keyword
         * and adapter directly.
         */
        final ContactSearchFragment fragment;

        public ContactSearchFilter(ContactSearchFragment fragment) {
            super((BaseActivity) fragment.getActivity());
            this.fragment = fragment;
        }

        /**
         * Advances the bundle's page_number and returns the new value. For example, a bundle at
         * 2 is left at 3 and returns 3. With no bundle yet, it returns 1.
         */
        @Override
        protected int getPageSize() {
            int pageNumber = 1;
            if (fragment.contactsBundle != null) {
                pageNumber = ++fragment.contactsBundle.page_number;
            }
            return pageNumber;
        }

        @Override
        protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
            // Null results, a null bundle or null contacts clear the list and show the empty view.
            if (fragment.adapter != null) {
                if (results != null) {
                    fragment.contactsBundle = (DataTypes.ContactsItemBundle) results.values;
                    if (fragment.contactsBundle != null && fragment.contactsBundle.contacts != null) {
                        // Page 1, or lower, replaces the rows; later pages append. For example, a
                        // bundle with page_number 2 adds its contacts after the rows from page 1.
                        if (fragment.contactsBundle.page_number <= 1) {
                            fragment.adapter.setContacts(fragment.contactsBundle.contacts);
                        } else {
                            fragment.adapter.appendContacts(fragment.contactsBundle.contacts);
                        }
                        if (fragment.adapter.getCount() > 0) {
                            fragment.emptyView.setVisibility(View.GONE);
                        } else {
                            fragment.emptyView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        fragment.adapter.setContacts(null);
                        fragment.emptyView.setVisibility(View.VISIBLE);
                    }
                } else {
                    fragment.adapter.setContacts(null);
                    fragment.emptyView.setVisibility(View.VISIBLE);
                }
                if (fragment.searchListRefreshedListener != null) {
                    // The count reported is the adapter's total after the merge, not the size of
                    // this page.
                    fragment.searchListRefreshedListener.onResultsUpdated(keyword, adapter.getCount(), adapter.getCount() > 0);
                }
                fragment.loadingView.setVisibility(View.GONE);
                // Loading and refresh indicators are cleared on every outcome, including load-more
                // results.
                fragment.refreshLayout.stopRefreshing();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // For example, first visible 10 with 5 visible stores 10 + 5 + 9 = 24.
        this.lastScrollBottom = firstVisibleItem + visibleItemCount + 9;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads more only when the scroll comes to rest at the end of the list and more pages
        // remain. That means the stored bottom equals the count, or the last row is visible. For
        // example, a bundle at page 2 of 5 runs the filter again, and getPageSize advances it to
        // 3.
        if (lastScrollBottom == adapter.getCount()
                || (listView.getLastVisiblePosition() == adapter.getCount() - 1)) {
            if (scrollState == SCROLL_STATE_IDLE) {
                if (contactsBundle != null && contactsBundle.page_number < contactsBundle.page_count) {
                    adapter.getFilter().filter(keyword);
                    MessageBoxFactory.showInfoToast(getActivity(), getString(R.string.loading));
                }
            }
        }
    }
}
