/*
 * Hosts a folder browser that starts at the folder passed in the root_item extra and hands page
 * navigation to a FileBrowserFolderPageSwitcher fragment. When the shown folder changes, the
 * switcher or isCustomToolbar calls folderItemChangedListener, which rebuilds the action bar for
 * that folder. Taps on action bar icons come back through actionIconListener and are forwarded to
 * the current page's FileListFragment. Results from other activities are applied to that fragment
 * or to the switcher in onActivityResult. On the final back press, the current folder is returned
 * to the caller.
 */
package com.cybezo.folderlist.folderbrowser;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.cybezo.actionbar.ActionBarHelperNew;
import com.cybezo.actionbar.actions.Action;
import com.cybezo.actionbar.actions.ActionIconBeen;
import com.cybezo.actionbar.listener.OnActionIconClickListener;
import com.cybezo.anim.DropdownMenuMaker;
import com.cybezo.folderlist.PermissionsManager;
import com.cybezo.folderlist.allFolder.AllFolderPageSwitcher;
import com.cybezo.folderlist.common.FileListFragment;
import com.cybezo.folderlist.common.PageSwitcher;
import com.cybezo.folderlist.homelist.OnFolderItemChangedListener;
import com.cybezo.framework.BaseActivity;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.zsyp.R;

import java.io.Serializable;
import java.util.ArrayList;

public class FileBrowserActivity extends BaseActivity {
    /**
     * Folder read from the root_item extra. It stays null when the extra is absent, and then no
     * page is shown.
     */
    FolderItem rootItem;
    AllFolderPageSwitcher pageSwitcher;
    /**
     * Handler created along with the activity, used to delay navigation after a request 20 result.
     */
    protected Handler handler = new Handler();

    protected OnActionIconClickListener actionIconListener = new OnActionIconClickListener() {
        @Override
        public void onIconClick(ActionIconBeen iconMeta) {
            // Any open dropdown menu is closed before the tap is handled, whatever the action.
            DropdownMenuMaker.getInstance().dismissDialog();
            if (iconMeta.action == Action.add || iconMeta.action == Action.share || iconMeta.action == Action.collaber ||
                    iconMeta.action == Action.property || iconMeta.action == Action.select || iconMeta.action == Action.sort_file) {
                FileListFragment fragment = getCurrentFragment();
                if (fragment != null) {
                    if (iconMeta.action == Action.property) {
                        fragment.showProperty();
                    } else if (iconMeta.action == Action.share && !rootItem.is_share_disabled()) {
                        fragment.shareCurrentFolder();
                    } else if (iconMeta.action == Action.collaber) {
                        fragment.moveCurrentFolder();
                    } else if (iconMeta.action == Action.add) {
                        // Add opens the switcher's action menu rather than calling a fragment
                        // method, but it still needs a current fragment to get here.
                        pageSwitcher.showActionMenu();
                    } else if (iconMeta.action == Action.sort_file) {
                        fragment.showSortDialog();
                    }
                }
            }
        }
    };


    /**
     * Redraws one item's row in the current page, and does nothing when no fragment is shown.
     */
    private void updateItem(BaseItem itemInfo) {
        FileListFragment fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.refreshItem(itemInfo);
        }
    }

    public FileListFragment getCurrentFragment() {
        return pageSwitcher.getCurrentFragment();
    }

    public PageSwitcher getPageSwitcher() {
        return pageSwitcher;
    }

    @Override
    public boolean isCustomToolbar() {
        // Falls back to the root folder when the switcher reports no current folder, so the action
        // bar still has a folder to show.
        FolderItem item = pageSwitcher.getCurrentItem();
        folderItemChangedListener.onFolderItemChanged(item == null ? rootItem : item, pageSwitcher.getMenuListener(), pageSwitcher.getBackListener(), pageSwitcher.getPageTag(), pageSwitcher.getDepth());
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with no Intent carries nothing to apply, so it is ignored even when it is OK.
        if (data == null) {
            return;
        }
        Bundle bundle = data.getExtras();
        // Codes 10 and 11 return one changed item, which is redrawn in place.
        if ((requestCode == 11 || requestCode == 10) && resultCode == RESULT_OK) {
            if (bundle.containsKey("ItemInfo")) {
                BaseItem item = (BaseItem) bundle.getSerializable("ItemInfo");
                updateItem(item);
            }
        } else if ((requestCode == 22 || requestCode == 21) && resultCode == RESULT_OK) {
            if (getPageSwitcher() != null) {
                FolderItem item = getPageSwitcher().getCurrentItem();
                FolderItem compare = (FolderItem) bundle.getSerializable("ItemInfo");
                // The returned folder is applied only when it equals the folder now shown.
                // isCustomToolbar then rebuilds the action bar from the updated data.
                if (item != null && item.equals(compare)) {
                    getPageSwitcher().updateItem(compare);
                    isCustomToolbar();
                }
            }
        } else if ((requestCode == 6 || requestCode == 27) && resultCode == RESULT_OK) {
            if (bundle != null) {
                // Deleted items are removed from the list before updated ones are refreshed.
                // Either list may be missing or empty.
                Serializable result = bundle.getSerializable("deleted_items");
                if (result != null) {
                    ArrayList<BaseItem> deletedItems = (ArrayList<BaseItem>) result;
                    if (deletedItems.size() > 0) {
                        FileListFragment fragment = getCurrentFragment();
                        if (fragment != null) {
                            for (BaseItem item : deletedItems) {
                                fragment.removeItemFromList(item);
                            }
                        }
                    }
                }
                result = bundle.getSerializable("updated_items");

                if (result != null) {
                    ArrayList<BaseItem> updatedItems = (ArrayList<BaseItem>) result;
                    if (updatedItems.size() > 0) {
                        FileListFragment fragment = getCurrentFragment();
                        if (fragment != null) {
                            for (BaseItem item : updatedItems) {
                                fragment.refreshItem(item);
                            }
                        }
                    }
                }

            }
        } else if (requestCode == 19 && resultCode != RESULT_CANCELED) {
            // For code 19, result 1002 removes the returned item from the list and 1001 redraws
            // it. Other results that are not cancels do nothing.
            FileListFragment fragment = getCurrentFragment();
            if (fragment != null) {
                if (resultCode == 1002) {
                    BaseItem item = (BaseItem) bundle.getSerializable("ItemInfo");
                    fragment.removeItemFromList(item);
                } else if (resultCode == 1001) {
                    BaseItem item = (BaseItem) bundle.getSerializable("ItemInfo");
                    fragment.refreshItem(item);
                }
            }

        } else if (requestCode == 20 && resultCode != RESULT_CANCELED) {
            // For code 20, result 1002 calls navigateUpOrFinish after a 200 ms delay, and 1001
            // reloads the whole current page.
            if (resultCode == 1002) {
                BaseItem item = (BaseItem) bundle.getSerializable("ItemInfo");
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PageSwitcher pageSwitcher = getPageSwitcher();
                        if (pageSwitcher != null)
                            pageSwitcher.navigateUpOrFinish();
                    }
                }, 200);
            } else if (resultCode == 1001) {
                FileListFragment fragment = getCurrentFragment();
                if (fragment != null)
                    fragment.refreshPage(true);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // A back press that closes an open dropdown menu does nothing else.
        if (!DropdownMenuMaker.getInstance().dismissDialog()) {
            // Otherwise the switcher may consume the press itself. Only when it does not is the
            // current folder returned as ItemInfo with RESULT_OK and the activity finished.
            if (getPageSwitcher() != null && (getPageSwitcher() == null || !getPageSwitcher().handleBackPressed())) {
                Intent intent = new Intent();
                intent.putExtra("ItemInfo", getPageSwitcher().getCurrentItem());
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootItem = (FolderItem) getIntent().getSerializableExtra("root_item");
        if (rootItem != null) {
            // The switcher is built only here. It is tagged with the root folder's name and given
            // all intent extras as its arguments.
            if (pageSwitcher == null) {
                pageSwitcher = new FileBrowserFolderPageSwitcher();
                pageSwitcher.setPageTag(rootItem.getName());
                pageSwitcher.setArguments(getIntent().getExtras());
            }
            // The content view is set before the transaction, because the transaction places the
            // switcher into pageContent from this layout.
            setContentView(R.layout.main_filepage);
            pageSwitcher.setFolderItemChangedListener(folderItemChangedListener);
            getSupportFragmentManager().beginTransaction().replace(R.id.pageContent, pageSwitcher).commit();
        }
    }

    private OnFolderItemChangedListener folderItemChangedListener=new OnFolderItemChangedListener() {
        @Override
        public void onFolderItemChanged(FolderItem item, View.OnClickListener menuClickListener, View.OnClickListener expandListenser, String title, int scrollDy) {
            // The need_expand_item extra chooses between full folder actions and back-only
            // actions. Missing extras count as false.
            Bundle args = getIntent().getExtras();
            boolean canEdit = args != null && args.getBoolean("need_expand_item");
            if (canEdit) {
                // Uploading is offered only if the shown folder's permissions allow it.
                boolean canUpload = PermissionsManager.canUpload(item.parsePermissions());
                ActionBarHelperNew.setItemActions(FileBrowserActivity.this,item, menuClickListener, actionIconListener,true, expandListenser, canUpload, true);
            } else {
                ActionBarHelperNew.setItemBackActions(FileBrowserActivity.this,item, menuClickListener, true, expandListenser);
            }
            // Search stays disabled in this browser in both cases.
            ActionBarHelperNew.setActionActive(FileBrowserActivity.this, Action.search, false);
        }
    };
}
