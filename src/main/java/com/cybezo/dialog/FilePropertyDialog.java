/*
 * Fills a Creater with the title and OK text when attached, and builds the content as one TextView
 * of "label: value" lines. Lines whose value is missing are left out, except size, which shows 0
 * when unknown.
 */
package com.cybezo.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cybezo.model.item.BaseItem;
import com.cybezo.utils.SystemHelper;
import com.cybezo.utils.Utils;
import com.cybezo.zsyp.R;

/**
 * Shows the properties of the item in "ItemInfo": name, size, owner and times.
 */
public class FilePropertyDialog extends BaseTextViewMessageBox {

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach runs before any view is built, so the title and button text are ready when the
        // content is made.
        creater = new MessageBoxFactory.Creater();
        creater.mTitle = context.getString(R.string.property);
        creater.okText = context.getString(R.string.ok);
    }

    @Override
    public View createContentView(LayoutInflater inflater) {
        BaseItem item = (BaseItem) getArguments().getSerializable("ItemInfo");
        StringBuilder text = new StringBuilder();
        appendLine(text, R.string.file_name, item.getName());
        appendLine(text, R.string.property_size, SystemHelper.formatFileSize(item.getSize() != null ? item.getSize() : 0));
        if (item.getOwned_by() != null)
            appendLine(text, R.string.owner, item.getOwned_by().getName());
        if (item.getCreated_at() != null)
            appendLine(text, R.string.property_created, Utils.formatTime(item.getCreated_at()));
        if (item.getModified_at() != null)
            appendLine(text, R.string.property_modified, Utils.formatTime(item.getModified_at()));
        TextView content = new TextView(getActivity());
        // trim drops the newline after the last line.
        content.setText(text.toString().trim());
        return content;
    }

    private void appendLine(StringBuilder text, int label, String value) {
        // Each line is the label, the colon resource, a space, the value and a newline.
        text.append(getString(label)).append(getString(R.string.colon)).append(' ').append(value).append('\n');
    }
}
