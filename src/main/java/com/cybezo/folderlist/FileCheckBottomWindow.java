/*
 * Builds a horizontal row of ItemMenuButton views, one per menu item, and attaches it to the
 * activity's content frame on show. buttons keeps them in menu order, so updateMenuItem's index is
 * the position in the array given to the constructor. Whether the bar is shown is read from
 * whether the row has a parent; no separate flag is kept.
 */
package com.cybezo.folderlist;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.cybezo.folderlist.filemenuibar.ItemMenuButton;
import com.cybezo.folderlist.filemenuibar.MenuItemBeen;
import com.cybezo.framework.BaseActivity;
import com.cybezo.zsyp.R;

import java.util.ArrayList;

/**
 * The bar of actions on the checked items, laid over the bottom of the screen while a list is in
 * multi-select mode. Buttons keep the order of the menu items they were made from.
 */
public class FileCheckBottomWindow {

    public interface OnMenuItemClickListener {
        void onMenuItemClick(View view, MenuItemBeen menuItem);
    }

    private final LinearLayout contentView;
    private final ArrayList<ItemMenuButton> buttons = new ArrayList<>();

    public FileCheckBottomWindow(Activity activity, MenuItemBeen[] menuItems, final OnMenuItemClickListener listener) {
        contentView = new LinearLayout(activity);
        contentView.setOrientation(LinearLayout.HORIZONTAL);
        contentView.setBackgroundResource(R.color.bg_menu_bar);
        int height = activity.getResources().getDimensionPixelOffset(R.dimen.file_expandview_height);
        for (MenuItemBeen menuItem : menuItems) {
            final ItemMenuButton button = new ItemMenuButton(activity);
            button.bindMenuItem(menuItem);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onMenuItemClick(v, button.getMenuBeen());
                }
            });
            buttons.add(button);
            // Width 0 with weight 1 gives every button an equal share of the width.
            contentView.addView(button, new LinearLayout.LayoutParams(0, height, 1));
        }
    }

    public boolean isShown() {
        return contentView.getParent() != null;
    }

    /**
     * Replaces a bar shown earlier under the same tag.
     */
    public void show(BaseActivity activity, String tag) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // If this bar is already shown under the same tag, it is removed here and added back.
        View old = content.findViewWithTag(tag);
        if (old != null)
            content.removeView(old);
        contentView.setTag(tag);
        // Anchored to the bottom of the content frame, on top of the screen's own views.
        content.addView(contentView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void dismiss() {
        if (isShown())
            ((ViewGroup) contentView.getParent()).removeView(contentView);
    }

    /**
     * A null text keeps the button's label.
     */
    public void updateMenuItem(int index, boolean enabled, String text) {
        ItemMenuButton button = buttons.get(index);
        MenuItemBeen menuItem = button.getMenuBeen();
        // Changes the shared menu item in place, then rebinds so the button shows the change.
        menuItem.enable = enabled;
        if (text != null)
            menuItem.text = text;
        button.bindMenuItem(menuItem);
    }
}
