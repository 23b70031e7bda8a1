/*
 * Colours substrings of a TextView's text and converts stored mention markup to readable form.
 * setSpannableText collects the names from the raw markup, rewrites the text through
 * formatMention, then colours each "@name" and the all-members label in the rewritten text.
 */
package com.cybezo.baseutils;

import android.content.Context;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.cybezo.utils.SettingProvider;
import com.cybezo.zsyp.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Sets texts with coloured parts. Comments carry mentions as "@[id:name]" (groups "@[g-id:name]"),
 * shown as "@name".
 */
public class SpannableHelper {
    /**
     * Matches "@[", an id without ":" or "]", then ":", then the shortest name up to the next "]";
     * "@[12:Ann]" gives group 1 "Ann".
     */
    private static final Pattern MENTION = Pattern.compile("@\\[[^:\\]]*:(.+?)\\]");

    /**
     * Search hits come with their matches marked up in HTML.
     */
    public static void setHighlightText(TextView view, String markup) {
        view.setText(Html.fromHtml(markup));
    }

    /**
     * Sets text with every occurrence of each part in its colour.
     */
    public static void setColorSpans(TextView view, String[] parts, String text, int[] colors) {
        SpannableString span = new SpannableString(text);
        for (int i = 0; i < parts.length; i++) {
            // An empty part would be found again at the same index forever; null or empty labels
            // are skipped the same way.
            if (TextUtils.isEmpty(parts[i])) {
                continue;
            }
            // Each search restarts after the previous hit, so overlapping occurrences are not
            // coloured: "aa" in "aaa" is coloured once, at 0.
            for (int at = text.indexOf(parts[i]); at >= 0; at = text.indexOf(parts[i], at + parts[i].length())) {
                span.setSpan(new ForegroundColorSpan(colors[i]), at, at + parts[i].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        view.setText(span);
    }

    public static void setColorSpan(TextView view, String part, String text, int color) {
        setColorSpans(view, new String[]{part}, text, new int[]{color});
    }

    public static void setHighlight(TextView view, String text, String word) {
        setColorSpan(view, word, text, view.getResources().getColor(R.color.mention_text));
    }

    /**
     * Shows a comment with its mentions as "@name" and, like them, the all-members label
     * highlighted.
     */
    public static void setSpannableText(TextView view, String content, String allLabel) {
        ArrayList<String> words = new ArrayList<>();
        words.add(allLabel);
        Matcher matcher = MENTION.matcher(content);
        while (matcher.find()) {
            words.add("@" + matcher.group(1));
        }
        int[] colors = new int[words.size()];
        Arrays.fill(colors, view.getResources().getColor(R.color.mention_text));
        // The words are searched in the formatted text, where "@[12:Ann]" has become "@Ann" and so
        // matches the collected words.
        setColorSpans(view, words.toArray(new String[0]), formatMention(view.getContext(), content), colors);
    }

    public static boolean isMentioned(Context context, String content) {
        // A mention of the signed-in contact is found by the "[id:" form in the raw markup, not by
        // the shown name.
        return content != null && content.contains("[" + SettingProvider.getContact(context).getId() + ":");
    }

    public static String formatMention(Context context, String content) {
        return MENTION.matcher(content).replaceAll("@$1");
    }
}
