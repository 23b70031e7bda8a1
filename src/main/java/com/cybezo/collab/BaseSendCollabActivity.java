package com.cybezo.collab;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.CybezoRedirector;
import com.cybezo.actionbar.ActionBarHelperNew;
import com.cybezo.folderlist.filemenuibar.MenuItemBeen;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.popwindowcallback.SimplePopDialogCallBack;
import com.cybezo.model.Collaber;
import com.cybezo.model.DataTypes.FolderCollaberBundle;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.permission.Permissions;
import com.cybezo.network.NetworkManager;
import com.cybezo.taskpoll.BaseProcessable;
import com.cybezo.taskpoll.TaskBuilder;
import com.cybezo.utils.SettingProvider;
import com.cybezo.zsyp.R;

import java.util.Arrays;

/**
 * A folder's collaborators on two pages, 0 inside and 1 outside members. Loads them with
 * getCollabInfoOnItem, opens the invite screens, and returns 1001 to the caller once they changed
 * or 1002 when the user left the folder.
 */
public abstract class BaseSendCollabActivity extends BaseActivity {
    protected BaseItem item;
    protected FolderCollaberBundle collaberBundle;
    protected ViewPager viewPager;
    protected View loadingView;
    private CollabMemberFragment[] pages;
    private boolean collabChanged = false;

    /**
     * Called whenever the pager shows another page.
     */
    protected abstract void selectPage(int page);

    protected abstract void refreshInsideMembers();

    protected abstract void refreshOutsideMembers();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        item = (BaseItem) getIntent().getSerializableExtra("ItemInfo");
        if (savedInstanceState != null) {
            collaberBundle = (FolderCollaberBundle) savedInstanceState.getSerializable("FolderCollaberBundle");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("FolderCollaberBundle", collaberBundle);
    }

    public void loadCollaberInfo() {
        TaskBuilder.getInstance().startTask(new GetCollaberInfoTask());
    }

    /**
     * Builds the two pages on the first call and hands later bundles to them. A null bundle (a
     * failed load) leaves the pages loading, where pulling to refresh tries again.
     */
    protected void initCollabView() {
        loadingView.setVisibility(View.GONE);
        if (pages != null) {
            for (CollabMemberFragment page : pages) {
                page.setCollaberBundle(collaberBundle);
            }
            return;
        }
        Bundle args = new Bundle();
        args.putSerializable("ItemInfo", item);
        args.putSerializable("FolderCollaberBundle", collaberBundle);
        pages = new CollabMemberFragment[]{new CollabMemberInsideFragment(), new CollabMemberOutsideFragment()};
        for (CollabMemberFragment page : pages) {
            page.setArguments(args);
        }
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // After a restore the pager hands back the pages it kept.
                pages[position] = (CollabMemberFragment) super.instantiateItem(container, position);
                return pages[position];
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectPage(position);
            }
        });
    }

    @Override
    public boolean isCustomToolbar() {
        String title = getString(R.string.collabmember);
        if (item != null && Arrays.asList(item.parsePermissions()).contains(Permissions.item_create_collab)) {
            ActionBarHelperNew.setTitleWithButton(this, title, getString(R.string.invite_member), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showInviteMenu();
                }
            });
        } else {
            ActionBarHelperNew.setTitleWithBack(this, title, true);
        }
        return true;
    }

    /**
     * A personal user only invites by e-mail; others choose colleagues or outside users. Nothing
     * opens before the collaborators are loaded, since the invite screens need them.
     */
    protected void showInviteMenu() {
        if (collaberBundle == null) {
            return;
        }
        if (SettingProvider.getContact(this).isPersonal_user()) {
            CybezoRedirector.startOutsideCollabInviter(this, item, collaberBundle);
            return;
        }
        showBottomMenu(getString(R.string.invite_member), getString(R.string.cancel), new SimplePopDialogCallBack(new Bundle()) {
            @Override
            public void onResult(int which, String text) {
                if (which == 0) {
                    CybezoRedirector.startInsideCollaberInviter(BaseSendCollabActivity.this, item, collaberBundle);
                } else {
                    CybezoRedirector.startOutsideCollabInviter(BaseSendCollabActivity.this, item, collaberBundle);
                }
            }
        }, new MenuItemBeen(getString(R.string.invite_insidemember)), new MenuItemBeen(getString(R.string.invite_Outsidemember)));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 17 && requestCode != 18 || resultCode == RESULT_CANCELED) {
            return;
        }
        if (resultCode == 1002) {
            // the user left the folder
            Intent result = new Intent();
            result.putExtra("ItemInfo", item);
            setResult(1002, result);
            finish();
            return;
        }
        collabChanged = true;
        if (resultCode == 1000 || resultCode == 1001) {
            // a collaborator removed (1000) or maybe given another role (1001) on the detail screen
            Collaber collaber = (Collaber) data.getSerializableExtra("collaber_info");
            if (resultCode == 1000 && collaberBundle != null) {
                collaberBundle.collab_users_info.remove(collaber);
            }
            for (CollabMemberFragment page : pages) {
                if (resultCode == 1000) {
                    page.removeCollaber(collaber);
                } else {
                    page.updateCollaber(collaber);
                }
            }
        } else {
            // invited: outside users come back with RESULT_OK from screen 18, colleagues otherwise
            if (requestCode == 18 && resultCode == RESULT_OK) {
                refreshOutsideMembers();
            } else {
                refreshInsideMembers();
            }
            loadCollaberInfo();
        }
    }

    @Override
    public void onBackPressed() {
        if (collabChanged) {
            Intent result = new Intent();
            result.putExtra("ItemInfo", item);
            setResult(1001, result);
        }
        super.onBackPressed();
    }

    class GetCollaberInfoTask extends BaseProcessable {
        @Override
        protected Object process(Bundle args) {
            return NetworkManager.initInstance(BaseSendCollabActivity.this).getCollabInfoOnItem(item.getId(), BaseSendCollabActivity.this);
        }

        @Override
        protected void deliverResult(final Object result) {
            if (isFinishing()) {
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (result != null) {
                        collaberBundle = (FolderCollaberBundle) result;
                    }
                    initCollabView();
                }
            });
        }
    }
}
