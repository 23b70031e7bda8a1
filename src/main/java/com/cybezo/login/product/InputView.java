package com.cybezo.login.product;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.FrameLayout;

/**
 * One input row of the login form. It takes android:hint and android:inputType from the layout and
 * gives its text as a plain String.
 */
public class InputView extends FrameLayout {
    private final EditText editText;

    public InputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The attribute ids must be in ascending order for obtainStyledAttributes.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.hint, android.R.attr.inputType});
        // Built in code, so the hint and input type come only from the attributes read above.
        editText = new EditText(context);
        editText.setHint(a.getText(0));
        // Without android:inputType the field is plain text.
        editText.setInputType(a.getInt(1, InputType.TYPE_CLASS_TEXT));
        // Recycled after both values are read. The array must not be used after this.
        a.recycle();
        editText.setSingleLine(true);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public String getText() {
        return editText.getText().toString();
    }
}
