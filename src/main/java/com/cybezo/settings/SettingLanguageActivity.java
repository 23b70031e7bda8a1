/*
 * Language picker with three rows, for Simplified Chinese, Traditional Chinese and English, each
 * with a checkbox that selectCheckBox keeps to a single choice. On creation it checks the row of
 * the saved locale, falling back to the current locale from SettingProvider. The toolbar save
 * button runs SaveClickListener, whose applyLocale call stores and applies the locale, sends it to
 * the server, and restarts the main screen.
 */
package com.cybezo.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.cybezo.CybezoApplication;
import com.cybezo.actionbar.ActionBarHelperNew;
import com.cybezo.framework.BaseActivity;
import com.cybezo.taskpoll.TaskBuilder;
import com.cybezo.utils.SettingProvider;
import com.cybezo.zsyp.R;

import java.util.Locale;

/**
 * Description:设置语言
 */
public class SettingLanguageActivity extends BaseActivity {

    private View areaZhCn;
    private View areaZhTw;
    private View areaEn;
    CheckBox checkboxZhCn;
    CheckBox checkboxZhTw;
    CheckBox checkboxEn;

    private View.OnClickListener areaClickListener = new AreaClickListener(this);
    private View.OnClickListener saveListener = new SaveClickListener(this);
    private View.OnClickListener titleBarListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_language);

        areaZhCn = findViewById(R.id.area_zh_cn);
        areaZhTw = findViewById(R.id.area_zh_tw);
        areaEn = findViewById(R.id.area_en);
        checkboxZhCn = (CheckBox) findViewById(R.id.checkbox_zh_cn);
        checkboxZhTw = (CheckBox) findViewById(R.id.checkbox_zh_tw);
        checkboxEn = (CheckBox) findViewById(R.id.checkbox_en);

        areaZhCn.setOnClickListener(areaClickListener);
        areaZhTw.setOnClickListener(areaClickListener);
        areaEn.setOnClickListener(areaClickListener);

        // Locale.equals needs language and country to match, so a plain English locale matches but
        // English with a country does not; if neither locale matches, no box is checked.
        if (!selectLocale(SettingProvider.getSavedLocale(this))) {
            selectLocale(SettingProvider.getLocale(this));
        }
    }

    void selectCheckBox(CheckBox target) {
        // Checks only the target and unchecks the other two; a target that is none of them leaves
        // all three unchecked.
        for (CheckBox checkBox : new CheckBox[]{checkboxZhCn, checkboxZhTw, checkboxEn}) {
            checkBox.setChecked(checkBox == target);
        }
    }

    private boolean selectLocale(Locale locale) {
        if (Locale.SIMPLIFIED_CHINESE.equals(locale)) {
            selectCheckBox(checkboxZhCn);
        } else if (Locale.TRADITIONAL_CHINESE.equals(locale)) {
            selectCheckBox(checkboxZhTw);
        } else if (Locale.ENGLISH.equals(locale)) {
            selectCheckBox(checkboxEn);
        } else {
            return false;
        }
        return true;
    }

    void applyLocale(Locale locale) {
        SettingProvider.setLocale(this, locale);
        // The locale is stored, applied and refreshed before the server task starts, and
        // LanguageChangedRunnable reopens the main screen 100 ms later.
        SettingProvider.applyLocale(this);
        CybezoApplication.getInstance().refreshLocale();
        TaskBuilder.getInstance().startTask(new ApplyLanguageTask(this));
        runOnUiThreadDelayed(new LanguageChangedRunnable(this), 100L);
    }

    @Override
    public boolean isCustomToolbar() {
        // Puts the screen title, the save action and a back handler that finishes this activity
        // into the toolbar.
        ActionBarHelperNew.setTitleAndSubtitle(this, getString(R.string.show_language), getString(R.string.save), saveListener, true, titleBarListener
        );
        return false;
    }

}
