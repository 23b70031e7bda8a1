/*
 * Shows an edit-text dialog titled by the set-password string, with a masked text field and OK and
 * cancel buttons. onAttach fills the creater with these texts, and createContentView inflates the
 * field. The OK listener set in the constructor reads the trimmed text, passes it on only when it
 * is non-empty and a listener is registered, then dismisses.
 */
package com.cybezo.share;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.cybezo.dialog.BaseEditTextMessageBox;
import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.zsyp.R;

/**
 * Asks for a share link's password. OK hands a non-empty entry to the listener; cancel or an
 * empty entry leaves the password unset.
 */
public class PasswordSetDialog extends BaseEditTextMessageBox {
    private EditText editText;
    private OnPasswordSetListener passwordSetListener;

    public interface OnPasswordSetListener {
        void onPasswordSet(String password);
    }

    public PasswordSetDialog() {
        setOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means an entry of only spaces counts as empty and is not passed on.
                String password = editText.getText().toString().trim();
                if (!TextUtils.isEmpty(password) && passwordSetListener != null) {
                    passwordSetListener.onPasswordSet(password);
                }
                // The dialog closes on OK whether or not a password was passed on.
                dismiss();
            }
        });
    }

    public void setOnPasswordSetListener(OnPasswordSetListener listener) {
        passwordSetListener = listener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept by BaseMessageBox.onCreate, since no "creater" argument is given.
        creater = new MessageBoxFactory.Creater();
        creater.mTitle = context.getString(R.string.setpassword);
        creater.okText = context.getString(R.string.ok);
        creater.cancelText = context.getString(R.string.cancel);
    }

    @Override
    public View createContentView(LayoutInflater inflater) {
        View content = inflater.inflate(R.layout.dlg_edittext, null);
        editText = (EditText) content.findViewById(R.id.edit_name);
        // The password variation masks the typed characters.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        return content;
    }

    @Override
    public EditText getEditText() {
        return editText;
    }
}
