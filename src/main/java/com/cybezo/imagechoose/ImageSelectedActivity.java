/*
 * Activity that queries the media store for image file paths, hands them to a grid adapter and
 * returns the adapter's selection through the toolbar button. The adapter holds the selection, and
 * the OK action copies it into the result intent. updateSelectedCount switches the title between a
 * count and the plain prompt.
 */
package com.cybezo.imagechoose;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import com.cybezo.actionbar.ActionBarHelperNew;
import com.cybezo.framework.BaseActivity;
import com.cybezo.imagechoose.imageloader.ImagePageAdapter;
import com.cybezo.zsyp.R;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.ArrayList;

/**
 * Picks images from the gallery, newest first, four to a row; OK returns the chosen paths as
 * "SelectedImages". With "singleSelected" only one image can be chosen.
 */
public class ImageSelectedActivity extends BaseActivity {
    private ImagePageAdapter adapter;

    @Override
    public boolean isCustomToolbar() {
        ActionBarHelperNew.setTitleWithButton(this, getString(R.string.select_images), getString(R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // The selection is copied into a new ArrayList because putStringArrayListExtra
                // takes that type.
                data.putStringArrayListExtra("SelectedImages", new ArrayList<>(adapter.getSelectedPaths()));
                setResult(RESULT_OK, data);
                finish();
            }
        });
        return true;
    }

    public void updateSelectedCount(int count) {
        // Zero or less shows the plain title; for example, 3 is filled into the
        // selected_images_count string.
        ActionBarHelperNew.setTitle(this, count > 0 ? getString(R.string.selected_images_count, count) : getString(R.string.select_images));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_image_select);
        ArrayList<String> paths = new ArrayList<>();
        // Only the DATA column is requested, so column 0 in the loop below is the file path.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media.DATA},
                null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
            cursor.close();
        }
        // A quarter of the screen width in pixels is the requested image size; on a
        // 1080-pixel-wide screen each cell asks for 270 by 270.
        int size = getResources().getDisplayMetrics().widthPixels / 4;
        adapter = new ImagePageAdapter(this, paths, R.layout.image_select_item, null,
                getIntent().getBooleanExtra("singleSelected", false), new ImageSize(size, size));
        ((GridView) findViewById(R.id.image_grid)).setAdapter(adapter);
    }
}
