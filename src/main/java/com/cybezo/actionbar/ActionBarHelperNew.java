/*
 * Configures the current activity's action bar by fetching its ActionLayoutManager and pushing
 * titles, back-button state, search mode and action icons into it. Most methods return early, or
 * return null or an empty string, when the activity has no manager. There are no fields, so all
 * state lives in the manager and each call overwrites what an earlier call set. Screen-setup
 * methods follow one pattern: set the title, switch search mode off (or on for the search bar),
 * set back visibility and its listener, and then install or adjust icons. Visibility and active
 * toggles run after icons are installed so they apply to the fresh set.
 */
package com.cybezo.actionbar;

import android.view.View;
import android.widget.TextView;

import com.cybezo.actionbar.actions.Action;
import com.cybezo.actionbar.actions.ActionButtonContainers;
import com.cybezo.actionbar.actions.ActionIconBeen;
import com.cybezo.actionbar.listener.OnActionIconClickListener;
import com.cybezo.folderlist.PermissionsManager;
import com.cybezo.framework.BaseActivity;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.permission.Permissions;
import com.cybezo.search.OnSearchTextChangeListener;
import com.cybezo.zsyp.R;

/**
 * Function:
 * <p/>
 * 操作Actionbar External Interface
 */
public class ActionBarHelperNew {
    /**
     * Returns the manager's view for the given action, or null when the activity has no manager.
     */
    public static View getActionView(BaseActivity mActivity, Action action) {
        ActionLayoutManager mActionLayoutManager = mActivity.getActionLayoutManager();
        if (mActionLayoutManager != null)
            return mActionLayoutManager.getActionView(action);
        return null;
    }


    /**
     * The empty string is returned only when there is no manager; otherwise the manager's getTitle
     * result is passed through unchanged.
     */
    public static String getActionBarTitle(BaseActivity mActivity) {
        ActionLayoutManager mActionLayoutManager = mActivity.getActionLayoutManager();
        String mTitle = "";
        if (mActionLayoutManager != null)
            return mActionLayoutManager.getTitle();
        return mTitle;
    }

    /**
     * Cross-fades the title and back slot as content scrolls, with mOffset as the scroll distance.
     * Offsets below 50 show title and offsets of 50 or more show subtitle. Alpha falls towards 0.3
     * as the offset nears 50 and rises after it, so the text swaps at the faintest point: offset
     * 25 gives 1 - 0.5 + 0.3 = 0.8, and offset 75 gives 0.3 + 25/50 = 0.8.
     */
    public static void applyScrollState(BaseActivity mActivity, int mScrollState, String title, int mItemPosition, String subtitle, int mOffset, boolean mUpArrow, boolean hasSubtitle) {
        View mTitle, mBack;
        final ActionLayoutManager mActionLayoutManager = mActivity.getActionLayoutManager();
        // The manager is used directly here, so the activity must have one. Both views are looked
        // up by id inside the manager's action bar view on each call.
        mTitle = mActionLayoutManager.getActionBarView().findViewById(R.id.actionbarNormal);
        mBack = mActionLayoutManager.getActionBarView().findViewById(R.id.LinBack);
        // Fraction of the first half of the fade already covered; for example, an offset of 20
        // gives 0.4 and an alpha of 0.9.
        float mAlpha = mOffset / 50f;
        if (mOffset < 50) {
            float alpha = 1.0f - mAlpha + 0.3f;
            mTitle.setAlpha(alpha);
            // With scroll state 0 and a subtitle, the back slot follows mUpArrow: hidden when no
            // up arrow is wanted, shown when one is. isShown also reflects the ancestors'
            // visibility, not only this view's own.
            if ((mScrollState == 0) && hasSubtitle) {//第一层，有TitleBar
                if (mBack.isShown() && !mUpArrow) {
                    mBack.setVisibility(View.GONE);
                } else if (!mBack.isShown() && mUpArrow) {
                    mBack.setVisibility(View.VISIBLE);
                }
                if (mUpArrow)
                    mBack.setAlpha(alpha);
                // Only the top level may go without the back slot; every other case below shows
                // it.
                mActionLayoutManager.setScrollTitle(title);
            } else {
                // Any nonzero scroll state, or no subtitle, forces the back slot visible and fades
                // it together with the title.
                if (!mBack.isShown())
                    mBack.setVisibility(View.VISIBLE);
                mBack.setAlpha(alpha);
                mActionLayoutManager.setScrollTitle(title);
            }
        } else {
            // Second half of the fade: an offset of 50 gives 0.3 and 60 gives 0.5, so the subtitle
            // brightens as scrolling continues.
            float alpha = 0.3f + (mOffset - 50) / 50f;
            mTitle.setAlpha(alpha);
            // At scroll state 0 the back slot is first made visible; the item-position check below
            // may hide it again.
            if (mScrollState == 0) {
                if (!mBack.isShown())
                    mBack.setVisibility(View.VISIBLE);
                mBack.setAlpha(alpha);
            }
            // Past the midpoint the choice keys on mItemPosition rather than mScrollState:
            // position 0 with a subtitle lets mUpArrow decide, and any other position shows the
            // back slot.
            if (mItemPosition == 0 && hasSubtitle) {
                if (mBack.isShown() && !mUpArrow) {
                    mBack.setVisibility(View.GONE);
                } else if (!mBack.isShown() && mUpArrow) {
                    mBack.setVisibility(View.VISIBLE);
                }
                if (mUpArrow)
                    mBack.setAlpha(alpha);
                mActionLayoutManager.setScrollTitle(subtitle);
            } else {
                if (!mBack.isShown())
                    mBack.setVisibility(View.VISIBLE);
                mBack.setAlpha(alpha);
                mActionLayoutManager.setScrollTitle(subtitle);
            }

        }
    }

    /**
     * Toggles a single action's visibility and does nothing when the activity has no manager.
     */
    public static void setActionVisible(BaseActivity mActivity, Action action, boolean visible) {
        ActionLayoutManager mActionLayoutManager = mActivity.getActionLayoutManager();
        if (mActionLayoutManager != null) {
            mActionLayoutManager.setActionVisible(action, visible);
        }
    }


    /**
     * Rebuilds the icon row from the item's permissions. When none of the checked permissions is
     * granted, the current icons are left untouched. When a permission is granted but the listener
     * is null, the row is cleared and stays empty. The manager is used without a null check, so
     * callers must ensure one exists.
     */
    public static void setPermissionActions(final BaseActivity mActivity, OnActionIconClickListener mActionIconClickListener, BaseItem mItem) {
        // Permissions are parsed once and reused by every check below.
        Permissions[] mPermissions = mItem.parsePermissions();
        ActionLayoutManager mActionLayoutManager = mActivity.getActionLayoutManager();
        if (PermissionsManager.canShare(mPermissions) || PermissionsManager.canUpload(mPermissions) || PermissionsManager.canView(mPermissions) || PermissionsManager.canUpload(mPermissions)) {
            // Clearing happens before the listener check, so a granted permission always wipes the
            // previous icons.
            mActionLayoutManager.clearActionIcons();
            if (mActionIconClickListener != null) {
                // The share icon is included only when sharing is permitted and the item does not
                // disable sharing. Both rows keep the same order: search, add, share when present,
                // collaborators, sort, property.
                if (PermissionsManager.canShare(mPermissions)&&!mItem.is_share_disabled())
                    mActionLayoutManager.setActionIcons(mActionIconClickListener, new ActionIconBeen(R.drawable.actionbar_search, ActionButtonContainers.getActionId(Action.search), Action.search, mActivity.getString(R.string.search)), new ActionIconBeen(R.drawable.actionbar_add, ActionButtonContainers.getActionId(Action.add), Action.add, mActivity.getString(R.string.create)), new ActionIconBeen(R.drawable.actionbar_share, ActionButtonContainers.getActionId(Action.share), Action.share, mActivity.getString(R.string.share)), new ActionIconBeen(R.drawable.actionbar_collaborators, ActionButtonContainers.getActionId(Action.collaber), Action.collaber, mActivity.getString(R.string.cooperation)), new ActionIconBeen(R.drawable.actionbar_sort_list, ActionButtonContainers.getActionId(Action.sort_file), Action.sort_file, mActivity.getString(R.string.sort)), new ActionIconBeen(R.drawable.actionbar_property, ActionButtonContainers.getActionId(Action.property), Action.property, mActivity.getString(R.string.property)));
                else
                    mActionLayoutManager.setActionIcons(mActionIconClickListener, new ActionIconBeen(R.drawable.actionbar_search, ActionButtonContainers.getActionId(Action.search), Action.search, mActivity.getString(R.string.search)), new ActionIconBeen(R.drawable.actionbar_add, ActionButtonContainers.getActionId(Action.add), Action.add, mActivity.getString(R.string.create)), new ActionIconBeen(R.drawable.actionbar_collaborators, ActionButtonContainers.getActionId(Action.collaber), Action.collaber, mActivity.getString(R.string.cooperation)), new ActionIconBeen(R.drawable.actionbar_sort_list, ActionButtonContainers.getActionId(Action.sort_file), Action.sort_file, mActivity.getString(R.string.sort)), new ActionIconBeen(R.drawable.actionbar_property, ActionButtonContainers.getActionId(Action.property), Action.property, mActivity.getString(R.string.property)));
            }
        }

    }

    /**
     * Sets up the bar for a browsed item: the item's name as a clickable title, search mode off,
     * and the back button shown per mShowBackAction with mBackClicked as its handler.
     */
    public static void setItemActions(final BaseActivity mActivity, BaseItem mItem, View.OnClickListener mTitleClicked, OnActionIconClickListener mActionIconClickListener, boolean mShowBackAction, View.OnClickListener mBackClicked, boolean showUploadActionButton, boolean isFolder) {
        ActionLayoutManager mActionLayoutManager = mActivity.getActionLayoutManager();
        if (mActionLayoutManager != null) {
            mActionLayoutManager.setClickableTitle(mItem.getName(), mTitleClicked);
            mActionLayoutManager.setSearchMode(false);
            mActionLayoutManager.setBackVisible(mShowBackAction);
            mActionLayoutManager.setBackListener(mBackClicked);

            // Icons are rebuilt only when a listener is given; otherwise the icons already present
            // are kept.
            if (mActionIconClickListener != null) {
                setPermissionActions(mActivity, mActionIconClickListener, mItem);
            }
            // These calls follow the rebuild so they act on the new icons: search is shown only
            // for folders, and add only when uploads are offered. They also run when no listener
            // was given, acting on whatever icons remain.
            mActionLayoutManager.setActionVisible(Action.search, isFolder);
            mActionLayoutManager.setActionVisible(Action.add, showUploadActionButton);
        }

    }

    /**
     * Same title and back setup as setItemActions, but the icons are left as they are.
     */
    public static void setItemBackActions(final BaseActivity mActivity, BaseItem mItem, View.OnClickListener mTitleClicked, boolean mShowBackAction, View.OnClickListener mBackClicked) {
        ActionLayoutManager mActionLayoutManager = mActivity.getActionLayoutManager();
        if (mActionLayoutManager != null) {
            mActionLayoutManager.setClickableTitle(mItem.getName(), mTitleClicked);
            mActionLayoutManager.setSearchMode(false);
            mActionLayoutManager.setBackVisible(mShowBackAction);
            mActionLayoutManager.setBackListener(mBackClicked);
        }

    }

    /**
     * Sets a plain title only; back, search mode and icons are unchanged.
     */
    public static void setTitle(BaseActivity mActivity, String mTitle) {
        ActionLayoutManager mActionLayoutManager = mActivity.getActionLayoutManager();
        if (mActionLayoutManager != null)
            mActionLayoutManager.setTitle(mTitle);
    }

    /**
     * Shortcut for setSearchActions with both the add and search icons visible.
     */
    public static void setTitleWithActions(BaseActivity mActivity, String mTitle, View.OnClickListener mActionIconClickListener, OnActionIconClickListener mIconClickListener) {
        setSearchActions(mActivity, mTitle, mActionIconClickListener, mIconClickListener, true, true);

    }

    /**
     * Top-level layout: back hidden, search mode off, a clickable title, and a search-plus-add
     * icon row whose visibility follows searchEnable and addEnable.
     */
    public static void setSearchActions(BaseActivity mActivity, String mTitle, View.OnClickListener mActionIconClickListener, OnActionIconClickListener mIconClickListener, boolean addEnable, boolean searchEnable) {
        ActionLayoutManager mActionLayoutManager = mActivity.getActionLayoutManager();
        if (mActionLayoutManager != null) {
            mActionLayoutManager.setBackVisible(false);
            mActionLayoutManager.setSearchMode(false);

            mActionLayoutManager.setClickableTitle(mTitle, mActionIconClickListener);
            // Without an icon listener the row is neither rebuilt nor toggled, so earlier icons
            // remain.
            if (mIconClickListener != null) {
                mActionLayoutManager.setActionIcons(mIconClickListener, new ActionIconBeen(R.drawable.actionbar_search, ActionButtonContainers.getActionId(Action.search), Action.search, mActivity.getString(R.string.search)), new ActionIconBeen(R.drawable.actionbar_add, ActionButtonContainers.getActionId(Action.add), Action.add, mActivity.getString(R.string.create)));
                mActionLayoutManager.setActionVisible(Action.search, searchEnable);
                mActionLayoutManager.setActionVisible(Action.add, addEnable);
            }

        }
    }

    /**
     * Sets a clickable title and an optional back button with its handler; icons are not touched.
     */
    public static void setTitleAndBack(BaseActivity mActivity, String mTitle, View.OnClickListener mActionIconClickListener, boolean hasBack, View.OnClickListener mBackListener) {
        ActionLayoutManager mActionLayoutManager = mActivity.getActionLayoutManager();
        if (mActionLayoutManager != null) {
            mActionLayoutManager.setBackVisible(hasBack);
            mActionLayoutManager.setSearchMode(false);
            mActionLayoutManager.setClickableTitle(mTitle, mActionIconClickListener);
            mActionLayoutManager.setBackListener(mBackListener);
        }
    }

    /**
     * Sets a plain, non-clickable title with no back button. The search icon is always installed,
     * and the invite icon is added only when hasPermission is true.
     */
    public static void setTitleWithSelect(BaseActivity mActivity, String mTitle, OnActionIconClickListener mIconClickListener, boolean hasPermission) {
        ActionLayoutManager mActionLayoutManager = mActivity.getActionLayoutManager();
        if (mActionLayoutManager != null) {
            mActionLayoutManager.setTitle(mTitle);
            mActionLayoutManager.setBackVisible(false);
            mActionLayoutManager.setSearchMode(false);
            if (mIconClickListener != null) {
                if (!hasPermission)
                    mActionLayoutManager.setActionIcons(mIconClickListener, new ActionIconBeen(R.drawable.actionbar_search, ActionButtonContainers.getActionId(Action.search), Action.search, mActivity.getString(R.string.search)));
                else
                    mActionLayoutManager.setActionIcons(mIconClickListener, new ActionIconBeen(R.drawable.actionbar_search, ActionButtonContainers.getActionId(Action.search), Action.search, mActivity.getString(R.string.search)), new ActionIconBeen(R.drawable.invite, ActionButtonContainers.getActionId(Action.invite), Action.invite, (mActivity.getString(R.string.invite))));
            }
        }
    }

    /**
     * Enters search mode with caller-supplied menu items. Actions are hidden first, then the
     * search bar is shown, then the search flag is set. The other setters leave search mode by
     * passing false to setSearchMode.
     */
    public static void setSearchModeWithItems(BaseActivity mActivity, String hint, OnSearchTextChangeListener mTextChange, View.OnClickListener mBackListener, ActionIconBeen[] actionIconBeen, OnActionIconClickListener mActionIconClickListener) {
        ActionLayoutManager mActionLayoutManager = mActivity.getActionLayoutManager();
        if (mActionLayoutManager != null) {
            mActionLayoutManager.hideActions();
            mActionLayoutManager.showSearchBar(hint, mTextChange, mBackListener, actionIconBeen, mActionIconClickListener);
            mActionLayoutManager.setSearchMode(true);
        }
    }

    public static void setSearchMode(BaseActivity mActivity, String hint, OnSearchTextChangeListener mTextChange, View.OnClickListener mBackListener, OnActionIconClickListener mActionIconClickListener) {

        ActionLayoutManager mActionLayoutManager = mActivity.getActionLayoutManager();
        if (mActionLayoutManager != null) {
            mActionLayoutManager.hideActions();
            // Uses a fixed two-item menu (all folders and the current folder), built with the
            // two-argument ActionIconBeen constructor, which carries no Action or id.
            mActionLayoutManager.showSearchBar(hint, mTextChange, mBackListener, new ActionIconBeen[]{new ActionIconBeen(R.drawable.file_menu_all_dark, mActivity.getString(R.string.menu_all_folder)), new ActionIconBeen(R.drawable.file_menu_currentfolder_dark, mActivity.getString(R.string.current_folder))}, mActionIconClickListener);
            mActionLayoutManager.setSearchMode(true);
        }
    }


    /**
     * Shows a title, a text button and an up arrow whose press calls the activity's onBackPressed.
     */
    public static void setTitleWithButton(BaseActivity mActivity, String mTitle, String key, View.OnClickListener mLeftClick) {

        setTitleAndSubtitle(mActivity, mTitle, key, mLeftClick, true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.onBackPressed();
            }
        });
    }


    /**
     * Sets the back listener before making the arrow visible. The text button receives key and
     * mLeftClick through setTextButton; icons are not changed.
     */
    public static void setTitleAndSubtitle(BaseActivity mActivity, String mTitle, String key, View.OnClickListener mLeftClick, boolean mUpArrow, View.OnClickListener mUpListener) {
        ActionLayoutManager mActionLayoutManager = mActivity.getActionLayoutManager();
        if (mActionLayoutManager != null) {

            mActionLayoutManager.setBackListener(mUpListener);
            mActionLayoutManager.setSearchMode(false);
            mActionLayoutManager.setBackVisible(mUpArrow);
            mActionLayoutManager.setTitle(mTitle);
            mActionLayoutManager.setTextButton(key, mLeftClick);
        }
    }

    /**
     * Shortcut that wires the back button to the activity's onBackPressed.
     */
    public static void setTitleWithBack(BaseActivity mActivity, final String title, final boolean back) {

        setTitleAndBackListener(mActivity, title, back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.onBackPressed();
            }
        });


    }

    /**
     * Unlike the title-only setters, this hides all action icons.
     */
    public static void setTitleAndBackListener(BaseActivity mActivity, String title, boolean back, View.OnClickListener mListener) {
        ActionLayoutManager mActionLayoutManager = mActivity.getActionLayoutManager();
        if (mActionLayoutManager != null) {
            mActionLayoutManager.setTitle(title);
            mActionLayoutManager.setSearchMode(false);
            mActionLayoutManager.setBackVisible(back);
            mActionLayoutManager.hideActions();
            // A null listener keeps the previously set back listener instead of clearing it.
            if (mListener != null) {
                mActionLayoutManager.setBackListener(mListener);
            }

        }
    }

    /**
     * Back is always visible, with the View.OnClickListener parameter as its handler. A true
     * hasSelect adds a confirm icon for Action.select after search.
     */
    public static void setTitleWithSelectAction(BaseActivity mActivity, String mTitle, boolean hasSelect, View.OnClickListener mActionIconClickListener, OnActionIconClickListener mIconClickListener) {
        ActionLayoutManager mActionLayoutManager = mActivity.getActionLayoutManager();
        if (mActionLayoutManager != null) {
            mActionLayoutManager.setTitle(mTitle);
            mActionLayoutManager.setBackVisible(true);
            mActionLayoutManager.setSearchMode(false);
            mActionLayoutManager.setBackListener(mActionIconClickListener);
            if (hasSelect)
                mActionLayoutManager.setActionIcons(mIconClickListener, new ActionIconBeen(R.drawable.actionbar_search, ActionButtonContainers.getActionId(Action.search), Action.search, mActivity.getString(R.string.search)), new ActionIconBeen(R.drawable.actionbar_confirm, ActionButtonContainers.getActionId(Action.select), Action.select, mActivity.getString(R.string.select)));
            else
                mActionLayoutManager.setActionIcons(mIconClickListener, new ActionIconBeen(R.drawable.actionbar_search, ActionButtonContainers.getActionId(Action.search), Action.search, mActivity.getString(R.string.search)));
        }
    }

    /**
     * Always installs search and close icons, then sets their active state from more and upArrow;
     * back is always shown and calls onBackPressed.
     */
    public static void setCloseMode(final BaseActivity mActivity, String title, boolean more, boolean upArrow, OnActionIconClickListener mIconClickListener) {
        ActionLayoutManager mActionLayoutManager = mActivity.getActionLayoutManager();
        if (mActionLayoutManager != null) {
            mActionLayoutManager.setTitle(title);
            mActionLayoutManager.setBackVisible(true);
            mActionLayoutManager.setSearchMode(false);
            mActionLayoutManager.setBackListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.onBackPressed();
                }
            });
            mActionLayoutManager.setActionIcons(mIconClickListener, new ActionIconBeen(R.drawable.actionbar_search, ActionButtonContainers.getActionId(Action.search), Action.search, mActivity.getString(R.string.search)), new ActionIconBeen(R.drawable.action_close, ActionButtonContainers.getActionId(Action.close), Action.close, mActivity.getString(R.string.close)));
            mActionLayoutManager.setActionActive(Action.search, more);
            mActionLayoutManager.setActionActive(Action.close, upArrow);
        }
    }

    /**
     * Shows or hides the title and does nothing without a manager.
     */
    public static void setTitleVisible(BaseActivity mActivity, boolean mVisible) {
        ActionLayoutManager mActionLayoutManager = mActivity.getActionLayoutManager();
        if (mActionLayoutManager != null) {
            mActionLayoutManager.setTitleVisible(mVisible);
        }
    }

    /**
     * Returns the manager's search view, or null when there is no manager.
     */
    public static View getSearchView(BaseActivity mActivity) {
        ActionLayoutManager mActionLayoutManager = mActivity.getActionLayoutManager();
        if (mActionLayoutManager != null) {
            return mActionLayoutManager.getSearchView();
        }
        return null;
    }

    /**
     * Marks one action active or inactive; this call does not change its visibility.
     */
    public static void setActionActive(BaseActivity mActivity, Action mAction, boolean mActive) {
        ActionLayoutManager mActionLayoutManager = mActivity.getActionLayoutManager();
        if (mActionLayoutManager != null) {
            mActionLayoutManager.setActionActive(mAction, mActive);
        }
    }

    /**
     * Passes key to the manager as the subtitle and does nothing without a manager.
     */
    public static void setSubtitle(BaseActivity mActivity, String key) {
        ActionLayoutManager mActionLayoutManager = mActivity.getActionLayoutManager();
        if (mActionLayoutManager != null) {
            mActionLayoutManager.setSubtitle(key);

        }
    }

    /**
     * Shows a clickable title with no back button, and a single mark-read icon installed only when
     * a listener is given. The manager is used directly here, so it must exist.
     */
    public static void setMarkReadAction(BaseActivity mActivity, String mTitle, View.OnClickListener mActionIconClickListener, OnActionIconClickListener mIconClickListener) {
        ActionLayoutManager mActionLayoutManager = mActivity.getActionLayoutManager();
        mActionLayoutManager.setClickableTitle(mTitle, mActionIconClickListener);
        mActionLayoutManager.setBackVisible(false);
        mActionLayoutManager.setSearchMode(false);
        if (mIconClickListener != null)
            mActionLayoutManager.setActionIcons(mIconClickListener, new ActionIconBeen(R.drawable.actionbar_markread_selector, ActionButtonContainers.getActionId(Action.mark_read), Action.mark_read, mActivity.getString(R.string.action_tag_marked_read)));
    }

    /**
     * Shows or hides the text button set by setTitleAndSubtitle.
     */
    public static void setCloseVisible(BaseActivity mActivity, boolean mVisible) {
        ActionLayoutManager mActionLayoutManager = mActivity.getActionLayoutManager();
        if (mActionLayoutManager != null) {
            mActionLayoutManager.setTextButtonVisible(mVisible);
        }
    }

    /**
     * Enables or disables the back button without changing its visibility.
     */
    public static void setBackEnabled(BaseActivity mActivity, boolean mEnabled) {
        ActionLayoutManager mActionLayoutManager = mActivity.getActionLayoutManager();
        if (mActionLayoutManager != null) {
            mActionLayoutManager.setBackEnabled(mEnabled);
        }
    }

    public static void refreshActionBar(BaseActivity mActivity) {
        ActionLayoutManager mActionLayoutManager = mActivity.getActionLayoutManager();
        if (mActionLayoutManager != null) {
            mActionLayoutManager.getSearchView();
        }
    }

    /**
     * Overload that always includes the select icon.
     */
    public static void setTitleWithSelectAction(BaseActivity mActivity, String mTitle, View.OnClickListener mActionIconClickListener, OnActionIconClickListener mIconClickListener) {
        setTitleWithSelectAction(mActivity, mTitle, true, mActionIconClickListener, mIconClickListener);
    }

    /**
     * Returns the manager's title view, or null when there is no manager.
     */
    public static TextView getTitleView(BaseActivity mActivity) {
        ActionLayoutManager mActionLayoutManager = mActivity.getActionLayoutManager();
        if (mActionLayoutManager != null) {
            return mActionLayoutManager.getTitleView();
        }
        return null;
    }

    /**
     * Returns the manager's search bar, or null when there is no manager.
     */
    public static View getSearchBar(BaseActivity mActivity) {
        ActionLayoutManager mActionLayoutManager = mActivity.getActionLayoutManager();
        if (mActionLayoutManager != null) {
            return mActionLayoutManager.getSearchBar();
        }
        return null;
    }
}
