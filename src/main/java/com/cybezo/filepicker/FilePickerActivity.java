/*
 * Shows one folder at a time in a multiple-choice list. files holds the listed entries in display
 * order, so a list position maps straight to a File. selected holds the checked paths across every
 * folder visited and is what OK returns. current tracks the shown folder, so back can walk up
 * until root.
 */
package com.cybezo.filepicker;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cybezo.actionbar.ActionBarHelperNew;
import com.cybezo.framework.BaseActivity;
import com.cybezo.zsyp.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Picks local files to upload, starting at external storage: a tap opens a folder or checks a
 * file, back goes up a folder, and OK returns the checked paths as "nononsense.intent.PATHS".
 */
public class FilePickerActivity extends BaseActivity {
    private final File root = Environment.getExternalStorageDirectory();
    private File current;
    private File[] files;
    private final ArrayList<String> selected = new ArrayList<>();
    private ListView listView;

    @Override
    public boolean isCustomToolbar() {
        // The OK button returns the checked paths even when none are checked.
        ActionBarHelperNew.setTitleWithButton(this, root.getName(), getString(R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // Full paths, in the order they were checked.
                data.putStringArrayListExtra("nononsense.intent.PATHS", selected);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_filelist);
        listView = (ListView) findViewById(R.id.listView);
        // The list draws the checkmarks itself; the click listener keeps selected in step with
        // them.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = files[position];
                if (file.isDirectory()) {
                    showFolder(file);
                } else if (!selected.remove(file.getPath())) {
                    selected.add(file.getPath());
                }
            }
        });
        showFolder(root);
    }

    /**
     * Lists the folder, subfolders first and then files, each by name; checked files stay checked.
     */
    private void showFolder(File folder) {
        current = folder;
        files = folder.listFiles();
        // listFiles gives null for an unreadable folder, which then shows as empty.
        if (files == null) {
            files = new File[0];
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Folders come before files, then entries sort by name ignoring case: folder "Zip"
                // and files "b.txt" and "A.txt" sort as Zip/, A.txt, b.txt.
                if (a.isDirectory() != b.isDirectory()) {
                    return a.isDirectory() ? -1 : 1;
                }
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        ArrayList<String> names = new ArrayList<>();
        for (File file : files) {
            names.add(file.isDirectory() ? file.getName() + "/" : file.getName());
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        // This must follow setAdapter; it restores the checks when a folder is visited again.
        for (int i = 0; i < files.length; i++) {
            listView.setItemChecked(i, selected.contains(files[i].getPath()));
        }
        ActionBarHelperNew.setTitle(this, folder.getName());
    }

    @Override
    public void onBackPressed() {
        // Walking up stops at the starting folder, where back leaves the activity as usual.
        if (current != null && !current.equals(root)) {
            showFolder(current.getParentFile());
        } else {
            super.onBackPressed();
        }
    }
}
