/*
 * Shows a contact's details by passing the UserInfo from the "user" extra to a UserInfoFragment
 * placed in R.id.page. When the user presses back, the fragment's current user is saved through
 * SettingProvider.saveContact. The toolbar home button finishes the activity without saving.
 */
package com.cybezo.settings;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.MotionEvent;

import com.cybezo.actionbar.ActionBarHelperNew;
import com.cybezo.contacts.detail.UserInfoFragment;
import com.cybezo.framework.BaseActivity;
import com.cybezo.model.UserInfo;
import com.cybezo.utils.SettingProvider;
import com.cybezo.zsyp.R;

public class UserDetailActivity extends BaseActivity {

    /**
     * Kept so that onBackPressed can read the possibly edited user back from the fragment.
     */
    private UserInfoFragment userInfoFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userdetail);
        // A missing extra yields null, which is handed to the fragment unchanged.
        UserInfo ui = (UserInfo) getIntent().getSerializableExtra("user");
        userInfoFragment = new UserInfoFragment();
        Bundle arg = new Bundle();
        arg.putSerializable("user", ui);
        userInfoFragment.setArguments(arg);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Runs on every creation, including recreation, so replace swaps out any fragment that was
        // restored into R.id.page.
        transaction.replace(R.id.page, userInfoFragment);
        transaction.commit();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            findViewById(R.id.page);
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean isCustomToolbar() {
        ActionBarHelperNew.setTitleWithBack(this, getString(R.string.userdetail), true);
        // Returns true, whereas SettingViewerActivity returns false for the same hook.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home item is consumed here; every other item goes to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Saving happens only on this path. A null user from the fragment skips the save.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (userInfoFragment != null) {
            UserInfo user = userInfoFragment.getUser();
            if (user != null)
                SettingProvider.saveContact(this, user);
        }
        super.onBackPressed();

    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }
}
