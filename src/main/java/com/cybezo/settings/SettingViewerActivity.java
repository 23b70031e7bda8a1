/*
 * Lets the user choose a vertical or horizontal viewing mode for either the PPT viewer or the
 * document viewer, selected by the "review_model" intent extra. onCreate reads the stored state
 * through SettingProvider, checks the matching box, and then wires the two check boxes together.
 * Each box unchecks the other, and when it becomes checked it writes its state: 1 for vertical, 0
 * for horizontal. The two row layouts forward taps to the boxes through performClick, so all
 * storage happens in the check-change listeners.
 */
package com.cybezo.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import com.cybezo.actionbar.ActionBarHelperNew;
import com.cybezo.framework.BaseActivity;
import com.cybezo.utils.SettingProvider;
import com.cybezo.zsyp.R;

public class SettingViewerActivity extends BaseActivity {

    /**
     * Checked corresponds to stored state 1. The listeners keep this box and horizontalCheckBox
     * opposite, so exactly one of them ends up checked.
     */
    CheckBox verticalCheckBox;
    CheckBox horizontalCheckBox;

    // 0 selects the PPT viewer settings, anything else the document viewer settings
    int reviewModel = 0;

    /**
     * Picks the title from reviewModel. If this runs before onCreate has read the extra,
     * reviewModel is still 0 and the PPT title is shown.
     */
    @Override
    public boolean isCustomToolbar() {
        if (reviewModel == 0)
            ActionBarHelperNew.setTitleWithBack(this, getString(R.string.viewer_ppt_model), true);
        else
            ActionBarHelperNew.setTitleWithBack(this, getString(R.string.viewer_doc_model), true);
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_viewer);
        // Read before the state lookup below so the matching setting is loaded. A missing extra
        // gives 0, the PPT settings.
        reviewModel = getIntent().getIntExtra("review_model", 0);

        verticalCheckBox = (CheckBox) findViewById(R.id.group_check_vertical);
        horizontalCheckBox = (CheckBox) findViewById(R.id.group_check_horizontal);

        int state;
        // Any nonzero stored value counts as vertical. For example, a stored 1 leaves the vertical
        // box checked.
        if (reviewModel == 0) {
            state = SettingProvider.getPptReviewState(this);
        } else {
            state = SettingProvider.getDocReviewState(this);
        }

        // a stored state of 0 means horizontal
        if (state == 0) {
            // The boxes are set before any listener is attached, so this initial sync stores
            // nothing.
            verticalCheckBox.setChecked(false);
            horizontalCheckBox.setChecked(true);
        } else {
            verticalCheckBox.setChecked(true);
            horizontalCheckBox.setChecked(false);
        }

        // Checking vertical stores 1 and unchecks horizontal. Horizontal's listener then sees
        // false, stores nothing, and sets vertical to true, which it already is. CompoundButton
        // fires only on a real change, so the exchange stops there.
        verticalCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (reviewModel == 0) {
                    if (isChecked)
                        SettingProvider.setPptReviewState(SettingViewerActivity.this, 1);
                    horizontalCheckBox.setChecked(!isChecked);
                } else {
                    if (isChecked)
                        SettingProvider.setDocReviewState(SettingViewerActivity.this, 1);
                    horizontalCheckBox.setChecked(!isChecked);
                }
            }
        });

        // Mirror of the vertical listener. A checked horizontal box stores 0, and unchecking it
        // checks vertical, whose listener then stores 1.
        horizontalCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (reviewModel == 0) {
                    if (isChecked)
                        SettingProvider.setPptReviewState(SettingViewerActivity.this, 0);
                    verticalCheckBox.setChecked(!isChecked);
                } else {
                    if (isChecked)
                        SettingProvider.setDocReviewState(SettingViewerActivity.this, 0);
                    verticalCheckBox.setChecked(!isChecked);
                }
            }
        });

        // performClick toggles the box. Tapping the row of the box that is already checked
        // therefore unchecks it, and the listeners switch to the other mode.
        findViewById(R.id.lin_model_ppt_horizontal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                horizontalCheckBox.performClick();
            }
        });

        findViewById(R.id.lin_model_ppt_vertical).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verticalCheckBox.performClick();
            }
        });


    }
}
