/*
 * Base activity for choosing a folder. onCreate sets the layout, runs initViews, shows the
 * all-folders director and then runs initData. showDirector gets a PageSwitcher from the subclass
 * and passes it the director type and an optional ExternalCoactor through its arguments. It also
 * wires the resource and folder-change listeners and places the switcher in the content view. The
 * back key first goes to the current switcher. The title dropdown lets the user pick another
 * director, which leads back to showDirector.
 */
package com.cybezo.folderlist.dirselector;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.cybezo.actionbar.ActionBarHelperNew;
import com.cybezo.anim.DropdownMenuMaker;
import com.cybezo.common.UserGuide;
import com.cybezo.folderlist.PageResourceLoadedListener;
import com.cybezo.folderlist.common.FileListFragment;
import com.cybezo.folderlist.common.FolderFilterDialogHolder;
import com.cybezo.folderlist.common.PageSwitcher;
import com.cybezo.folderlist.homelist.OnFolderItemChangedListener;
import com.cybezo.framework.BaseActivity;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.FolderItem;
import com.cybezo.utils.SettingProvider;
import com.cybezo.zsyp.R;

public abstract class DirectorSelectBaseActivity extends BaseActivity {
    protected abstract void initViews();

    protected abstract void initData();

    @Override
    public boolean isCustomToolbar() {
        // The title bar gets a cancel button, which closes the activity without popping folders.
        ActionBarHelperNew.setTitleWithButton(this, getTitleText(), getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callSuperOnBackPressed();
            }
        });
        return true;
    }

    protected abstract String getTitleText();

    @Override
    public void onBackPressed() {
        PageSwitcher switcher = getCurrentSwitcher();
        // The default back handling runs only when there is no switcher or the switcher does not
        // consume the key.
        if (switcher == null || !switcher.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * Used by the toolbar's cancel button to skip the switcher check in onBackPressed.
     */
    private void callSuperOnBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // Views are set up after setContentView so the container exists when showDirector places
        // the switcher. initData runs after the first director is shown.
        initViews();
        showDirector(getString(R.string.menu_all_folder), null);
        initData();
    }

    /**
     * Creates the page switcher shown for the given director type.
     */
    protected abstract PageSwitcher createSwitcher(String directorType, Object extra);

    protected abstract int getLayoutId();

    protected abstract int getContainerId();

    /**
     * directorType is a menu label such as the all-folders string, and extra is an ExternalCoactor
     * for external collaborators. If createSwitcher returns null, nothing changes.
     */
    final void showDirector(final String directorType, final Object extra) {
        PageSwitcher pageSwitcher = createSwitcher(directorType, extra);
        if (pageSwitcher != null) {
            pageSwitcher.setResourceLoadedListener(new PageResourceLoadedListener() {
                @Override
                public void onPageResourceLoaded(int pageIndex, boolean hasResource) {
                    //delay 300 ms to show user guide
                    runOnUiThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The switcher may be gone after the 300 ms delay, so the tips are
                            // shown only while one is still in the container.
                            if (getCurrentSwitcher() != null) {
                                UserGuide.tryShowCollabFolderTips(DirectorSelectBaseActivity.this, ActionBarHelperNew.getSearchView(DirectorSelectBaseActivity.this));
                            }
                        }
                    }, 300);
                }
            });
            pageSwitcher.setFolderItemChangedListener(itemChangedListener);
            //set directorType
            Bundle args = pageSwitcher.getArguments();
            if (args == null) {
                args = new Bundle();
            }
            args.putString("director_type", directorType);
            // Only an ExternalCoactor extra is passed on; any other extra object is dropped.
            if (extra != null && extra instanceof DataTypes.ExternalCoactor) {
                args.putSerializable("enterprise", (DataTypes.ExternalCoactor) extra);
            }
            pageSwitcher.setArguments(args);
            // showFolderMenu later reads this tag back as the current selection.
            pageSwitcher.setPageTag(directorType);
            //only replace when another switcher is shown
            if (!pageSwitcher.equals(getCurrentSwitcher())) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.pageContent, pageSwitcher).commit();
            }
        }
    }

    /**
     * @return the page switcher in the container, or null
     */
    protected PageSwitcher getCurrentSwitcher() {
        // Returns null when the container is empty or holds a fragment that is not a PageSwitcher.
        Fragment fragment = getSupportFragmentManager().findFragmentById(getContainerId());
        return fragment != null && fragment instanceof PageSwitcher ? ((PageSwitcher) fragment) : null;
    }

    /**
     * Updates the action bar when the shown folder changes.
     */
    protected OnFolderItemChangedListener itemChangedListener = new OnFolderItemChangedListener() {
        @Override
        public void onFolderItemChanged(FolderItem folderItem, View.OnClickListener menuListener,
                                        View.OnClickListener backListener, String title, int depth) {
            // At depth 1 the title opens the director dropdown. Deeper folders get item back
            // actions with the switcher's menu and back listeners. In both cases the subclass is
            // then told which folder is shown.
            if (depth == 1) {
                ActionBarHelperNew.setTitleAndBack((BaseActivity) getHostActivity(), title, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showFolderMenu(v);
                    }
                }, true, backListener);
            } else {
                ActionBarHelperNew.setItemBackActions(DirectorSelectBaseActivity.this, folderItem, menuListener, true, backListener);
            }
            onFolderItemSelected(folderItem);
        }
    };

    protected abstract void onFolderItemSelected(FolderItem items);

    /**
     * The dropdown is opened with the current page tag as the selected entry. The last chosen
     * external coactor is passed only while the shown list is an external collaborator list.
     */
    private void showFolderMenu(View v) {
        String tag = "";
        DataTypes.ExternalCoactor coactor = null;
        PageSwitcher switcher = getCurrentSwitcher();
        if (switcher != null) {
            tag = switcher.getPageTag();
            FileListFragment fragment = switcher.getCurrentFragment();
            if (fragment != null && fragment instanceof DirectorCollabExternalFolderFragment) {
                coactor = SettingProvider.getCollabExternalLastChoose(DirectorSelectBaseActivity.this);
            }
        }
        DropdownMenuMaker.getInstance().showFileFilterNoMore((BaseActivity) getHostActivity(),
                tag, coactor, new FolderFilterDialogHolder.OnMenuItemClickedListener() {
                    @Override
                    public void onMenuItemClicked(View view, final String name, final Object extra, boolean selected) {
                        // The choice is applied after 250 ms. It is skipped if the host activity
                        // is gone or finishing by then.
                        runOnUiThreadDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (getHostActivity() != null && !getHostActivity().isFinishing()) {
                                    DataTypes.ExternalCoactor coactor = null;
                                    try {
                                        // The four built-in labels leave coactor null. Only an
                                        // entry that carries an ExternalCoactor sets it and saves
                                        // it as the last choice, so the next dropdown can mark it.
                                        if (getString(R.string.menu_all_folder).equals(name)) {

                                        } else if (getString(R.string.menu_persional_folder).equals(name)) {

                                        } else if (getString(R.string.menu_collab_folder).equals(name)) {

                                        } else if (getString(R.string.menu_department_folder).equals(name)) {

                                        } else if (extra != null && extra instanceof DataTypes.ExternalCoactor) {
                                            coactor = ((DataTypes.ExternalCoactor) extra);
                                            SettingProvider.setCollabExternalLastChoose(getHostActivity(), coactor);
                                        }
                                    } catch (IllegalStateException e) {
                                        e.printStackTrace();
                                    }
                                    // showDirector runs even after a caught IllegalStateException,
                                    // using whatever coactor was found before it.
                                    showDirector(name, coactor);
                                }
                            }
                        }, 250);
                    }
                });
    }
}
