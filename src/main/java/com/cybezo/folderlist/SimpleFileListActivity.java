/*
 * Activity that shows a fixed list of files, read once from the launching intent, with each row
 * drawn by a FileInfoHolder. onCreate converts every serialized JSONItem into a FileItem and fills
 * fileItems before the adapter is built. The adapter reads that list straight from the activity on
 * each call. Subclasses supply openFile and may swap in their own adapter through createAdapter.
 */
package com.cybezo.folderlist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.cybezo.actionbar.ActionBarHelperNew;
import com.cybezo.folderlist.common.FileInfoHolder;
import com.cybezo.framework.BaseActivity;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.JSONItem;
import com.cybezo.zsyp.R;

import java.util.ArrayList;

/**
 * Plain list of the files passed as "ItemLists". Tapping a row hands the file to openFile when the
 * adapter's rows are enabled.
 */
public abstract class SimpleFileListActivity extends BaseActivity {
    /**
     * Filled only in onCreate; it stays empty when the extra is missing or holds no items.
     */
    private ArrayList<FileItem> fileItems = new ArrayList<>();

    protected abstract void openFile(FileItem fileItem);

    public ArrayList<FileItem> getFileItems() {
        return fileItems;
    }

    @Override
    public boolean isCustomToolbar() {
        ActionBarHelperNew.setTitleWithBack(this, getString(R.string.file_list), true);
        return true;
    }

    protected SimpleFileListAdapter createAdapter() {
        // Rows are enabled by default, so each row opens its file.
        return new SimpleFileListAdapter(this, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_filelist);
        // The extra must hold the serialized bundle type; anything else under this key fails the
        // cast.
        DataTypes.BaseItems items = (DataTypes.BaseItems) getIntent().getSerializableExtra("ItemLists");
        if (items != null && items.items != null) {
            for (JSONItem item : items.items) {
                fileItems.add(item.convertToFile());
            }
        }
        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(createAdapter());
    }

    /**
     * Rows of the activity's files; disabled rows show no arrow and ignore taps.
     */
    public static class SimpleFileListAdapter extends BaseAdapter {
        final SimpleFileListActivity activity;
        protected boolean enabled;

        public SimpleFileListAdapter(SimpleFileListActivity activity, boolean enabled) {
            this.activity = activity;
            this.enabled = enabled;
        }

        @Override
        public int getCount() {
            return activity.fileItems.size();
        }

        @Override
        public FileItem getItem(int position) {
            return activity.fileItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.file_item, null);
                // The holder is made once per inflated row and reused when the list recycles the
                // view.
                convertView.setTag(new FileInfoHolder(activity, convertView));
            }
            // Final so that the click listener below can capture this row's file.
            final FileItem item = getItem(position);
            ((FileInfoHolder) convertView.getTag()).bind(item);
            convertView.findViewById(R.id.album_arrow).setVisibility(enabled ? View.VISIBLE : View.GONE);
            // The listener is set again on each bind, so a recycled view opens its new file and
            // not the one it showed before.
            convertView.setOnClickListener(!enabled ? null : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.openFile(item);
                }
            });
            return convertView;
        }
    }
}
