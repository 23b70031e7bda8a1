/*
 * Lists the share links created for one file or folder, taken from the launching intent. The list
 * itself lives in a ShareLinkListFragment. A single GetShareLinkListTask loads pages into it,
 * either at startup or when the fragment asks through LinkListUpdateListener. An edit or delete
 * reported by a child screen updates the list. If it concerns the link this page was opened with,
 * it is also remembered so that onBackPressed can report it to the caller.
 */
package com.cybezo.share;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.cybezo.actionbar.ActionBarHelperNew;
import com.cybezo.framework.BaseActivity;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.BaseItem;
import com.cybezo.network.NetworkManager;
import com.cybezo.taskpoll.BaseProcessable;
import com.cybezo.taskpoll.TaskBuilder;
import com.cybezo.zsyp.R;

public class ShareLinkActivity extends BaseActivity
{
    /**
     * Item whose links are listed. It also chooses the folder or file endpoint and the fragment
     * tag.
     */
    BaseItem item;
    /**
     * Set only when the link passed in by the caller was deleted on a child screen. It takes
     * precedence over edited when the result is returned.
     */
    protected boolean deleted = false;
    protected boolean edited = false;
    ShareLinkListFragment listFragment;
    GetShareLinkListTask shareLinkListTask = new GetShareLinkListTask(this);
    /**
     * Link this page was opened with. It is replaced when a child screen edits that same link.
     */
    private DataTypes.SharedLink sharedLink;

    @Override
    public boolean isCustomToolbar()
    {
        ActionBarHelperNew.setTitleWithBack(this, getResources().getString(R.string.my_share_link), true);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Other result codes are handed to the superclass, while OK results are not.
        if (resultCode == RESULT_OK)
        {
            switch (requestCode)
            {
            // Request code 11 returns a SharedLink and an operation. A missing operation or "none"
            // changes nothing.
            case 11:
            {
                DataTypes.SharedLink resultLink = (DataTypes.SharedLink) data.getSerializableExtra("SharedLink");
                String operation = data.getStringExtra("operation");
                if ((operation != null) && (!operation.equals("none")))
                {
                    // Links are matched by unique_name. Only a match with the caller's link sets
                    // the flags, but any returned link still updates the list below.
                    if ((resultLink != null) && (this.sharedLink != null) && (this.sharedLink.unique_name.equals(resultLink.unique_name)))
                    {
                        if ("delete".equals(operation))
                            this.deleted = true;
                        else if ("edit".equals(operation))
                        {
                            this.edited = true;
                            this.sharedLink = resultLink;
                        }
                    }
                    if (resultLink != null)
                    {
                        if (operation.equals("delete"))
                        {
                            this.listFragment.removeLink(resultLink);
                            // Exits the switch so that a delete never falls through to the edit
                            // branch.
                            break;
                        }
                        if (operation.equals("edit"))
                        {
                            this.listFragment.updateLink(resultLink);
                        }
                    }
                }
                break;
            }
            default:
                break;
            }
        }
        else
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("ItemInfo", this.item);
        bundle.putSerializable("SharedLink", this.sharedLink);
        if (this.deleted)
            bundle.putString("operation", "delete");
        else if (this.edited)
            bundle.putString("operation", "edit");
        else
            bundle.putString("operation", "none");
        intent.putExtras(bundle);
        // RESULT_OK is always returned with the current link.
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_link);
        // Requires extras with "ItemInfo". "SharedLink" may be absent, and then no child result
        // sets deleted or edited.
        this.item = ((BaseItem) getIntent().getExtras().getSerializable("ItemInfo"));
        this.sharedLink = ((DataTypes.SharedLink) getIntent().getExtras().getSerializable("SharedLink"));
        FragmentManager fragmentManager = getSupportFragmentManager();
        // After the activity is recreated, the fragment with this item's tag is reused instead of
        // a new one being created. The listener is attached again in both cases because it holds
        // this activity instance.
        this.listFragment = ((ShareLinkListFragment) fragmentManager.findFragmentByTag(ShareLinkListFragment.buildTag(this.item)));
        if (this.listFragment == null)
        {
            this.listFragment = new ShareLinkListFragment();
            Bundle arguments = new Bundle();
            arguments.putSerializable("ItemInfo", this.item);
            this.listFragment.setArguments(arguments);
        }
        this.listFragment.setOnDataUpdateListener(new LinkListUpdateListener(this));
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.content_my_share_link, this.listFragment, ShareLinkListFragment.buildTag(this.item));
        transaction.commit();
        Bundle taskArguments = new Bundle();
        taskArguments.putInt("pageNumber", 1);
        // The first page is always requested at startup, with no needClear, so the fragment gets
        // page 1 as an append.
        TaskBuilder.getInstance().startTask(this.shareLinkListTask, taskArguments, true);
    }

    static class LinkListUpdateListener implements ShareLinkListFragment.OnDataUpdateListener
    {
        final ShareLinkActivity activity;

        LinkListUpdateListener(ShareLinkActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void loadPage(int pageNumber)
        {
            Bundle bundle = new Bundle();
            bundle.putInt("pageNumber", pageNumber);
            TaskBuilder.getInstance().startTask(this.activity.shareLinkListTask, bundle, true);
        }

        @Override
        public void requestRefresh()
        {
            Bundle bundle = new Bundle();
            bundle.putInt("pageNumber", 1);
            bundle.putBoolean("needClear", true);
            TaskBuilder.getInstance().startTask(this.activity.shareLinkListTask, bundle, true);
        }
    }

    /**
     * One instance is shared by every load on this page. Its fields carry the page number, clear
     * flag and response from process to the result runnable.
     */
    static class GetShareLinkListTask extends BaseProcessable
    {
        DataTypes.GetShareLinksResponse response;
        final ShareLinkActivity activity;
        boolean needClear = false;
        int pageNumber = 0;
        /**
         * Guards against overlapping loads. process sets it, and only the result runnable on the
         * UI thread clears it.
         */
        boolean loading = false;

        GetShareLinkListTask(ShareLinkActivity activity)
        {
            super();
            this.activity = activity;
        }

        @Override
        protected Object process(Bundle bundle)
        {
            Boolean result;
            if (!this.loading)
            {
                this.loading = true;
                if (bundle != null)
                {
                    // A null bundle keeps the previous page number and clear flag.
                    this.pageNumber = bundle.getInt("pageNumber");
                    this.needClear = bundle.getBoolean("needClear", false);
                }
                this.response = (this.activity.item.isFolder() ? NetworkManager.initInstance(this.activity).getFolderShareLinks(this.activity.item.getId().longValue(), this.pageNumber, this.activity) : NetworkManager.initInstance(this.activity).getFileShareLinks(this.activity.item.getId().longValue(), this.pageNumber, this.activity));
                // The response object is kept in the field, and only success or failure is passed
                // on as the result.
                if (this.response == null)
                    result = Boolean.valueOf(false);
                else
                    result = Boolean.valueOf(true);
            }
            else
            {
                // a page is already being loaded
                result = null;
            }
            return result;
        }

        @Override
        protected void deliverResult(Object result)
        {
            // Results for finishing activities are dropped along with nulls.
            if ((result != null) && (!this.activity.isFinishing()))
                this.activity.runOnUiThread(new LinkListResultRunnable(this, result));
        }

        static class LinkListResultRunnable implements Runnable
        {
            final GetShareLinkListTask task;
            final Object result;

            LinkListResultRunnable(GetShareLinkListTask task, Object result)
            {
                this.task = task;
                this.result = result;
            }

            @Override
            public void run()
            {
                // Runs only for a non-null result, because deliverResult drops nulls.
                if (((Boolean) this.result).booleanValue())
                {
                    DataTypes.SharedLink[] links = this.task.response.share_links;
                    // The header takes the total count from the response, so it can differ from
                    // the number of links on this page.
                    this.task.activity.listFragment.showItemHeader(this.task.activity.item, this.task.response.share_links_count);
                    this.task.activity.listFragment.setLinks(links, this.task.needClear);
                    this.task.activity.listFragment.hideLoading();
                }
                else
                {
                    // A failed first page shows the empty view. A failed later page only hides the
                    // spinner and keeps the links already shown.
                    if (this.task.pageNumber == 1)
                        this.task.activity.listFragment.showEmptyView();
                    this.task.activity.listFragment.hideLoading();
                }
                this.task.loading = false;
            }
        }
    }
}
