/*
 * Watches a comment field for @ mentions. onTextChanged opens the contact picker when a single @
 * is typed at the start or after a non-letter, and launching the picker sets suppressed, so later
 * @ characters do nothing until setSuppressed or reset clears it. Mention markup of the form
 * @[...:name] is shown as TextReplaceSpan spans labelled @name. beforeTextChanged records where a
 * deletion at a closing ']' happened, and afterTextChanged then cuts out the whole span holding
 * that spot and re-highlights the rest. getResolvedText turns displayed keys back into the strings
 * stored in mentionMap.
 */
package com.cybezo.comments;

import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.cybezo.CybezoRedirector;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.BaseFragment;
import com.cybezo.model.item.BaseItem;
import com.cybezo.utils.AppDebug;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AtTextWatcher implements TextWatcher {
    private BaseFragment fragment;
    private BaseItem item;
    private BaseActivity activity;
    private Map<String, String> mentionMap = new HashMap<>();
    private TextView textView;
    private boolean suppressed = false;
    /**
     * Position recorded by beforeTextChanged for a deletion that ended at ']', or -1 when there is
     * none.
     */
    private int pendingDeletePosition = -1;

    public AtTextWatcher(BaseActivity activity, TextView textView) {
        this.activity = activity;
        this.textView = textView;
    }

    private boolean isAsciiLetter(int codePoint) {
        return (codePoint >= 'a' && codePoint <= 'z') ||
                (codePoint >= 'A' && codePoint <= 'Z');
    }

    public String getResolvedText() {
        String text = textView.getText().toString();
        StringBuilder builder = new StringBuilder(text);
        if (mentionMap.size() > 0) {
            // A key is '@' up to and including the first space after it, matched lazily: in "hi
            // @Ann ok" the key is "@Ann ". A replacement can change the length, so the match
            // offsets in text no longer fit builder. Each key is therefore found in builder again
            // from currentStart, which moves past the value just inserted. Keys missing from the
            // map are skipped.
            Matcher matcher = Pattern.compile("@.+? ", Pattern.CASE_INSENSITIVE).matcher(text);
            int currentStart = 0;
            while (matcher.find()) {
                String key = matcher.group();
                if (mentionMap.containsKey(key)) {
                    int keyIndex = builder.indexOf(key, currentStart);
                    int endIndex = keyIndex + key.length();
                    String value = mentionMap.get(key);
                    builder.replace(keyIndex, endIndex, value);
                    currentStart = value.length() + keyIndex;
                    AppDebug.debug("TextWatcher", " ==================================== currentStart " + currentStart);
                }
            }
        }
        return builder.toString();
    }

    public void launchContactPicker(Bundle params) {
        // The picker is asked to leave out inactive contacts, and the item, when set, is passed
        // along as ItemInfo.
        params.putBoolean("exclude_inactive", true);
        if (item != null) {
            params.putSerializable("ItemInfo", item);
        }
        // The activity is used ahead of the fragment. With neither one set, no picker opens and
        // suppressed stays as it was.
        if (activity != null) {
            CybezoRedirector.startCollabFolderAtContact(activity, params, false);
            suppressed = true;
        } else if (fragment != null) {
            CybezoRedirector.startCollabFolderAtContact(fragment.getActivity(), params, false);
            suppressed = true;
        }
    }

    public void highlightMentions(TextView textView, String text) {
        if (text == null) {
            return;
        }
        SpannableString spannableString = new SpannableString(text);
        try {
            // Matches markup such as @[x12:Bob]. Splitting the whole match at ':' gives "Bob]",
            // and dropping ']' leaves the label "@Bob", which is drawn over the full markup range.
            Matcher matcher = Pattern.compile("@\\[(.+?)(\\d*?):(.+?)\\]", Pattern.CASE_INSENSITIVE).matcher(text);

            while (matcher.find()) {
                String key = matcher.group();
                key = "@" + key.split(":")[1].replace("]", "");
                spannableString.setSpan(new TextReplaceSpan(key),
                        matcher.start(), matcher.end(),
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            textView.setText(spannableString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showMentions(String text) {
        highlightMentions(textView, text);
    }

    public void setSuppressed(boolean suppressed) {
        this.suppressed = suppressed;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The caret stays at the current selection end unless a mention is removed, in which case
        // it moves to where that mention started.
        int selectionStart = textView.getSelectionEnd();
        TextReplaceSpan[] spans = s.getSpans(0, s.length(), TextReplaceSpan.class);
        StringBuilder builder = new StringBuilder();
        boolean containsReplace = false;
        for (TextReplaceSpan span : spans) {
            // Only the first span containing the recorded position is removed, by joining the text
            // before its start with the text after its end. For example, in "a @[x:Bob] b" with a
            // span from 2 to 10, the result is "a  b" and the caret goes to 2.
            if (pendingDeletePosition >= span.getStart() && pendingDeletePosition <= span.getEnd()) {
                selectionStart = span.getStart();
                String str = s.toString();
                int len = str.length();
                // Each half is added only when its bound lies inside the text, so a span that
                // reaches the end adds no tail. containsReplace still notes the removal, so even
                // an empty result is written back.
                if (span.getStart() >= 0 && span.getStart() < len) {
                    builder.append(str.substring(0, span.getStart()));
                    containsReplace = true;
                }
                if (span.getEnd() >= 0 && span.getEnd() < len) {
                    builder.append(str.substring(span.getEnd()));
                    containsReplace = true;
                }
                break;
            }
        }
        if (!TextUtils.isEmpty(builder.toString()) || containsReplace) {
            highlightMentions(textView, builder.toString());
            if (textView instanceof EditText) {
                ((EditText) textView).setSelection(selectionStart);
            }
        }
        pendingDeletePosition = -1;
    }

    /**
     * Clears the stored mentions and the text, and lets @ open the picker again.
     */
    public void reset() {
        mentionMap.clear();
        textView.setText("");
        setSuppressed(false);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Only pure deletions count. A position is recorded when the text up to and including the
        // first deleted character ends with ']'. For example, deleting the ']' at 9 in "a @[x:Bob]
        // b" records 9 - 1 = 8, which falls inside that mention's span.
        if (after == 0 && count > 0) {
            if (s.toString().substring(0, start + 1).endsWith("]")) {
                pendingDeletePosition = start - count;
            } else {
                pendingDeletePosition = -1;
            }
        } else {
            pendingDeletePosition = -1;
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only a single inserted character is checked. "hi @" opens the picker because a space
        // comes before the @, while "mail a@" does not because 'a' is an ASCII letter.
        if (count == 1 && before == 0) {
            String previousStr = s.toString().substring(start, start + count);
            if (!suppressed) {
                if (start > 0) {
                    if (!isAsciiLetter(s.toString().charAt(start - 1)) && "@".equals(previousStr)) {
                        Bundle bundle = new Bundle();
                        launchContactPicker(bundle);
                    }
                } else if ("@".equals(previousStr)) {
                    Bundle bundle = new Bundle();
                    launchContactPicker(bundle);
                }
            }
        }
    }
}
