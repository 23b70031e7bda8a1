/*
 * Lists the AUTO_LOCK_MODES labels in a single-choice list with the saved one checked. A tap saves
 * the tapped position as the new mode and closes the screen.
 */
package com.cybezo.security.lock;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cybezo.actionbar.ActionBarHelperNew;
import com.cybezo.framework.BaseActivity;
import com.cybezo.zsyp.R;

/**
 * Chooses how long the app may stay in the background before the lock shows.
 */
public class LockAutoTimeChooseActivity extends BaseActivity {

    @Override
    public boolean isCustomToolbar() {
        ActionBarHelperNew.setTitleWithBack(this, getString(R.string.lock_auto_time), true);
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        // Labels follow the AUTO_LOCK_MODES order, so a list position is the same index
        // LockManager stores.
        String[] labels = new String[LockManager.AUTO_LOCK_MODES.length];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = getString(LockManager.AUTO_LOCK_MODES[i]);
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, labels));
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        for (int i = 0; i < labels.length; i++) {
            // getAutoLockMode returns the label resource, not an index, so the check compares
            // resource ids. With mode 2 stored, only row 2 matches.
            listView.setItemChecked(i, LockManager.AUTO_LOCK_MODES[i] == LockManager.getInstance().getAutoLockMode());
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The stored index also picks the matching entry of the auto-lock times the next
                // time the app returns to the foreground.
                LockManager.getInstance().setAutoLockMode(LockAutoTimeChooseActivity.this, position);
                finish();
            }
        });
        setContentView(listView);
    }
}
