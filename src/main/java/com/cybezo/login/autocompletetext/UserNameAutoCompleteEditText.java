package com.cybezo.login.autocompletetext;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * A text field that offers completions from its adapter as the user types.
 */
public class UserNameAutoCompleteEditText extends AutoCompleteTextView {

    /**
     * Only the layout constructor exists.
     */
    public UserNameAutoCompleteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
