/*
 * Adds a length limit to an edit field and tells the user when typing or pasting was cut short.
 */
package com.cybezo.baseutils;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

import com.cybezo.dialog.MessageBoxFactory;

/**
 * Text input helpers.
 */
public class CybezoTextUtils {

    /**
     * Keeps the input to maxLength characters; input cut off shows the message.
     */
    public static void limitLength(final EditText editText, int maxLength, final String message) {
        // setFilters replaces any filters the field already had.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength) {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // LengthFilter returns null when the input fits unchanged, and the kept part
                // otherwise. With maxLength 10, 8 characters present and 5 pasted, 2 are kept and
                // the toast is shown.
                CharSequence result = super.filter(source, start, end, dest, dstart, dend);
                if (result != null) {
                    MessageBoxFactory.showInfoToast(editText.getContext(), message);
                }
                return result;
            }
        }});
    }
}
