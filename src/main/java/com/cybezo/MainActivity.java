/*
 * Hosts the four home tabs in one container. Each tab fragment is created the first time it is
 * shown, and after that it is only hidden and shown. tabs and tabViews are indexed by the TAB_
 * constants, and currentTab marks the visible tab. Tab taps, a folder path from onNewIntent and
 * the saved "current_tab" all go through showTab, which commits the switch at once and then posts
 * setupTabActionBar. Preview, move and search results for the files tab go back to
 * HomeFolderFragment. Back presses, toolbar double taps and reselection reach the visible tab
 * first, and search mode in the files or contacts tab hides the tab bar.
 */
package com.cybezo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.cybezo.actionbar.ActionBarHelperNew;
import com.cybezo.baseutils.SystemPermissionHelper;
import com.cybezo.baseutils.update.CheckForceUpdateListener;
import com.cybezo.baseutils.update.UpdateManager;
import com.cybezo.common.UserGuide;
import com.cybezo.contacts.HomeContactBaseFragment;
import com.cybezo.folderlist.PageResourceLoadedListener;
import com.cybezo.folderlist.homelist.HomeFolderFragment;
import com.cybezo.folderlist.homelist.OnHomeListModeChangeListener;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.BaseFragment;
import com.cybezo.message.HomeMessageFragment;
import com.cybezo.model.Message;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.settings.SettingFragment;
import com.cybezo.utils.SettingProvider;
import com.cybezo.utils.SystemHelper;
import com.cybezo.zsyp.R;

import java.util.ArrayList;

/**
 * The home screen: files, contacts, messages and settings tabs over a bottom bar. It keeps the
 * message tab's unread count from the "com.cybezo.message.changed" broadcasts, and on creation
 * starts the push SDK, asks for the basic permissions and checks device registration, then the
 * app version.
 */
public class MainActivity extends BaseActivity implements OnHomeListModeChangeListener {
    /**
     * These are indexes into tabs, tabViews and TAB_TAGS, so their order must match the view id
     * array in onCreate.
     */
    static final int TAB_FILES = 0;
    static final int TAB_CONTACTS = 1;
    static final int TAB_MESSAGES = 2;
    static final int TAB_SETTINGS = 3;
    /**
     * Fragment tags by tab index; showTab adds each tab under its tag, and onCreate finds restored
     * tabs again by the same tags.
     */
    private static final String[] TAB_TAGS = {"home_files", "home_contacts", "home_messages", "home_settings"};

    /**
     * An entry stays null until showTab first creates that tab or onCreate finds it restored by
     * the fragment manager.
     */
    private final Fragment[] tabs = new Fragment[4];
    private final View[] tabViews = new View[4];
    /**
     * Starts at -1, so the first showTab is never taken for a reselection and has no previous tab
     * to hide.
     */
    private int currentTab = -1;
    private View tabBar;
    private TextView messageBadge;

    /**
     * All three message broadcasts share one action and differ by actionCode.
     */
    private final BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without extras carries no actionCode and is ignored.
            Bundle extras = intent.getExtras();
            if (extras == null)
                return;
            String actionCode = extras.getString("actionCode");
            if ("action_update_num".equals(actionCode)) {
                // A missing count is read as 0, which hides the badge in showUnreadCount.
                Integer count = (Integer) extras.getSerializable("unreadCount");
                showUnreadCount(count == null ? 0 : count);
            } else if ("action_add".equals(actionCode) || "action_remove".equals(actionCode)) {
                // Added or removed messages reach the messages tab only once it exists and is
                // attached; if that tab has not been shown, they are dropped here.
                Fragment fragment = tabs[TAB_MESSAGES];
                if (fragment != null && fragment.isAdded())
                    ((HomeMessageFragment) fragment).dispatchMessage((Message) extras.getSerializable("message"));
            }
        }
    };

    @Override
    public boolean isCustomToolbar() {
        // Each tab sets up the bar when it is shown.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tabBar = findViewById(R.id.main_tabs);
        messageBadge = (TextView) findViewById(R.id.main_message_badge);
        // Same order as the TAB_ constants, so the loop index is also the tab index passed to
        // showTab.
        int[] ids = {R.id.main_tab_files, R.id.main_tab_contacts, R.id.main_tab_messages, R.id.main_tab_settings};
        for (int i = 0; i < ids.length; i++) {
            // Each click listener captures its own copy of the index.
            final int index = i;
            tabViews[i] = findViewById(ids[i]);
            tabViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab(index);
                }
            });
        }
        // Tabs restored by the fragment manager are picked up again by their tags.
        FragmentManager fm = getSupportFragmentManager();
        for (int i = 0; i < TAB_TAGS.length; i++) {
            // A fragment restored by the manager is a new instance that has none of the listeners
            // set by prepareTab, so they are set again before showTab runs.
            tabs[i] = fm.findFragmentByTag(TAB_TAGS[i]);
            if (tabs[i] != null)
                prepareTab(tabs[i]);
        }
        // Without saved state the files tab opens. Otherwise the saved index is used, so a saved 2
        // brings back the messages tab.
        showTab(savedInstanceState == null ? TAB_FILES : savedInstanceState.getInt("current_tab", TAB_FILES));

        IntentFilter filter = new IntentFilter("com.cybezo.message.changed");
        // Paired with the unregisterReceiver call in onDestroy, so badge and message updates stop
        // when the activity is gone.
        SystemHelper.registerAppReceiver(this, messageReceiver, filter);

        CybezoApplication.getInstance().initPushSdk();
        SystemPermissionHelper.requestBasicPermissions(this, new SystemPermissionHelper.RequestResultListener() {
            @Override
            public void onRequestResult(boolean granted) {
                // A refusal is followed up by the helper itself.
            }
        });
        // Registers the device, which also tells whether two-step verification is required; the
        // version check follows once, on the first home screen since the app started.
        UpdateManager.getInstance(this).checkForceUpdate(this, new CheckForceUpdateListener() {
            @Override
            public void onCheckPassed() {
                if (SettingProvider.isFirstLogin(MainActivity.this))
                    UpdateManager.getInstance(MainActivity.this).checkUpdate();
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later getIntent calls return this newer intent instead of the one that started the
        // activity.
        setIntent(intent);
        // A folder path sent here (e.g. after an upload from another app) opens in the files tab.
        ArrayList<FolderItem> items = (ArrayList<FolderItem>) intent.getSerializableExtra("ItemLists");
        if (items != null && !items.isEmpty()) {
            // showTab runs first, so tabs[TAB_FILES] is created if needed and is non-null before
            // the cast and the call.
            showTab(TAB_FILES);
            ((HomeFolderFragment) tabs[TAB_FILES]).openFolderList(items);
        }
    }

    /**
     * Previews (6) and moves (27) started from the files tab hand back the items they took away and
     * changed; a folder browsed from the search results (29) comes back as "ItemInfo".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null files tab means that tab was never shown, and the result is dropped.
        HomeFolderFragment fragment = (HomeFolderFragment) tabs[TAB_FILES];
        if (fragment == null || resultCode != RESULT_OK || data == null)
            return;
        if (requestCode == 6 || requestCode == 27) {
            // After a move, CopyMoveSelectActivity puts the items that left the folder in
            // "deleted_items".
            fragment.removeItems((ArrayList<BaseItem>) data.getSerializableExtra("deleted_items"));
            fragment.refreshItems((ArrayList<BaseItem>) data.getSerializableExtra("updated_items"));
        } else if (requestCode == 29 && data.hasExtra("ItemInfo")) {
            fragment.refreshItem((BaseItem) data.getSerializableExtra("ItemInfo"), false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate to reopen the same tab after recreation.
        outState.putInt("current_tab", currentTab);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(messageReceiver);
        super.onDestroy();
    }

    /**
     * Any index other than contacts, messages or settings yields the files tab.
     */
    private Fragment createTab(int index) {
        switch (index) {
            case TAB_CONTACTS:
                return HomeContactBaseFragment.create(this);
            case TAB_MESSAGES:
                return new HomeMessageFragment();
            case TAB_SETTINGS:
                return new SettingFragment();
            default:
                return new HomeFolderFragment();
        }
    }

    /**
     * Listeners go on before the tab is added, so the first folder page already reports to them.
     */
    private void prepareTab(Fragment fragment) {
        // Only the files and contacts tabs report search mode, so only those two get this activity
        // as their mode listener.
        if (fragment instanceof HomeFolderFragment) {
            final HomeFolderFragment folderFragment = (HomeFolderFragment) fragment;
            folderFragment.setModeChangeListener(this);
            folderFragment.setPageResourceLoadedListener(new PageResourceLoadedListener() {
                @Override
                public void onPageResourceLoaded(int pageIndex, boolean hasResource) {
                    // Delayed so the list rows are laid out before the tips look for them.
                    runOnUiThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The user may have left the files tab, or the activity may have
                            // closed, during the 300 ms delay. The tips only show while the files
                            // tab is still current and has a page switcher.
                            if (!isFinishing() && !isDestroyed() && currentTab == TAB_FILES && folderFragment.getCurrentSwitcher() != null) {
                                UserGuide.showFolderListTips(MainActivity.this, folderFragment.getCurrentSwitcher(),
                                        ActionBarHelperNew.getTitleView(MainActivity.this), tabViews[TAB_MESSAGES], tabViews[TAB_CONTACTS]);
                            }
                        }
                    }, 300);
                }
            });
        } else if (fragment instanceof HomeContactBaseFragment) {
            ((HomeContactBaseFragment) fragment).setModeChangeListener(this);
        }
    }

    /**
     * Tapping the visible tab again tells it so; another tab is shown and set up its action bar.
     */
    void showTab(int index) {
        // Reselection only calls the tab's hook. No transaction is made and the action bar is not
        // set up again.
        if (index == currentTab) {
            if (tabs[index] instanceof HomeBaseFragment)
                ((HomeBaseFragment) tabs[index]).onReselected();
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The old tab is hidden, not removed, so it keeps its state for the next switch and is
        // told through onPageHidden.
        if (currentTab >= 0 && tabs[currentTab] != null) {
            transaction.hide(tabs[currentTab]);
            ((BaseFragment) tabs[currentTab]).onPageHidden();
        }
        if (tabs[index] == null) {
            // prepareTab runs before the add is committed, as its own comment requires.
            tabs[index] = createTab(index);
            prepareTab(tabs[index]);
            transaction.add(R.id.main_content, tabs[index], TAB_TAGS[index]);
        } else {
            transaction.show(tabs[index]);
        }
        // commitNow applies the add or show synchronously, so the fragment is in place before the
        // selection marks, currentTab and the posted action bar setup.
        transaction.commitNow();
        for (int i = 0; i < tabViews.length; i++)
            tabViews[i].setSelected(i == index);
        currentTab = index;
        // Posted: a tab only sets the bar while its view is on screen, which at creation is after
        // the window is attached.
        tabBar.post(new Runnable() {
            @Override
            public void run() {
                setupTabActionBar();
            }
        });
    }

    private void setupTabActionBar() {
        // Runs after the post, so it reads currentTab as last set by showTab.
        Fragment fragment = tabs[currentTab];
        if (fragment instanceof HomeFolderFragment) {
            HomeFolderFragment folderFragment = (HomeFolderFragment) fragment;
            // The files tab has no separate bar setup; it refreshes the page under its current
            // tag.
            folderFragment.refreshPage(folderFragment.getCurrentTag());
        } else if (fragment instanceof HomeContactBaseFragment) {
            ((HomeContactBaseFragment) fragment).setupActionBar();
        } else if (fragment instanceof HomeMessageFragment) {
            ((HomeMessageFragment) fragment).updateActionBar();
        } else {
            // The settings tab, and any fragment not matched above, only gets the settings title.
            ActionBarHelperNew.setTitle(this, getString(R.string.setting));
        }
        // onPageShown is called after the bar is set up.
        if (fragment instanceof HomeBaseFragment)
            ((HomeBaseFragment) fragment).onPageShown();
    }

    void showUnreadCount(int count) {
        // Counts above 99 show as "99+", so 150 shows "99+" and 7 shows "7". Zero or less hides
        // the badge.
        messageBadge.setText(count > 99 ? "99+" : String.valueOf(count));
        messageBadge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onHomeListModeChanged(boolean searching) {
        // The tab bar gives way to the search results.
        tabBar.setVisibility(searching ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // The files tab first gets its own handleBackPressed, then the HomeBaseFragment hook. Only
        // if both decline does the activity take the back press.
        Fragment fragment = tabs[currentTab];
        if (fragment instanceof HomeFolderFragment && ((HomeFolderFragment) fragment).handleBackPressed())
            return;
        if (fragment instanceof HomeBaseFragment && ((HomeBaseFragment) fragment).onBackPressed())
            return;
        super.onBackPressed();
    }

    @Override
    protected boolean isToolbarClickEnabled() {
        return true;
    }

    @Override
    public void onToolbarDoubleClick() {
        // A double tap on the toolbar scrolls the visible tab to the top if it is a
        // HomeBaseFragment.
        if (tabs[currentTab] instanceof HomeBaseFragment)
            ((HomeBaseFragment) tabs[currentTab]).scrollToTop();
    }
}
