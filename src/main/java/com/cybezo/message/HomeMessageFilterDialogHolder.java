/*
 * Builds a white, three-column GridView of five message-category entries, each a localized name
 * with an icon, for use in a dropdown menu. Tapping an entry reports the view, its position and
 * its displayed name to the listener. The caller fetches the grid with getGridView and places it.
 */
package com.cybezo.message;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.cybezo.anim.DropdownMenuMaker;
import com.cybezo.zsyp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息分类下拉框
 */
public class HomeMessageFilterDialogHolder {

    private GridView gridView;

    public HomeMessageFilterDialogHolder(Context context, final DropdownMenuMaker.OnMenuItemClickedListener listener) {
        // -------------------绑定下拉框数据--------------------

        final List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        // Each entry's "name" and "image" keys must match the SimpleAdapter's from-array, which
        // binds them to R.id.name and R.id.image in the item layout.
        Map<String, Object> allEntry = new HashMap<String, Object>();
        Map<String, Object> reviewEntry = new HashMap<String, Object>();
        Map<String, Object> sendEntry = new HashMap<String, Object>();
        Map<String, Object> commentEntry = new HashMap<String, Object>();
        Map<String, Object> shareEntry = new HashMap<String, Object>();

        allEntry.put("name", context.getString(R.string.menu_item_all_message));
        reviewEntry.put("name", context.getString(R.string.menu_item_review_message));
        sendEntry.put("name", context.getString(R.string.menu_item_send_message));
        commentEntry.put("name", context.getString(R.string.menu_item_comment_message));
        shareEntry.put("name", context.getString(R.string.menu_item_share_message));

        allEntry.put("image", R.drawable.msg_cate_all);
        reviewEntry.put("image", R.drawable.msg_cate_review);
        sendEntry.put("image", R.drawable.msg_cate_share);
        commentEntry.put("image", R.drawable.msg_cate_comment);
        shareEntry.put("image", R.drawable.msg_cate_cop);

        // Insertion order fixes the reported positions: 0 all, 1 review, 2 send, 3 comment, 4
        // share. Reordering these calls changes what each position means.
        list.add(allEntry);
        list.add(reviewEntry);
        list.add(sendEntry);
        list.add(commentEntry);
        list.add(shareEntry);

        final SimpleAdapter adapter = new SimpleAdapter(context, list,
                R.layout.home_message_fliter_item, new String[]{"name", "image"},
                new int[]{R.id.name, R.id.image});
        gridView = new GridView(context);
        gridView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // The name is read back from the same list by position, so the listener receives
                // the localized label rather than a key.
                Map<String, Object> map = list.get(position);

                listener.onMenuItemClicked(view, position, map.get("name").toString());
            }
        });
        gridView.setBackgroundResource(R.color.white);
        // Three columns lay the five entries out in two rows, three on the first row and two on
        // the second.
        gridView.setNumColumns(3);
        gridView.setAdapter(adapter);
        gridView.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        gridView.setSelector(R.drawable.drop_menu_bg_selector);
    }

    /**
     * Returns the single grid built in the constructor, so every call hands back the same view
     * instance.
     */
    public ViewGroup getGridView() {
        return gridView;
    }
}
