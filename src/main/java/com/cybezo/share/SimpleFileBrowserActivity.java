/*
 * Shows the all-folders browser in a bare activity: onCreate puts an AllFolderPageSwitcher, tagged
 * with the all-folder menu title, into the content container. The toolbar shows the file list
 * title with a back arrow.
 */
package com.cybezo.share;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.cybezo.actionbar.ActionBarHelperNew;
import com.cybezo.folderlist.allFolder.AllFolderPageSwitcher;
import com.cybezo.framework.BaseActivity;
import com.cybezo.zsyp.R;

public class SimpleFileBrowserActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_content);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        AllFolderPageSwitcher allFolderPageSwitcher = new AllFolderPageSwitcher();
        allFolderPageSwitcher.setPageTag(getString(R.string.menu_all_folder));
        ft.replace(R.id.content, allFolderPageSwitcher);
        ft.commit();
    }

    @Override
    public boolean isCustomToolbar() {
        ActionBarHelperNew.setTitleWithBack(this, getString(R.string.filelist), true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId_ = item.getItemId();
        boolean result = false;
        // The toolbar's home button closes the activity and reports the event as consumed, while
        // every other menu item goes to the superclass.
        if (itemId_ == android.R.id.home) {
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
