/*
 * An edit-text message box whose OK button reports the trimmed name with the parent folder's id
 * and then closes.
 */
package com.cybezo.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.cybezo.model.item.FolderItem;
import com.cybezo.zsyp.R;

/**
 * Asks for the name of a new folder in the given parent folder.
 */
public class CreateFolderDialog extends MessageBoxFactory.SimpleEditTextMessageBox {

    public interface OnSureCreateFolder {
        void onSureCreate(long parentId, String name);
    }

    /**
     * Fragments are recreated through the public no-argument constructor, and this one sets no OK
     * listener.
     */
    public CreateFolderDialog() {
    }

    public CreateFolderDialog(final FolderItem parent, final OnSureCreateFolder listener) {
        setArguments(new Bundle());
        setOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = getEditText().getText().toString().trim();
                // A name that is empty after trimming, such as "   ", closes the dialog without
                // calling the listener.
                if (name.length() > 0)
                    listener.onSureCreate(parent.getId(), name);
                dismiss();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The title and button texts are built on every attach from the attaching context's
        // resources.
        creater = new MessageBoxFactory.Creater();
        creater.mTitle = context.getString(R.string.create);
        creater.okText = context.getString(R.string.ok);
        creater.cancelText = context.getString(R.string.cancel);
    }
}
