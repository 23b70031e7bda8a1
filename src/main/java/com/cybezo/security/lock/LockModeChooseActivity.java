/*
 * Shows a two-row list, number first and pattern second, and opens the matching passcode setup
 * screen for the tapped row. Only a result with request code 30 and RESULT_OK makes this screen
 * report RESULT_OK too and close, so its caller learns a passcode was set; any other result leaves
 * the list open for another choice.
 */
package com.cybezo.security.lock;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cybezo.CybezoRedirector;
import com.cybezo.actionbar.ActionBarHelperNew;
import com.cybezo.framework.BaseActivity;
import com.cybezo.zsyp.R;

/**
 * Lets the user pick a number or a pattern passcode and returns RESULT_OK once it is set.
 */
public class LockModeChooseActivity extends BaseActivity {

    @Override
    public boolean isCustomToolbar() {
        // The title is set here as a side effect of the toolbar query, with the back button
        // enabled.
        ActionBarHelperNew.setTitleWithBack(this, getString(R.string.lock_mode_choose), true);
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                new String[]{getString(R.string.lock_mode_number), getString(R.string.lock_mode_pattern)}));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the array order above, so 0 is the number entry and any other
                // position is the pattern entry; reordering the array must change this test.
                if (position == 0) {
                    CybezoRedirector.startLockSetNumberPwd(LockModeChooseActivity.this);
                } else {
                    CybezoRedirector.startLockSetPatternPwd(LockModeChooseActivity.this);
                }
            }
        });
        setContentView(listView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 30 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
