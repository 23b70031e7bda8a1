package com.cybezo.widget.view;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * One line of text followed by coloured suffixes that always stay visible: when the line is too
 * narrow, the text is cut and ends with the given ellipsis instead.
 */
public class SuffixTextView extends TextView {
    /**
     * Null until setTextWithSuffix; plain setText calls are then left alone.
     */
    private CharSequence text;
    private String ellipsis;
    private Suffix[] suffixes;

    public static class Suffix {
        final String text;
        final int color;

        public Suffix(String text, int color) {
            this.text = text;
            this.color = color;
        }
    }

    public SuffixTextView(Context context) {
        super(context);
    }

    public SuffixTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SuffixTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTextWithSuffix(CharSequence text, String ellipsis, Suffix... suffixes) {
        // Null text becomes empty, so a non-null text marks that this method was called.
        this.text = text == null ? "" : text;
        this.ellipsis = ellipsis;
        this.suffixes = suffixes;
        // Before layout the width is 0 or less and the whole text is shown; onSizeChanged fits it
        // again once the width is known.
        fit(getWidth() - getPaddingLeft() - getPaddingRight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only width changes refit; a height change leaves the text as it is.
        if (w != oldw && text != null) {
            fit(w - getPaddingLeft() - getPaddingRight());
        }
    }

    /**
     * Shortens the text until text, ellipsis and suffixes fit in width (not yet laid out: the
     * whole text).
     */
    private void fit(int width) {
        SpannableStringBuilder tail = new SpannableStringBuilder();
        // Suffixes must not be null; passing none gives an empty array and no tail.
        for (Suffix suffix : suffixes) {
            int start = tail.length();
            tail.append(suffix.text);
            tail.setSpan(new ForegroundColorSpan(suffix.color), start, tail.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        CharSequence shown = text;
        if (width > 0 && getPaint().measureText(text + tail.toString()) > width) {
            int end = text.length();
            // Drops one character at a time until it fits. If even the ellipsis and suffixes are
            // too wide, end reaches 0 and only they are shown.
            while (end > 0 && getPaint().measureText(text.subSequence(0, end) + ellipsis + tail) > width) {
                end--;
            }
            shown = text.subSequence(0, end) + ellipsis;
        }
        // The suffix colours stay on the tail. A cut text becomes a plain String, so its own spans
        // are lost; uncut text keeps them.
        setText(new SpannableStringBuilder(shown).append(tail));
    }
}
