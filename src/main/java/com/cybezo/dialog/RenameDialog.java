/*
 * Wires the OK button in the constructor, and fills the Creater and the opening text in onAttach.
 * Subclasses change the opening text by overriding getDefaultName.
 */
package com.cybezo.dialog;

import android.content.Context;
import android.view.View;

import com.cybezo.model.item.BaseItem;
import com.cybezo.zsyp.R;

/**
 * Asks for a new name of the item in "ItemInfo", under the title in "Title_Name".
 */
public class RenameDialog extends MessageBoxFactory.SimpleEditTextMessageBox {

    public interface OnRenameClicked {
        void onRenamed(String name);
    }

    private OnRenameClicked renameClicked;

    public RenameDialog() {
        setOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Surrounding spaces are dropped; an empty result skips the callback but still
                // closes the box.
                String name = getEditText().getText().toString().trim();
                if (name.length() > 0 && renameClicked != null)
                    renameClicked.onRenamed(name);
                dismiss();
            }
        });
    }

    public void setOnRenameClicked(OnRenameClicked renameClicked) {
        this.renameClicked = renameClicked;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        creater = new MessageBoxFactory.Creater();
        creater.mTitle = getArguments().getString("Title_Name");
        creater.okText = context.getString(R.string.ok);
        creater.cancelText = context.getString(R.string.cancel);
        // Arguments must be set before the box is attached. The overridable getDefaultName is
        // called here, so a subclass can also compute its own state at this point.
        getArguments().putString("defaultContent", getDefaultName());
    }

    /**
     * The text the box opens with.
     */
    protected String getDefaultName() {
        return ((BaseItem) getArguments().getSerializable("ItemInfo")).getName();
    }
}
