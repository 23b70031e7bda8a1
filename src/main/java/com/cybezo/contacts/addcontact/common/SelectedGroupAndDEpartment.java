/*
 * Builds a vertical header with an optional "select group" row and an optional "select department"
 * row, each followed by a one-pixel divider. The constructor stores both flags and the listener,
 * creates a callback that maps a tapped row's text back to the group or department callback, and
 * then builds the rows through refreshItems. Rows are routed by their shown text rather than their
 * position, so row order does not affect which callback fires.
 */
package com.cybezo.contacts.addcontact.common;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybezo.folderlist.filemenuibar.MenuItemBeen;
import com.cybezo.framework.popwindowcallback.PopDialogCallBack;
import com.cybezo.framework.popwindowcallback.SimplePopDialogCallBack;
import com.cybezo.zsyp.R;

import java.util.ArrayList;

public class SelectedGroupAndDEpartment extends LinearLayout {
    private boolean showGroup;
    private boolean showDepartment;

    OnSelectedGroupCLickListener listener;
    PopDialogCallBack popCallback;


    public SelectedGroupAndDEpartment(Context context, boolean showDepartment, boolean showGroup, OnSelectedGroupCLickListener listener) {
        super(context);
        setOrientation(VERTICAL);
        setId(R.id.select_contact_header);
        this.showDepartment = showDepartment;
        this.showGroup = showGroup;
        setOnSelectedGroupCLickListener(listener);
        // Compares the tapped text with the same string resources used to label the rows. The
        // listener must be set before a row is tapped, since it is called without a null check.
        popCallback = new SimplePopDialogCallBack(new Bundle()) {
            @Override
            public void onResult(int actionId, String menuText) {
                if (SelectedGroupAndDEpartment.this.getContext().getString(R.string.select_department).equals(menuText)) {
                    SelectedGroupAndDEpartment.this.listener.onDepartmentClicked();
                } else if (SelectedGroupAndDEpartment.this.getContext().getString(R.string.select_group).equals(menuText)) {
                    SelectedGroupAndDEpartment.this.listener.onGroupClicked();
                }
            }
        };
        refreshItems();
    }


    private void addMenuItems(ArrayList<MenuItemBeen> menuItemBeens) {
        for (int i = 0; i < menuItemBeens.size(); i++) {
            // Copied into final locals so the click listener can capture them. The position is
            // passed on as actionId, but onResult does not use it.
            final int position = i;
            final MenuItemBeen been = menuItemBeens.get(i);
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.header_select_contact_item, null);
            itemView.setClickable(true);
            ImageView icon = (ImageView) itemView.findViewById(R.id.contact_img);
            icon.setImageResource(been.ImageResNormal);
            TextView name = (TextView) itemView.findViewById(R.id.group_name);
            name.setText(been.text);
            itemView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (popCallback != null) {
                        popCallback.onResult(position, been.text);
                    }
                }
            });
            addView(itemView);
            // A plain TextView with a divider background and a height of 1 pixel acts as the
            // separator line.
            TextView spliter = new TextView(getContext());
            spliter.setBackgroundColor(getResources().getColor(R.color.divider_color));
            addView(spliter, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
        }
    }

    protected void refreshItems() {
        // Clearing first lets repeated calls rebuild the rows instead of appending duplicates.
        removeAllViews();
        ArrayList<MenuItemBeen> menuItemBeens = new ArrayList<MenuItemBeen>();
        if (showGroup) {
            // The group row comes before the department row when both flags are set.
            menuItemBeens.add(new MenuItemBeen(R.drawable.default_group, -1, getContext().getString(R.string.select_group)));
        }
        if (showDepartment) {
            menuItemBeens.add(new MenuItemBeen(R.drawable.default_department, -1, getContext().getString(R.string.select_department)));
        }
        addMenuItems(menuItemBeens);
    }

    public void setOnSelectedGroupCLickListener(OnSelectedGroupCLickListener listener) {
        this.listener = listener;
    }

    public interface OnSelectedGroupCLickListener {
        void onGroupClicked();

        void onDepartmentClicked();
    }

}
