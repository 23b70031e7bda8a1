/*
 * Builds placeholder views for screens or lists with nothing to show, each time inflating one of
 * several layouts without attaching it to a parent. showBlankPage delegates to
 * showBlankPageWithImage, which reuses a placeholder already inside the given parent when one is
 * found and otherwise inflates and appends a new one, then sets its text and an optional image.
 */
package com.cybezo.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.zsyp.R;

public class Blankpage {

    public static View getMarkedBlankPage(Context context) {
        // Inflating with a null root returns the layout's own root view, unattached, so the caller
        // decides where it goes.
        return LayoutInflater.from(context).inflate(R.layout.marked_blank_page, null);
    }

    public static View createBlankPageWithText(Context context, String text) {
        View blankPage = LayoutInflater.from(context).inflate(R.layout.default_blankpage, null);
        ((TextView) blankPage.findViewById(R.id.blank_text)).setText(text);
        return blankPage;
    }


    /**
     * When inserted is true the file layout is returned as is; when false the default layout is
     * used with the no-file string as its text.
     */
    public static View createBlankPageForFiles(Context context, boolean inserted) {
        View blankPage;
        if (inserted) {
            blankPage = LayoutInflater.from(context).inflate(R.layout.file_blank_page, null);
        } else {
            blankPage = LayoutInflater.from(context).inflate(R.layout.default_blankpage, null);
            ((TextView) blankPage.findViewById(R.id.blank_text)).setText(R.string.no_file);
        }
        return blankPage;
    }

    public static void showBlankPage(Context mContext, ViewGroup parentView, String text) {
        showBlankPageWithImage(mContext, parentView, text, -1);
    }

    /**
     * Looking up the id blankpage first lets repeated calls update one placeholder in parentView
     * instead of adding another each time. An image of -1 leaves the current image untouched.
     */
    public static void showBlankPageWithImage(Context mContext, ViewGroup parentView, String text, int image) {
        View blankPage = parentView.findViewById(R.id.blankpage);
        if (blankPage == null) {
            blankPage = LayoutInflater.from(mContext).inflate(R.layout.default_blankpage, null);
            parentView.addView(blankPage);
        }
        ((TextView) blankPage.findViewById(R.id.blank_text)).setText(text);
        if (image != -1)
            ((ImageView) blankPage.findViewById(R.id.blank_image)).setImageResource(image);
    }

    public static View getOutlineBlankPage(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.outline_blank_page, null);
    }
}
