package com.cybezo.dialog;

import android.content.Context;
import android.view.View;

import com.cybezo.utils.SystemHelper;
import com.cybezo.zsyp.R;

/**
 * Renames a file before it is uploaded, under the title in "Title_Name": only the base name of
 * "text" is edited, and the listener gets the new base name with the old extension (".pdf").
 */
public class ExtersionRenameDialog extends MessageBoxFactory.SimpleEditTextMessageBox {

    public interface OnRenameActiondoListener {
        void onRename(View view, String name, String extension);
    }

    private OnRenameActiondoListener renameListener;
    private String extension;

    public ExtersionRenameDialog() {
        setOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = getEditText().getText().toString().trim();
                if (name.length() > 0 && renameListener != null)
                    renameListener.onRename(getEditText(), name, extension);
            }
        });
    }

    public void setRenameListener(OnRenameActiondoListener renameListener) {
        this.renameListener = renameListener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        creater = new MessageBoxFactory.Creater();
        creater.mTitle = getArguments().getString("Title_Name");
        creater.okText = context.getString(R.string.ok);
        creater.cancelText = context.getString(R.string.cancel);
        String text = getArguments().getString("text");
        extension = SystemHelper.getExtension(text).length() > 0 ? "." + SystemHelper.getExtension(text) : "";
        getArguments().putString("defaultContent", SystemHelper.getBaseName(text));
    }
}
