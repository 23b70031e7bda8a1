/*
 * Base fragment for a page that keeps a folder path, a list of FolderItem from the root to the
 * current folder, and shows that folder through a current FileListFragment supplied by a subclass.
 * Subclasses provide the path, the current child fragment and navigateTo. This class builds back
 * handling, going up a level, the folder dropdown and the upload menu on top of them. The itemList
 * field and page tag are restored in onCreate, seeded with a root entry in onActivityCreated and
 * written in onSaveInstanceState. Activity results from the camera, image and file pickers become
 * uploads into the folder at the end of the path.
 */
package com.cybezo.folderlist.common;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.PopupWindow;

import com.cybezo.CybezoRedirector;
import com.cybezo.actionbar.ActionBarHelperNew;
import com.cybezo.anim.DropdownMenuMaker;
import com.cybezo.baseutils.SystemPermissionHelper;
import com.cybezo.baseutils.ThirdPartyRedirect;
import com.cybezo.folderlist.PageResourceLoadedListener;
import com.cybezo.folderlist.callback.OnRequestNewFragment;
import com.cybezo.folderlist.filemenuibar.MenuItemBeen;
import com.cybezo.folderlist.homelist.OnFolderItemChangedListener;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.BaseFragment;
import com.cybezo.imagechoose.ImageSelectedActivity;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.security.lock.LockManager;
import com.cybezo.zsyp.R;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public abstract class PageSwitcher extends BaseFragment implements OnRequestNewFragment {

    /**
     * Closed in onStop when showing; while it shows, showDropdownMenu does nothing.
     */
    protected PopupWindow popupWindow;

    protected PageResourceLoadedListener resourceLoadedListener;

    protected View.OnClickListener clickListener;

    public OnFolderItemChangedListener folderItemChangedListener;

    /**
     * Path state held here: created empty in onCreate unless restored, given a root entry in
     * onActivityCreated and saved under the ItemLists key.
     */
    protected ArrayList<FolderItem> itemList;

    /**
     * Comes from saved state or the pagetag argument, and is also used as the root entry's name
     * and as the dropdown label for root entries.
     */
    public String pageTag;

    /**
     * getActivity() is null once the fragment is detached, and then the click is ignored.
     */
    public View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        }
    };
    public View.OnClickListener menuListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showDropdownMenu(v);
        }
    };

    /**
     * True for a null item, a null id, or id 0 whose parent id is null or 0. For example, id 0
     * with parent 5 is not root, and unlike isAtRoot a negative id is not root here.
     */
    public static boolean isRoot(FolderItem folderItem) {
        return folderItem == null || folderItem.getId() == null
                || (folderItem.getId() == 0
                && (folderItem.getParent_folder_id() == null || folderItem.getParent_folder_id() == 0));
    }

    /**
     * Searches the current child fragment's views; returns null when there is no current fragment.
     */
    public View findView(int id) {
        FileListFragment folderListFragment = getCurrentFragment();
        return folderListFragment != null ? folderListFragment.getChildViewAt(id) : null;
    }


    /**
     * Builds one menu entry per path element, in path order, so the clicked position indexes
     * straight back into folderItems.
     */
    public void showDropdownMenu(View v) {
        if (popupWindow == null || !popupWindow.isShowing()) {
            final ArrayList<FolderItem> folderItems = getItemList();
            List<MenuItemBeen> menuItems = new ArrayList<>();
            for (int i = 0; i < folderItems.size(); i++) {
                FolderItem folderItem = folderItems.get(i);
                // A null id or an id of 0 or below marks the root entry, which is labelled with
                // the page tag instead of a folder name.
                if (folderItem.getId() == null || folderItem.getId() <= 0) {
                    menuItems.add(new MenuItemBeen(R.drawable.file_all, getPageTag()));
                } else {
                    menuItems.add(new MenuItemBeen(R.drawable.file_dir, folderItem.getName()));
                }
            }
            DropdownMenuMaker.getInstance().showFolderTree((BaseActivity) getActivity(),
                    menuItems, new DropdownMenuMaker.OnMenuItemClickedListener() {
                        @Override
                        public void onMenuItemClicked(View view, final int position, String text) {
                            // The menu closes first and navigation waits 250 ms; if scheduling
                            // throws IllegalStateException, it is printed and the click does
                            // nothing.
                            DropdownMenuMaker.getInstance().dismissDialog();
                            try {
                                runDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        navigateTo(folderItems.get(position));
                                    }
                                }, 250);
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            }
                        }
                    });

        }
    }

    public void onFileItemSelected(FileItem fileItem) {

    }

    public void setResourceLoadedListener(PageResourceLoadedListener resourceLoadedListener) {
        this.resourceLoadedListener = resourceLoadedListener;
    }


    public void setFolderItemChangedListener(OnFolderItemChangedListener folderItemChangedListener) {
        this.folderItemChangedListener = folderItemChangedListener;
    }

    public void setPageTag(String pageTag) {
        this.pageTag = pageTag;
    }

    public abstract void onPageReset();

    public abstract void navigateTo(FolderItem folderItem);

    public void setItemList(ArrayList<FolderItem> itemList) {
        this.itemList = itemList;
    }

    /**
     * Replaces the folder shown by the current child fragment; ignored when there is none.
     */
    public void updateItem(FolderItem folderItem) {
        FileListFragment folderListFragment = getCurrentFragment();
        if (folderListFragment != null) {
            folderListFragment.setFolderItem(folderItem);
        }
    }

    public abstract FileListFragment getCurrentFragment();

    /**
     * After the base handling, the hidden event is passed on to the current child fragment.
     */
    @Override
    public void onPageHidden() {
        super.onPageHidden();

        final FileListFragment folderListFragment = getCurrentFragment();
        if (folderListFragment != null) {
            folderListFragment.onPageHidden();
        }
    }

    /**
     * When this fragment has arguments, that same Bundle is filled and returned, not a copy, so
     * ItemInfo holds the item of the latest call and keys such as pagetag go along with it.
     * Otherwise a new Bundle is used.
     */
    public Bundle buildArguments(FolderItem folderItem) {
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
        }

        args.putSerializable("ItemInfo", folderItem);
        return args;
    }

    public abstract ArrayList<FolderItem> getItemList();

    public View.OnClickListener getBackListener() {
        return backListener;
    }

    public View.OnClickListener getMenuListener() {
        return menuListener;
    }

    public String getPageTag() {
        return pageTag;
    }

    /**
     * Id 0 and parent 0 make this item pass both isRoot and isAtRoot; its name is set later from
     * pageTag.
     */
    public FolderItem createRootItem() {
        FolderItem folderItem = new FolderItem();
        folderItem.setType("folder");
        folderItem.setId(0L);
        folderItem.setParent_folder_id(0L);
        return folderItem;
    }

    public boolean isAtRoot() {
        ArrayList<FolderItem> itemList = getItemList();
        // Root when the path is empty, or when its last entry has a null id or an id of 0 or
        // below, the same rule the dropdown uses.
        return itemList == null || itemList.size() == 0 || (itemList.size() > 0 && (itemList.get(itemList.size() - 1).getId() == null
                || itemList.get(itemList.size() - 1).getId() <= 0));
    }

    /**
     * With at least two entries it goes to the second-to-last one: for example, [root, A, B]
     * navigates to A and returns true. With fewer entries it finishes the activity after any
     * transition and returns false.
     */
    public boolean navigateUpOrFinish() {
        ArrayList<FolderItem> itemList = getItemList();
        if (itemList.size() > 1) {
            navigateTo(itemList.get(itemList.size() - 2));
            return true;
        } else {
            getActivity().supportFinishAfterTransition();
            return false;
        }
    }

    /**
     * Runs after onCreate, which leaves itemList non-null. The root entry comes from the root_item
     * argument or createRootItem and is renamed to pageTag. It is added only to an empty path, so
     * a restored path keeps its entries.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FolderItem item = null;
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("root_item")) {
                item = (FolderItem) args.getSerializable("root_item");
            }
        }
        if (item == null) {
            item = createRootItem();
        }

        item.setName(pageTag);
        if (itemList.size() == 0) {
            itemList.add(item);
        }
    }

    /**
     * Does nothing when there is no current item, so each upload targets the folder at the end of
     * the path.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        FolderItem currentItem = getCurrentItem();
        if (currentItem != null) {
            switch (requestCode) {
                // photo taken with the camera
                case 0:
                    if (resultCode == Activity.RESULT_OK && ThirdPartyRedirect.captureUri != null) {
                        // Column 1 of the first row is read as the media path, and the cursor is
                        // closed after the upload call.
                        final Cursor cursor = getActivity().getContentResolver().query(ThirdPartyRedirect.captureUri, null, null, null, null);
                        if (cursor != null) {
                            cursor.moveToFirst();
                            final String mediaPath = cursor.getString(1);
                            uploadFile(currentItem.getId(), mediaPath);
                            cursor.close();
                        }
                        MobclickAgent.a(getActivity(), "TakePhoto");
                    }
                    break;

                // images picked in ImageSelectedActivity
                case 1:
                    if (Activity.RESULT_OK == resultCode) {
                        if (data != null) {
                            final ArrayList<String> selectedImageNames = data.getStringArrayListExtra("SelectedImages");
                            if (selectedImageNames != null && selectedImageNames.size() > 0) {
                                uploadFiles(currentItem.getId(), selectedImageNames);
                                MobclickAgent.a(getActivity(), "SelectImage");
                            }
                        }
                    }
                    break;

                // files picked with the file picker
                case 13:
                    if (Activity.RESULT_OK == resultCode) {
                        final ArrayList<String> selectedFileNames = data.getStringArrayListExtra("nononsense.intent.PATHS");
                        if (selectedFileNames != null && selectedFileNames.size() > 0) {
                            uploadFiles(currentItem.getId(), selectedFileNames);
                            MobclickAgent.a(getActivity(), "SelectFiles");
                        }
                    }
                    break;

            }
        }
    }

    /**
     * Saved state wins over arguments. With saved state, the tag and path come from the keys
     * written in onSaveInstanceState, and a listener that is already set is told the current item
     * and depth. Otherwise pagetag comes from the arguments. Either way, itemList ends non-null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        if (savedInstanceState != null) {
            pageTag = savedInstanceState.getString("pagetag");
            itemList = (ArrayList<FolderItem>) savedInstanceState.getSerializable("ItemLists");
            if (folderItemChangedListener != null) {
                folderItemChangedListener.onFolderItemChanged(getCurrentItem(), menuListener, backListener, getPageTag(), getDepth());
            }
        } else if (args != null) {
            if (args.containsKey("pagetag")) {
                pageTag = args.getString("pagetag");
            }

        }
        if (itemList == null) {
            itemList = new ArrayList<>();
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();

        // Clears the callbacks set from outside so the detached page no longer calls them.
        folderItemChangedListener = null;
        // Clear the support library's child fragment manager through reflection
        try {
            Field field = Fragment.class.getDeclaredField("mChildFragmentManager");
            field.setAccessible(true);
            // Any failure of the reflective write, such as a missing field, is printed and detach
            // carries on.
            field.set(this, null);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        resourceLoadedListener = null;
        clickListener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in onCreate.
        outState.putString("pagetag", pageTag);
        outState.putSerializable("ItemLists", itemList);
    }

    @Override
    public void onStop() {
        // Refreshes the action bar and closes an open popup before the base stop; skipped when
        // there is no activity.
        if (getActivity() != null) {
            ActionBarHelperNew.refreshActionBar((BaseActivity) getActivity());
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }

        super.onStop();
    }

    /**
     * Order matters. A selection in the current child fragment is cleared first and consumes the
     * press. Otherwise the page goes up one level when the path has two or more entries. False
     * means nothing was handled, for example at the root with no selection, so the caller can act.
     */
    public boolean handleBackPressed() {
        final FileListFragment fragment = getCurrentFragment();

        if (fragment != null && fragment.clearSelection()) {
            return true;
        }

        ArrayList<FolderItem> items = getItemList();
        if (items != null && items.size() > 1) {
            navigateTo(items.get(items.size() - 2));
            return true;
        }
        return false;
    }

    /**
     * The current folder is the last path entry; returns null for a null or empty path.
     */
    public FolderItem getCurrentItem() {
        ArrayList<FolderItem> items = getItemList();

        if (items != null && items.size() > 0) {
            return items.get(items.size() - 1);
        }
        return null;
    }

    /**
     * Counts path entries: a null path counts as depth 1 and an empty one as 0.
     */
    public int getDepth() {
        final ArrayList<FolderItem> items = getItemList();
        return items != null ? items.size() : 1;
    }

    public void showActionMenu() {
        DropdownMenuMaker.getInstance()
                .showUpload((BaseActivity) getActivity(), new DropdownMenuMaker.OnMenuItemClickedListener() {
                    @Override
                    public void onMenuItemClicked(View view, final int position, String text) {
                        DropdownMenuMaker.getInstance().dismissDialog();
                        // Actions run 250 ms after the menu is dismissed; an IllegalStateException
                        // thrown while starting them is printed and dropped.
                        runDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Menu positions: 0 runs showCreateFolderDialog, 1 takes a camera
                                    // photo, 2 picks images, 3 opens the file picker. Request codes 0
                                    // and 1 match the cases in onActivityResult.
                                    if (position == 0) {
                                        showCreateFolderDialog();
                                    } else if (position == 2) {
                                        Intent intent = new Intent(getActivity(), ImageSelectedActivity.class);
                                        startActivityForResult(intent, 1);
                                    } else if (position == 1) {
                                        // The capture starts only after camera permission is
                                        // granted; if it is refused, nothing happens.
                                        SystemPermissionHelper.requestCameraPermission(baseActivity, new SystemPermissionHelper.RequestResultListener() {
                                            @Override
                                            public void onRequestResult(boolean isGranted) {
                                                if (isGranted) {
                                                    LockManager.getInstance().skipLockFor(getActivity().getClass());
                                                    ThirdPartyRedirect.captureImage(PageSwitcher.this, 0);
                                                }
                                            }
                                        });
                                    } else if (position == 3) {
                                        CybezoRedirector.startFilePicker(PageSwitcher.this);
                                    }
                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 250);
                    }
                });
    }
    /**
     * Passes the request to the current child fragment; ignored when there is none.
     */
    public void showCreateFolderDialog() {
        final FileListFragment fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.showCreateFolderDialog();
        }
    }

}
