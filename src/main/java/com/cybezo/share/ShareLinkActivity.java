package com.cybezo.share;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.cybezo.actionbar.ActionBarHelperNew;
import com.cybezo.framework.BaseActivity;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.BaseItem;
import com.cybezo.taskpoll.TaskBuilder;
import com.cybezo.zsyp.R;

/**
 * Lists an item's share links and sends the edit or delete state of the selected link back to the
 * caller when it closes.
 */
public class ShareLinkActivity extends BaseActivity
{
    BaseItem item;
    protected boolean deleted = false;
    protected boolean edited = false;
    ShareLinkListFragment listFragment;
    ShareLinkActivity$GetShareLinkListTask shareLinkListTask = new ShareLinkActivity$GetShareLinkListTask(this);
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
        // -1 is Activity.RESULT_OK. Other result codes are handed to the superclass, while OK
        // results are not.
        if (resultCode == -1)
        {
            switch (requestCode)
            {
            // Result of the link detail screen, carrying an operation of "delete", "edit" or
            // "none".
            case 11:
            {
                DataTypes.SharedLink resultLink = (DataTypes.SharedLink) data.getSerializableExtra("SharedLink");
                String operation = data.getStringExtra("operation");
                if ((operation != null) && (!operation.equals("none")))
                {
                    // The links are matched by unique_name. Only a change to the link this screen
                    // was opened with sets the flags returned on back.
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
                    // Whether or not it matches, the changed link is also applied to the list.
                    if (resultLink != null)
                    {
                        if (operation.equals("delete"))
                        {
                            this.listFragment.removeLink(resultLink);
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
        // delete takes priority over edit when both happened.
        if (this.deleted)
            bundle.putString("operation", "delete");
        else if (this.edited)
            bundle.putString("operation", "edit");
        else
            bundle.putString("operation", "none");
        intent.putExtras(bundle);
        // -1 is RESULT_OK, which is always returned with the current link.
        setResult(-1, intent);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_link);
        this.item = ((BaseItem) getIntent().getExtras().getSerializable("ItemInfo"));
        this.sharedLink = ((DataTypes.SharedLink) getIntent().getExtras().getSerializable("SharedLink"));
        FragmentManager fragmentManager = getSupportFragmentManager();
        // After a configuration change the list fragment is reused by its tag instead of being
        // created again.
        this.listFragment = ((ShareLinkListFragment) fragmentManager.findFragmentByTag(ShareLinkListFragment.buildTag(this.item)));
        if (this.listFragment == null)
        {
            this.listFragment = new ShareLinkListFragment();
            Bundle arguments = new Bundle();
            arguments.putSerializable("ItemInfo", this.item);
            this.listFragment.setArguments(arguments);
        }
        this.listFragment.setOnDataUpdateListener(new ShareLinkActivity$1(this));
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.content_my_share_link, this.listFragment, ShareLinkListFragment.buildTag(this.item));
        transaction.commit();
        Bundle taskArguments = new Bundle();
        taskArguments.putInt("pageNumber", 1);
        // Always starts loading from page 1.
        TaskBuilder.getInstance().startTask(this.shareLinkListTask, taskArguments, true);
    }
}
