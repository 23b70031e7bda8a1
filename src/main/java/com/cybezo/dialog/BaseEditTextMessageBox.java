package com.cybezo.dialog;

import android.widget.EditText;

/**
 * Message box whose content holds one text input.
 */
public abstract class BaseEditTextMessageBox extends BaseMessageBox {

    /**
     * Returns the input that this box's content holds.
     */
    public abstract EditText getEditText();
}
