/*
 * Maps a click on one of the three language rows of SettingLanguageActivity to checking that row's
 * checkbox, while selectCheckBox unchecks the other two.
 */
package com.cybezo.settings;

import android.view.View;

import com.cybezo.zsyp.R;

class AreaClickListener implements View.OnClickListener {
    final SettingLanguageActivity activity;

    AreaClickListener(SettingLanguageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // A null view, or an id other than the three rows, is ignored and the current selection
        // stays unchanged.
        if (v != null) {
            int id = v.getId();
            if (id == R.id.area_zh_cn) {
                activity.selectCheckBox(activity.checkboxZhCn);
            } else if (id == R.id.area_zh_tw) {
                activity.selectCheckBox(activity.checkboxZhTw);
            } else if (id == R.id.area_en) {
                activity.selectCheckBox(activity.checkboxEn);
            }
        }
    }
}
