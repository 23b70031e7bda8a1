/*
 * Builds the menu in code as a vertical list of white rows on a light grey background, so the
 * one-pixel gap under each row shows as a divider. The constructor only stores its inputs and sets
 * bottom gravity, animation and mask. The rows are made in onCreateView.
 */
package com.cybezo.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybezo.folderlist.filemenuibar.MenuItemBeen;
import com.cybezo.framework.popwindowcallback.PopDialogCallBack;
import com.cybezo.widget.optiondialog.OptionDialog;

/**
 * Menu sliding up from the bottom: an optional title, one row per visible item and a cancel row.
 * A row reports its index and text through onResult, the cancel row through onCancel; both close
 * the menu first.
 */
public class BottomSlidinDialog extends OptionDialog {
    private String title;
    private String cancel;
    private PopDialogCallBack listener;
    private MenuItemBeen[] items;

    public BottomSlidinDialog(Context context, String title, String cancel, PopDialogCallBack listener, MenuItemBeen... items) {
        super(context);
        this.title = title;
        this.cancel = cancel;
        this.listener = listener;
        this.items = items;
        setGravity(Gravity.BOTTOM);
        setAnimationStyle(true, animationStyle);
        setMask(true, DEFAULT_MASK);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater) {
        LinearLayout menu = new LinearLayout(getContext());
        menu.setOrientation(LinearLayout.VERTICAL);
        menu.setBackgroundColor(Color.rgb(0xEE, 0xEE, 0xEE));
        // A null title adds no header row. The header is grey, uses smaller text and gets no click
        // listener.
        if (title != null) {
            addRow(menu, title, Color.GRAY, false);
        }
        for (int i = 0; i < items.length; i++) {
            // Hidden items get no row, but indexes stay positions in the full items array: with
            // items {A hidden, B visible}, tapping B reports 1.
            if (items[i].visible) {
                final int index = i;
                TextView row = addRow(menu, items[i].text, Color.BLACK, true);
                // A disabled row stays in the list but does not react to clicks.
                row.setEnabled(items[i].enable);
                row.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissDialog();
                        listener.onResult(index, items[index].text);
                    }
                });
            }
        }
        TextView cancelRow = addRow(menu, cancel, Color.BLACK, true);
        ((LinearLayout.LayoutParams) cancelRow.getLayoutParams()).topMargin = dp(6);
        cancelRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                listener.onCancel();
            }
        });
        return menu;
    }

    private TextView addRow(LinearLayout menu, String text, int color, boolean clickable) {
        TextView row = new TextView(getContext());
        row.setText(text);
        row.setTextColor(color);
        row.setTextSize(clickable ? 16 : 13);
        row.setGravity(Gravity.CENTER);
        row.setPadding(dp(16), dp(14), dp(16), dp(14));
        row.setBackgroundColor(Color.WHITE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // One pixel, not dp: the menu's grey background shows through as a thin line under each
        // row.
        params.bottomMargin = 1;
        menu.addView(row, params);
        return row;
    }

    private int dp(int value) {
        // Truncates toward zero; 14 dp at density 1.5 gives 21 px.
        return (int) (value * getResources().getDisplayMetrics().density);
    }
}
